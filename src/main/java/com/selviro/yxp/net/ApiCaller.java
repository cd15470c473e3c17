/*
 * Each call builds one URL, makes one xUtils GET and sends the outcome to at most one of
 * cb.onSuccess or cb.onFailure. A cancelled request, or an error raised inside the app's own
 * callback, produces no callback at all.
 */
package com.selviro.yxp.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;
import com.selviro.yxp.utils.UrlUtil;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * GET URL_API?method=..&token=..&key=value.. with the values as given (callers encrypt them).
 * The reply {"code","msg","data"} is parsed into type; callbacks arrive on the main thread.
 */
public class ApiCaller {
    /**
     * One Gson instance is shared by every call; Gson is thread-safe, so this is fine.
     */
    private static final Gson GSON = new Gson();

    /**
     * type may be a Class or a generic Type; cb is raw, so the parsed object is handed over
     * unchecked.
     */
    public void call(String method, Map<String, String> params, final Type type, final ApiCallback cb) {
        StringBuilder url = new StringBuilder(UrlUtil.URL_API).append("method=").append(method)
                .append("&token=").append(StringUtil.toUtf8(SpUtil.getInstance().getString("token")));
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Added as is, in HashMap order; for example {serial=abc} gives URL_API +
            // "method=m&token=..&serial=abc".
            url.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        x.http().get(new RequestParams(url.toString()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Object data = null;
                String refusal = null;
                try {
                    JsonObject reply = GSON.fromJson(result, JsonObject.class);
                    // A missing or non-numeric code throws here and ends as onFailure(e, "数据异常");
                    // so does an empty reply, which Gson parses to null.
                    if (reply.get("code").getAsInt() != 0) {
                        refusal = reply.get("msg").getAsString();
                    } else {
                        // A success reply without data gives onSuccess(null), since Gson returns
                        // null for a null element.
                        data = GSON.fromJson(reply.get("data"), type);
                    }
                } catch (Exception e) {
                    cb.onFailure(e, "数据异常");
                    return;
                }
                // The callbacks run outside the try, so an exception thrown by the caller's
                // handler is not reported as 数据异常.
                if (refusal != null) {
                    cb.onFailure(null, refusal);
                } else {
                    cb.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback: thrown by the app's own handler, not a transport failure
                if (!isOnCallback) {
                    cb.onFailure(ex, "网络连接中断");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
