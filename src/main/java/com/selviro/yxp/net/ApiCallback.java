package com.selviro.yxp.net;

import android.util.Log;

public abstract class ApiCallback<T> {

    protected abstract void onSuccess(T result);

    /**
     * ex is null when the server refused the request; msg is then the server's message.
     */
    protected void onFailure(Throwable ex, String msg) {
        Log.w("ApiCallback", msg, ex);
    }
}
