/*
 * Exercises ApiCaller and the backend's parameter checks. A call started on a separate thread
 * still delivers onSuccess on the main looper with the decrypted page of versions. Parameters
 * encrypted under the wrong key, or a reply read as the wrong type, come back as failure messages.
 * With the backend stopped, a starting screen shows exactly one "网络连接中断" toast. Calls work again
 * once the backend restarts.
 */
package com.selviro.yxp.net;

import android.os.Looper;

import com.selviro.yxp.TestSupport;
import com.selviro.yxp.bean.VersionListModel;
import com.selviro.yxp.login.LoginActivity;
import com.selviro.yxp.utils.AESUtil;
import com.selviro.yxp.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiCallerTest {

    @Test
    public void repliesOnTheMainThreadAndReportsRefusalsBadDataAndOutages() throws Exception {
        // Logging in stores the key that TestSupport.encry uses to encrypt the parameters.
        TestSupport.login("13900000081");
        Map<String, String> params = new HashMap<>();
        params.put("appType", TestSupport.encry("1"));
        params.put("pageNo", TestSupport.encry("2"));
        // Index 0 holds the reply and index 1 records whether the callback ran on the main thread.
        Object[] reply = new Object[2];
        // called from another thread, as the screens' timers do
        Thread timer = new Thread(() -> new ApiCaller().call("appversion.appVersionPassengerHis", params, VersionListModel.class,
                new ApiCallback<VersionListModel>() {
                    @Override
                    protected void onSuccess(VersionListModel data) {
                        reply[0] = data;
                        reply[1] = Looper.getMainLooper().isCurrentThread();
                    }
                }));
        timer.start();
        // Joining makes sure the request was issued before the main looper is idled to deliver the
        // reply.
        timer.join();
        idleUntil(() -> reply[0] != null);
        assertEquals(true, reply[1]);
        // the backend read page 2 from the values encrypted under the stored key
        assertEquals("1.0.3.0", ((VersionListModel) reply[0]).getVersions().get(0).getVersionCode());

        // Encrypting the page number under a fixed key instead of the stored one makes the server
        // refuse with "参数解密失败".
        params.put("pageNo", StringUtil.toUtf8(AESUtil.encryption("2", "MDEyMzQ1Njc4OWFiY2RlZg==")));
        assertEquals("failure: 参数解密失败", TestSupport.call("appversion.appVersionPassengerHis", params, VersionListModel.class));
        params.put("pageNo", TestSupport.encry("2"));
        // The same valid request, read as String instead of VersionListModel, ends in "数据异常".
        assertEquals("failure: 数据异常", TestSupport.call("appversion.appVersionPassengerHis", params, String.class));

        BackendServer server = TestSupport.server();
        server.stop();
        try {
            TestSupport.start(LoginActivity.class);
            idleUntil(() -> "网络连接中断".equals(ShadowToast.getTextOfLatestToast()));
            // The outage toast appears only once, even though the page may make more than one
            // request.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // Restarting in finally keeps the backend up for the final check and for later tests,
            // even if an assertion fails.
            server.restart();
        }
        assertTrue(TestSupport.call("appversion.appVersionPassengerHis", params, VersionListModel.class) instanceof VersionListModel);
    }
}
