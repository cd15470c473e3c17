/*
 * Shows the login agreement page from UrlUtil.BASE_URL in an AgentWeb view that fills the injected
 * container. onCreate builds the AgentWeb with a chrome client, a permission interceptor and a URL
 * handler, and adds a REQUEST_FROM: APP header to the load. It then exposes an AndroidInterface to
 * the page and adjusts the WebSettings after the load has started. The header back button only
 * finishes the activity.
 */
package com.selviro.yxp.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.selviro.yxp.AndroidInterface;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.ui.WebViewForScroll;
import com.selviro.yxp.utils.UrlUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PermissionInterceptor;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity{


    @ViewInject(R.id.agreement_container)
    private RelativeLayout container;

    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the AgentWeb is built, because container is read on the next
        // lines and stays null until xUtils fills it.
        x.view().inject(this);

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(getResources().getColor(R.color.vi_green))// 使用默认进度条
                .setWebView(new WebViewForScroll(getApplicationContext(), container))
                .setWebChromeClient(new WebChromeClient(){

                    public void onReceivedTitle(WebView view, String title){
                        super.onReceivedTitle(view,title);

                    }

                    public void onGeolocationPermissionsHidePrompt(){
                        super.onGeolocationPermissionsHidePrompt();

                    }
                    // Answers every origin that asks for location, without a prompt to the user.
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        // Grants location for this request only, because the third argument,
                        // false, keeps the grant from being retained.
                        callback.invoke(origin, true, false);
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }
                }) //传入WebChromeClient
                .setPermissionInterceptor(new PermissionInterceptor() {

                    @Override
                    public boolean intercept(String url, String[] permissions, String action) {
                        // Returning false intercepts nothing, so every permission request goes on
                        // to AgentWeb's own handling.
                        return false;
                    }
                }) // 权限拦截
                .setWebViewClient(new WebViewClient(){

                    public void onPageStarted(WebView view, String url, Bitmap favicon){
                        super.onPageStarted(view,url,favicon);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Pay URLs use a custom scheme the WebView cannot load. They go to
                        // whichever app handles ACTION_VIEW, and returning true stops the WebView
                        // from trying. When no app handles the URL, the link is left alone.
                        if(url.startsWith("weixin://wap/pay?")){
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(url));
                            try {
                                startActivity(in);
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }) //setWebViewClient
                .additionalHttpHeader("REQUEST_FROM", "APP")
                .createAgentWeb()//
                .ready().go(UrlUtil.BASE_URL + "/wechat/service/loginAgreement");

        // Page scripts reach AndroidInterface under the name android, and that object holds both
        // this AgentWeb and the activity.
        agentWeb.getJsInterfaceHolder().addJavaObject("android",new AndroidInterface(agentWeb,this));

        //使用默认模式，根据cache-control 决定是否从网络上取数据
        agentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置缓存
        agentWeb.getAgentWebSettings().getWebSettings().setAppCacheEnabled(true);
        //禁用定位
        agentWeb.getAgentWebSettings().getWebSettings().setGeolocationEnabled(false);
        // JavaScript must stay on for the page scripts, and the android object they call, to work.
        agentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
    }

    /**
     * xUtils binds this to the header back view, and it closes the screen without setting a
     * result.
     */
    @Event(R.id.head_text_back)
    private void back(View view) {
        finish();
    }


}
