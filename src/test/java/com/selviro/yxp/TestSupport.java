package com.selviro.yxp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selviro.yxp.bean.GetTokenModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.AESUtil;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in the app is pointed at, and the host's part of a run. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Starts the backend once per sandbox, before the app first reads UrlUtil. Each test is a new
     * process start for the app, so SpUtil's instance (bound to the last application) is dropped.
     */
    public static BackendServer server() throws Exception {
        Field instance = SpUtil.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("yxp.base.url", "http://127.0.0.1:" + server.getPort() + "/backend");
        }
        return server;
    }

    /** Runs the main looper (and so the app's HTTP callbacks) until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** A click as a person makes it: xUtils drops clicks within 300 ms of the last one. */
    public static void click(View view) throws Exception {
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's own request, waited for: the data, or the failure message. */
    public static Object call(String method, Map<String, String> params, Type type) throws Exception {
        final Object[] result = new Object[1];
        new ApiCaller().call(method, params, type, new ApiCallback<Object>() {
            @Override
            protected void onSuccess(Object data) {
                result[0] = data;
            }

            @Override
            protected void onFailure(Throwable ex, String msg) {
                result[0] = "failure: " + msg;
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    public static String encry(String value) {
        return StringUtil.toUtf8(AESUtil.encryption(value, SpUtil.getInstance().getString("aeskey")));
    }

    /** Registers the device and logs the passenger in, storing what LoginActivity stores. */
    public static String login(String mobile) throws Exception {
        server();
        Map<String, String> params = new HashMap<>();
        params.put("serial", UUID.randomUUID().toString());
        params.put("token", "");
        GetTokenModel device = (GetTokenModel) call("tokenpassenger.register", params, GetTokenModel.class);
        SpUtil.getInstance().savaString("token", device.getToken());
        SpUtil.getInstance().savaString("aeskey", device.getAeskey());
        params.clear();
        params.put("mobile", encry(mobile));
        call("passengerauth.sendMsg", params, Object.class);
        params.put("verifyCode", encry(server.lastSmsCode(mobile)));
        GetTokenModel user = (GetTokenModel) call("passengerauth.loginAuth", params, GetTokenModel.class);
        SpUtil.getInstance().savaString("token", user.getToken());
        SpUtil.getInstance().savaString("aeskey", user.getAeskey());
        SpUtil.getInstance().savaString("passenger_id", user.getUserid());
        return user.getUserid();
    }
}
