/*
 * Robolectric tests of the main activity, driven through its WebView bridge. setUp starts the
 * local backend and marks location and storage as needing a rationale. It then builds the
 * activity, takes the WebView from the main container with its "android" JavaScript interface, and
 * waits until the home page has stored a device key. Tests call bridge methods directly and check
 * which screen was started, with which request code and extras. They also feed results back, post
 * login events and inspect the permission dialog. Every test gets a fresh activity, which tearDown
 * destroys.
 */
package com.selviro.yxp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selviro.yxp.activity.ActivityVersions;
import com.selviro.yxp.activity.AlarmActivity;
import com.selviro.yxp.activity.MapActivity;
import com.selviro.yxp.activity.MapCallActivity;
import com.selviro.yxp.ccb.OrderPayActivity;
import com.selviro.yxp.event.LoginEvent;
import com.selviro.yxp.login.LoginActivity;
import com.selviro.yxp.module.schedulingLine.TopPage;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.UrlUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import cn.jpush.android.api.JPushInterface;

import static android.R.id.message;
import static com.selviro.yxp.TestSupport.click;
import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private ShadowActivity main;
    private ShadowWebView web;
    /**
     * The object the page reaches under the name "android"; calling it here does what a script
     * call from the page would.
     */
    private AndroidInterface android;

    @Before
    public void setUp() throws Exception {
        // Must come before the activity is built, so the app reads the local backend's base URL
        // and a fresh SpUtil instance.
        TestSupport.server();
        // as after a first refusal: the app explains before it asks again
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // setup() runs create, start and resume, so the home page load and the permission request
        // both happen here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = shadowOf(controller.get());
        web = shadowOf(webView());
        android = (AndroidInterface) web.getJavascriptInterface("android");
        // a fresh install: the home page registers the device
        idleUntil(() -> !SpUtil.getInstance().getString("aeskey").isEmpty());
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Pops the oldest unread start, so checks must follow the order the screens were opened. It
     * fails with a NullPointerException if nothing was started. A plain startActivity is recorded
     * with request code -1.
     */
    private Intent opened(Class<? extends Activity> cls, int requestCode) {
        ShadowActivity.IntentForResult next = main.getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    @Test
    public void homeLoadsWithBridgeAndEachMethodOpensItsScreen() {
        assertEquals(UrlUtil.HOME_URL, web.getLastLoadedUrl());
        // The home page is loaded with the extra header REQUEST_FROM set to APP.
        assertEquals("APP", web.getLastAdditionalHttpHeaders().get("REQUEST_FROM"));
        // Each bridge call opens its screen at once and is checked before the next call. Only
        // Settings (request code 1) and payment (2) wait for a result.
        android.toLogin();
        opened(LoginActivity.class, -1);
        android.toCallCar();
        opened(MapActivity.class, -1);
        android.toSchedulingLine();
        opened(TopPage.class, -1);
        android.toMapCall("12");
        assertEquals("12", opened(MapCallActivity.class, -1).getStringExtra("orderId"));
        android.toAlarm("12", "豫A12345");
        Intent alarm = opened(AlarmActivity.class, -1);
        assertEquals("12", alarm.getStringExtra("orderId"));
        assertEquals("豫A12345", alarm.getStringExtra("vehicleInfo"));
        android.toSettings();
        opened(SettingsActivity.class, 1);
        // The payment JSON is passed through unchanged as the "data" extra.
        android.toPay("{\"orderId\":\"12\"}");
        assertEquals("{\"orderId\":\"12\"}", opened(OrderPayActivity.class, 2).getStringExtra("data"));
    }

    @Test
    public void loginAndLogoutReloadHomeAndLoginSetsPushAlias() throws Exception {
        String id = TestSupport.login("13900000020");
        // Cleared first so the alias assertion can pass only if handling the login event sets it.
        JPushInterface.alias = null;
        // A blank page first, so the HOME_URL check below proves the event caused a new load
        // rather than seeing the setUp load.
        webView().loadUrl("about:blank");
        EventBus.getDefault().post(new LoginEvent(1));
        assertEquals(UrlUtil.HOME_URL, web.getLastLoadedUrl());
        // Type 1 (login) sets the push alias to "p_" followed by the passenger id that login
        // returned.
        assertEquals("p_" + id, JPushInterface.alias);
        webView().loadUrl("about:blank");
        // Type 2 (logout) also reloads home, with the same REQUEST_FROM header.
        EventBus.getDefault().post(new LoginEvent(2));
        assertEquals(UrlUtil.HOME_URL, web.getLastLoadedUrl());
        assertEquals("APP", web.getLastAdditionalHttpHeaders().get("REQUEST_FROM"));
    }

    @Test
    public void settingsHomeAndPayLinkResultsLoadInThePage() {
        android.toSettings();
        Intent settings = opened(SettingsActivity.class, 1);
        webView().loadUrl("about:blank");
        // A Settings result of 999 reloads the home page.
        main.receiveResult(settings, 999, null);
        assertEquals(UrlUtil.HOME_URL, web.getLastLoadedUrl());
        android.toPay("{}");
        Intent pay = opened(OrderPayActivity.class, 2);
        // A payment result of 998 loads the URL carried in its "link" extra.
        main.receiveResult(pay, 998, new Intent().putExtra("link", UrlUtil.URL_ORDERS));
        assertEquals(UrlUtil.URL_ORDERS, web.getLastLoadedUrl());
        // Any other answer (back from Settings) leaves the page as it is.
        main.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(UrlUtil.URL_ORDERS, web.getLastLoadedUrl());
    }

    @Test
    public void asksForLocationAndStorageWithTheRationale() {
        // The dialog raised during setUp lists Location and Storage, because setUp flagged both
        // permissions as needing a rationale. android.R.id.message is the dialog's message view.
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(message);
        assertEquals("请允许以下权限，以便正常使用：\n\nLocation\nStorage", rationale.getText().toString());
    }

    @Test
    public void settingsAndVersionsWorkOnAFreshInstallAndAfterLogout() throws Exception {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        View hasNews = settings.findViewById(R.id.settings_version_hasnews);
        // The new-version badge appears only after the version check replies; this needs the
        // device key stored during setUp.
        idleUntil(() -> hasNews.getVisibility() == View.VISIBLE);
        versionsLoad();
        TestSupport.login("13900000021");
        settings = TestSupport.start(SettingsActivity.class);
        click(settings.findViewById(R.id.settings_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // After logout the test waits until a device key is stored again before the version list
        // is opened.
        idleUntil(() -> !SpUtil.getInstance().getString("aeskey").isEmpty());
        versionsLoad();
    }

    /**
     * Opens the version history and waits until it has at least one row; idleUntil fails the test
     * after 10 s.
     */
    private static void versionsLoad() throws Exception {
        RecyclerView list = TestSupport.start(ActivityVersions.class).findViewById(R.id.act_versions);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    private WebView webView() {
        // Assumes the WebView is the first child of main_container; the cast fails if anything
        // else is added there first.
        return (WebView) ((ViewGroup) controller.get().findViewById(R.id.main_container)).getChildAt(0);
    }
}
