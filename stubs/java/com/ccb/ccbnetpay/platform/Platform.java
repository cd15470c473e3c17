// Stand-in for the CCB pay SDK's Platform: no bank here, so pay() answers unpaid.
package com.ccb.ccbnetpay.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public enum PayStyle { APP_OR_H5_PAY }

    private final CcbPayResultListener listener;

    Platform(Builder<?> builder) {
        listener = builder.listener;
    }

    public void pay() {
        final Map<String, String> result = new HashMap<>();
        result.put("SUCCESS", "N");
        result.put("STATUS", "N");
        result.put("ERRMSG", "支付未完成");
        // The answer comes later, as it would after the user left the payment page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        CcbPayResultListener listener;

        // No payment page to open and no bank to send the params to: both are taken and left.
        public B setActivity(Activity activity) {
            return (B) this;
        }

        public B setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public B setParams(String params) {
            return (B) this;
        }
    }
}
