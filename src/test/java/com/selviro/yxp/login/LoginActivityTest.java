/*
 * Tests for the login screen, run against the test backend, with SpUtil's cache cleared before
 * each test. The first test registers SmsInbox under the "sms" authority and grants READ_SMS.
 * Inserting a message then notifies the page, which reads the newest body and fills in the code.
 * The tests cover the send button's enabling and 60-second countdown, the checks made before
 * login, a stale token on start, a wrong code and the agreement link. Success is measured by the
 * token and passenger_id values that SpUtil holds afterwards.
 */
package com.selviro.yxp.login;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.utils.Constant;
import com.selviro.yxp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static com.selviro.yxp.TestSupport.click;
import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;

    /** The SMS inbox the run registers: it holds the newest message. */
    public static class SmsInbox extends ContentProvider {
        /**
         * The body of the most recent insert, or null before any insert.
         */
        private String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort order are ignored: every query returns a one-row
            // cursor with the single "body" column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            cursor.addRow(new Object[]{body});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            body = values.getAsString("body");
            // Notifying the URI is what wakes the page's observer, which then queries the inbox
            // and reads the code out of the body.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears the stored token, aeskey, passenger_id and send time, so one test's saved values
        // cannot carry into the next.
        SpUtil.getInstance().clearCache();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logsInWithTheCodeFromTheSms() throws Exception {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        LoginActivity login = TestSupport.start(LoginActivity.class);
        // The page first fetches an aeskey that later requests need, so the test waits until one
        // is stored before sending.
        idleUntil(() -> !SpUtil.getInstance().getString("aeskey").isEmpty());
        EditText phone = login.findViewById(R.id.login_edt_phone);
        TextView send = login.findViewById(R.id.login_btn_send);
        TextView submit = login.findViewById(R.id.login_btn_login);
        // Ten digits leave the send button disabled, and the eleventh digit enables it.
        phone.setText("1390000002");
        assertFalse(send.isEnabled());
        phone.setText("13900000021");
        assertTrue(send.isEnabled());
        click(send);
        idleUntil(() -> "验证码发送成功".equals(toast()));
        String code = server.lastSmsCode("13900000021");
        // One second after a successful send, the countdown reads 59s and the button stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后重新发送", send.getText().toString());
        assertFalse(send.isEnabled());
        // A click during the countdown sends nothing, so the server's latest code is still the
        // first one.
        click(send);
        assertEquals(code, server.lastSmsCode("13900000021"));

        click(submit);
        assertEquals("请输入验证码", toast());
        ContentValues sms = new ContentValues();
        // The code is buried in the message text, so the page has to pick it out of the body.
        sms.put("body", "【示例应用】您的验证码为" + code + "，5分钟内有效。");
        login.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) login.findViewById(R.id.login_edt_code)).getText().toString());
        click(submit);
        // A code alone is not enough: login also requires the agreement checkbox.
        assertEquals("请同意示例应用用户协议", toast());
        ((CheckBox) login.findViewById(R.id.login_cbk_agree)).setChecked(true);
        click(submit);
        idleUntil(login::isFinishing);
        assertFalse(SpUtil.getInstance().getString("token").isEmpty());
        assertFalse(SpUtil.getInstance().getString("passenger_id").isEmpty());
    }

    @Test
    public void refusesBadInputAndWrongCodeAndLinksTheAgreement() throws Exception {
        // A stored token that the backend does not accept makes the page report, on start, that
        // the account was logged in on another device.
        SpUtil.getInstance().savaString("token", "gone");
        LoginActivity login = TestSupport.start(LoginActivity.class);
        idleUntil(() -> "您的账户已在其他设备登录，请重新登录".equals(toast()));
        EditText phone = login.findViewById(R.id.login_edt_phone);
        TextView send = login.findViewById(R.id.login_btn_send);
        // A number starting with 2 is rejected before any request, so the server records no code
        // for it.
        phone.setText("23900000022");
        click(send);
        assertEquals("手机号格式错误", toast());
        assertNull(server.lastSmsCode("23900000022"));

        phone.setText("13900000022");
        click(send);
        idleUntil(() -> "验证码发送成功".equals(toast()));
        String first = server.lastSmsCode("13900000022");
        // After 60 seconds of looper time, the button text returns to "重新获取验证码".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", send.getText().toString());
        // the lock reads the stored send time against the wall clock: a minute has passed
        SpUtil.getInstance().savaString(Constant.SMESENDTIME, String.valueOf(System.currentTimeMillis() - 60000));
        click(send);
        idleUntil(() -> send.getText().toString().endsWith("s后重新发送"));
        // The resend produces a new code, which makes the first code stale.
        assertNotEquals(first, server.lastSmsCode("13900000022"));

        ((EditText) login.findViewById(R.id.login_edt_code)).setText(first);
        ((CheckBox) login.findViewById(R.id.login_cbk_agree)).setChecked(true);
        click(login.findViewById(R.id.login_btn_login));
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertTrue(SpUtil.getInstance().getString("passenger_id").isEmpty());

        // The agreement link opens AgreementActivity, and the back button closes the login page.
        click(login.findViewById(R.id.login_agreement));
        assertEquals(AgreementActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login.findViewById(R.id.head_text_back));
        assertTrue(login.isFinishing());
    }
}
