/*
 * Builds the home page in AgentWeb and exposes AndroidInterface to it, so page calls reach native
 * screens and their result codes come back to onActivityResult here. Device registration stores
 * the token and aeskey in SpUtil, which ApiCaller and BaseActivity read for later requests. Login
 * events arrive over EventBus between the register in onCreate and the unregister in onDestroy.
 * Every reload goes through load, so each page request carries the same REQUEST_FROM header as the
 * first one.
 */
package com.selviro.yxp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.just.agentweb.AgentWeb;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.GetTokenModel;
import com.selviro.yxp.event.LoginEvent;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.ui.WebViewForScroll;
import com.selviro.yxp.utils.DeviceUuidFactory;
import com.selviro.yxp.utils.JPushUtil;
import com.selviro.yxp.utils.RuntimeRationale;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.UrlUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页: the home web page in AgentWeb, with the "android" bridge to the native screens. Login and
 * logout reload it; Settings and OrderPay answer 999 (home) or 998 (open the "link" extra).
 * It registers the device (on create and after logout) and asks for location and storage.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_container)
    private RelativeLayout container;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills container; it has to run after
        // super.onCreate and before container is used on the next line.
        x.view().inject(this);

        // Built with the application context and kept in a field, so load can reach the same view
        // that AgentWeb shows.
        webView = new WebViewForScroll(getApplicationContext(), container);
        AgentWeb agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getResources().getColor(R.color.vi_green))
                .setWebView(webView)
                .additionalHttpHeader("REQUEST_FROM", "APP")
                .createAgentWeb()
                .ready().go(UrlUtil.HOME_URL);
        // Adding the object under the name "android" is what lets page script call its
        // @JavascriptInterface methods.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb, this));
        agentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);

        // Without this registration onLoginEvent never runs; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        register();
        AndPermission.with(this).runtime()
                .permission(Permission.Group.LOCATION, Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .start();
    }

    /** As the login screen does: the device's token and aeskey, which every request needs. */
    private void register() {
        Map<String, String> params = new HashMap<>();
        // The serial comes from DeviceUuidFactory, so the same device sends the same value on
        // every call, even after logout.
        params.put("serial", new DeviceUuidFactory(this).getDeviceUuid().toString());
        params.put("token", SpUtil.getInstance().getString("token"));
        // Only success is handled here; a failure falls to ApiCallback's default, which logs it
        // and leaves the stored values as they were.
        new ApiCaller().call("tokenpassenger.register", params, GetTokenModel.class, new ApiCallback<GetTokenModel>() {
            @Override
            protected void onSuccess(GetTokenModel response) {
                // The new pair replaces the old one, and later ApiCaller URLs and encry calls use
                // it.
                SpUtil.getInstance().savaString("token", response.getToken());
                SpUtil.getInstance().savaString("aeskey", response.getAeskey());
            }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // 1 登录 2 退出; passenger_id is saved before the event is posted.
        if (event.getType() == 1) {
            JPushUtil.initJPush(SpUtil.getInstance().getString("passenger_id"));
        } else if (event.getType() == 2) {
            // After logout a fresh register call replaces the token and aeskey pair.
            register();
        }
        // Runs for every event type, so even a type other than 1 or 2 reloads the home page.
        load(UrlUtil.HOME_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so Settings (1) and OrderPay (2) behave the same; any other
        // result code, such as a cancel, leaves the page as it is.
        if (resultCode == 999) {
            load(UrlUtil.HOME_URL);
        } else if (resultCode == 998) {
            load(data.getStringExtra("link"));
        }
    }

    private void load(String url) {
        // Passes the header again, because the one given to AgentWeb at setup does not reach this
        // direct loadUrl call.
        webView.loadUrl(url, Collections.singletonMap("REQUEST_FROM", "APP"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
