package com.selviro.yxp.login;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selviro.yxp.AndroidInterface;
import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.utils.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void loadsAgreementWithHeaderAndBridge() throws Exception {
        // Starts or fetches the test backend before the page is opened.
        TestSupport.server();
        AgreementActivity page = TestSupport.start(AgreementActivity.class);
        // The WebView is added in code, so it is reached as the container's first child instead of
        // by an id.
        WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.agreement_container)).getChildAt(0);
        ShadowWebView web = shadowOf(view);
        assertEquals(UrlUtil.BASE_URL + "/wechat/service/loginAgreement", web.getLastLoadedUrl());
        assertEquals("APP", web.getLastAdditionalHttpHeaders().get("REQUEST_FROM"));
        assertTrue(web.getJavascriptInterface("android") instanceof AndroidInterface);
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // A WeChat pay link goes to the system's viewer; other links stay in the page.
        WebViewClient client = web.getWebViewClient();
        // True means the client took the link itself, and the test expects a started view intent
        // that carries the same link as its data.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, UrlUtil.HOME_URL));
        shadowOf(page.getApplication()).checkActivities(true); // no app handles the link
        // Even when no installed activity resolves the link, the client still reports it as
        // handled instead of letting the page try to load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=2"));

        TestSupport.click(page.findViewById(R.id.head_text_back));
        assertTrue(page.isFinishing());
    }
}
