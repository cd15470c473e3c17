/*
 * Robolectric tests of the settings screen against the local backend, covering a logged-in and a
 * logged-out passenger. setUp starts the backend, resets the stored preferences and registers the
 * test on EventBus, so onLoginEvent keeps the last LoginEvent posted. tearDown unregisters it, so
 * events from later tests do not reach a finished instance. Between them the tests cover the
 * version badge and download, the history link, the home button, closing the account, logout, and
 * clearing the web cache.
 */
package com.selviro.yxp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selviro.yxp.activity.ActivityVersions;
import com.selviro.yxp.event.LoginEvent;
import com.selviro.yxp.login.LoginActivity;
import com.selviro.yxp.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

import static com.selviro.yxp.TestSupport.click;
import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private BackendServer server;
    /**
     * Last LoginEvent seen; null until the app posts one.
     */
    private LoginEvent event;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears stored values, so no token or passenger id from an earlier test carries over.
        SpUtil.getInstance().clearCache();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Default EventBus delivery runs on the posting thread, so the field is set by the time the
     * app's post call returns.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        this.event = event;
    }

    /**
     * Next activity started by this screen, or null if none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedInOffersTheNewVersionHistoryHomeAndClosingTheAccount() throws Exception {
        TestSupport.login("13900000051");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_logout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_logoff).getVisibility());
        assertEquals("1.0.0.0", ((TextView) settings.findViewById(R.id.settings_version)).getText().toString());
        View hasNews = settings.findViewById(R.id.settings_version_hasnews);
        idleUntil(() -> hasNews.getVisibility() == View.VISIBLE);
        // With a newer version, tapping the version row opens an ACTION_VIEW intent for the
        // download URL sent by the backend.
        click(settings.findViewById(R.id.setting_lay_version));
        Intent view = next(settings);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://service.example/download/yxp-1.0.6.0.apk", view.getDataString());
        click(settings.findViewById(R.id.settings_history_version));
        assertEquals(ActivityVersions.class.getName(), next(settings).getComponent().getClassName());
        click(settings.findViewById(R.id.settings_home));
        assertFalse(settings.isFinishing());
        // The first home tap leaves the screen open; the second finishes it with result 999, which
        // the main activity answers by reloading home.
        click(settings.findViewById(R.id.settings_home));
        assertTrue(settings.isFinishing());
        assertEquals(999, shadowOf(settings).getResultCode());

        // The account exists on the server before logoff, so the null check below shows that
        // closing it reached the server.
        assertNotNull(server.balance("13900000051"));
        settings = TestSupport.start(SettingsActivity.class);
        click(settings.findViewById(R.id.settings_logoff));
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm);
        assertFalse(confirm.isEnabled());
        // The confirm button stays disabled until 5 s of main-looper time have passed, then shows
        // its final label and accepts the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("确定", confirm.getText().toString());
        assertTrue(confirm.isEnabled());
        click(confirm);
        // Closing the account finishes the screen only after the server replies, so the test waits
        // instead of asserting at once.
        idleUntil(settings::isFinishing);
        assertNull(server.balance("13900000051"));
        assertEquals("", SpUtil.getInstance().getString("passenger_id"));
        // Closing the account posts the same event type (2) as logout.
        assertEquals(2, event.getType());
    }

    @Test
    public void logsOutThenHidesAccountRowsKnowsTheCurrentVersionAndClearsCache() throws Exception {
        TestSupport.login("13900000052");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        click(settings.findViewById(R.id.settings_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Unlike closing the account, logout finishes the screen as soon as it is confirmed,
        // without waiting for the server.
        assertTrue(settings.isFinishing());
        assertEquals("", SpUtil.getInstance().getString("passenger_id"));
        assertEquals("", SpUtil.getInstance().getString("token"));
        assertEquals(2, event.getType());

        // the login screen registers the device again; the app is then as new as the backend's latest
        TestSupport.start(LoginActivity.class);
        idleUntil(() -> !SpUtil.getInstance().getString("aeskey").isEmpty());
        // Sets the installed version to the backend's latest, so the check finds nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.6.0";
        settings = TestSupport.start(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_logoff).getVisibility());
        View version = settings.findViewById(R.id.setting_lay_version);
        // The version row gets its click listener only once the check replies, so this waits for
        // that reply.
        idleUntil(version::hasOnClickListeners);
        assertEquals(View.GONE, settings.findViewById(R.id.settings_version_hasnews).getVisibility());
        click(version);
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        File webCache = new File(settings.getCacheDir(), "webviewCache");
        // Puts a file inside webviewCache so clearing must remove a non-empty directory. The &&
        // fails the test if this setup itself fails.
        assertTrue(webCache.mkdirs() && new File(webCache, "page").createNewFile());
        click(settings.findViewById(R.id.settings_clear));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertFalse(webCache.exists());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // Clearing the cache deletes the directory, shows the success toast and closes the screen.
        assertTrue(settings.isFinishing());
    }
}
