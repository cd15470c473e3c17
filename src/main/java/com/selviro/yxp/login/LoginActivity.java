/*
 * Logs a passenger in with a phone number and an SMS code. On create it asks for READ_SMS, enables
 * the send button only when the phone field holds 11 characters, and registers the device serial
 * and any stored token with tokenpassenger.register. A code can be sent at most once every 60
 * seconds, which is enforced by a send time kept in SpUtil together with an on-screen countdown.
 * While the screen is started, changes to the SMS inbox are scanned for a 6-digit code that fills
 * the code field. A successful login stores the token, AES key and passenger id, posts
 * LoginEvent(1) and closes the screen.
 */
package com.selviro.yxp.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.base.BaseModel;
import com.selviro.yxp.bean.GetTokenModel;
import com.selviro.yxp.event.LoginEvent;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.Constant;
import com.selviro.yxp.utils.DeviceUuidFactory;
import com.selviro.yxp.utils.ETUtil;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录页
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {


    /**
     * Created only after a code is sent successfully, so it stays null until then, which is why
     * onDestroy checks it.
     */
    private MyCountDownTimer timer;
    @ViewInject(R.id.login_edt_phone)
    private EditText edtPhone;
    @ViewInject(R.id.login_edt_code)
    private EditText edtCode;
    @ViewInject(R.id.login_btn_send)
    private TextView btnSend;
    @ViewInject(R.id.login_btn_login)
    private TextView btnLogin;
    @ViewInject(R.id.login_cbk_agree)
    private CheckBox cbkAgree;

    /**
     * Built on the main thread during construction, so codes passed from smsObserver update
     * edtCode on the UI thread. Only what == 1 is handled, and obj then holds the code text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                edtCode.setText(msg.obj.toString());
            }
        }
    };

    /**
     * On a change in the SMS inbox, takes the first 6-digit number of the newest message and hands
     * it to handler as what == 1.
     */
    private ContentObserver smsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Only the body of the newest message is used, since rows are sorted date desc and
            // only the first row is read.
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, null, null, "date desc");
            if (cursor != null) {
                // The lookarounds reject neighbouring digits, so in "code 123456, ref 9876543"
                // only 123456 matches, and a 7-digit run matches nothing. An empty inbox gives an
                // empty string, which cannot match.
                Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(cursor.moveToFirst() ? cursor.getString(0) : "");
                // The body has already been read into the matcher, so closing the cursor here
                // loses nothing.
                cursor.close();
                if (matcher.find()) {
                    handler.obtainMessage(1, matcher.group()).sendToTarget();
                }
            }
        }
    };

    /**
     * checkPermissions asks for these on create. The observer is registered in onStart, so a grant
     * takes effect at a later onStart.
     */
    protected String[] needPermissions = {
            Manifest.permission.READ_SMS
    };
    private static final int PERMISSON_REQUESTCODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        checkPermissions(needPermissions);
        // The button starts disabled and stays so until the phone field holds exactly 11
        // characters.
        btnSend.setEnabled(false);
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here; the format check happens in sendSms. Editing
                // the number during a countdown can enable the button again, but times() still
                // refuses a resend.
                if (edtPhone.getText().toString().length() == 11) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }
        });
        // This runs right after the permission request is made, without waiting for its result.
        checkToken();
    }

    @Event(R.id.head_text_back)
    private void back(View view) {
        finish();
    }

    /**
     * The SMS observer is registered only with READ_SMS granted; without it the provider refuses.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, smsObserver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If READ_SMS was denied, the observer was never registered, and unregistering it then
        // does nothing.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown goes with the screen; the stored send time still holds the 60-second lock.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sends the device serial and the stored token. If a non-empty stored token differs from the
     * one returned, the user is told the account logged in elsewhere, and both values are saved in
     * either case. On a first run the stored token is empty, so no message is shown.
     */
    protected void checkToken(){
        Map<String, String> params = new HashMap<>();
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        UUID deviceUuid = deviceUuidFactory.getDeviceUuid();
        params.put("serial", deviceUuid.toString());
        params.put("token", SpUtil.getInstance().getString("token"));
        new ApiCaller().call("tokenpassenger.register", params, GetTokenModel.class, new ApiCallback<GetTokenModel>() {

            @Override
            protected void onSuccess(GetTokenModel response) {
                String token = response.getToken();
                String aesKey = response.getAeskey();
                String old_token = SpUtil.getInstance().getString("token");
                if (!TextUtils.isEmpty(old_token) && !TextUtils.equals(token, old_token)) {
                    Toast.makeText(getApplicationContext(), "您的账户已在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                }
                SpUtil.getInstance().savaString("token", token);
                SpUtil.getInstance().savaString("aeskey", aesKey);
            }

            @Override
            protected void onFailure(Throwable cause, String msg) {
                super.onFailure(cause, msg);

                // The three checks are independent, so a single failure can show more than one
                // toast, for example a null cause together with msg "网络连接中断".
                if ("网络连接中断".equals(msg)) {
                    Toast.makeText(LoginActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
                }

                if (cause == null) {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                if ("数据异常".equals(msg)) {
                    Toast.makeText(LoginActivity.this, "哎呀，服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Event(R.id.login_btn_send)
    private void sendSms(View view) {
        // The stored send time, not the countdown, decides whether a code may go out, so the
        // 60-second limit holds even after this screen is recreated.
        if (!times()) {
            return;
        }
        final String strPhone = edtPhone.getText().toString().trim();
        // The button is disabled before the format check, so after a bad format it stays disabled
        // until the phone text changes.
        btnSend.setEnabled(false);
        if (!ETUtil.isMobileNO(edtPhone)) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", encry(strPhone));
        new ApiCaller().call("passengerauth.sendMsg", params, BaseModel.class, new ApiCallback<BaseModel>() {

            @Override
            protected void onSuccess(BaseModel response) {
                // The send time is stored only on success, so a failed request leaves times() open
                // for an immediate retry.
                SpUtil.getInstance().savaString(Constant.SMESENDTIME, String.valueOf(System.currentTimeMillis()));
                SpUtil.getInstance().savaString("phone", strPhone);
                Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                // 60000 ms with 1000 ms ticks, and onTick keeps the button disabled, as the
                // failure path does not.
                timer = new MyCountDownTimer(60000, 1000);
                timer.start();
            }

            @Override
            protected void onFailure(Throwable cause, String msg) {
                super.onFailure(cause, msg);
                // A failed send enables the button again for a retry, since no send time was
                // stored.
                btnSend.setEnabled(true);
                if ("网络连接中断".equals(msg)) {
                    Toast.makeText(getApplicationContext(), "网络连接中断", Toast.LENGTH_SHORT).show();
                }

                if (cause == null) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }

                if ("数据异常".equals(msg)) {
                    Toast.makeText(getApplicationContext(), "哎呀，服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Event(R.id.login_btn_login)
    private void login(View view) {
        final String phone = edtPhone.getText().toString().trim();
        String code = edtCode.getText().toString().trim();
        // Only emptiness is checked here; the phone format is not checked again before login.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The box must be ticked before login, and showAgreement opens the text it refers to.
        if (!cbkAgree.isChecked()) {
            Toast.makeText(getApplicationContext(), "请同意示例应用用户协议", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", encry(phone));
        params.put("verifyCode", encry(code));
        // Both the phone number and the code pass through encry before they are sent.
        new ApiCaller().call("passengerauth.loginAuth", params, GetTokenModel.class, new ApiCallback<GetTokenModel>() {

            @Override
            protected void onSuccess(GetTokenModel response) {
                SpUtil.getInstance().savaString("token", response.getToken());
                SpUtil.getInstance().savaString("aeskey", response.getAeskey());
                SpUtil.getInstance().savaString("passenger_id",response.getUserid());
                // The token, key and id are saved first, so EventBus subscribers that react to
                // LoginEvent(1) can already read them.
                EventBus.getDefault().post(new LoginEvent(1));
                finish();
            }

            @Override
            protected void onFailure(Throwable cause, String msg) {
                super.onFailure(cause, msg);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Event(R.id.login_agreement)
    private void showAgreement(View view) {
        startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
    }

    /**
     * Counts down on btnSend, and onFinish makes the button usable again.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSend.setEnabled(false);
            // Whole seconds are shown rounded down, so 45300 ms left shows "45s后重新发送".
            btnSend.setText(millisUntilFinished / 1000 + "s后重新发送");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnSend.setText("重新获取验证码");
            btnSend.setEnabled(true);
        }
    }

    private boolean times() {

        // No stored time means no code has been sent, so sending is allowed.
        if (StringUtil.isEmpty(SpUtil.getInstance().getString(Constant.SMESENDTIME))) {
            return true;
        }

        // A send stored at 1,000,000 ms blocks until 1,060,000. At 1,059,999 the gap is 59,999,
        // which is under 60,000, so this returns false.
        if ((System.currentTimeMillis() - Long.valueOf(SpUtil.getInstance().getString(Constant.SMESENDTIME))) < (60 * 1000)) {
            return false;
        }
        return true;
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // The system dialog is shown only when at least one permission still needs asking.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is asked for again when it is not granted, or when the system reports
            // that a rationale should be shown.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Results are ignored here; READ_SMS is checked again only in onStart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


}
