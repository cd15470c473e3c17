package com.selviro.yxp.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView that keeps its container from intercepting the gestures it scrolls with.
 */
public class WebViewForScroll extends WebView {
    private ViewGroup container;

    public WebViewForScroll(Context context, ViewGroup container) {
        super(context);
        this.container = container;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        container.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
