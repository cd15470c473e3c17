/*
 * Tests the driver-offer list against the test backend. Orders are placed through the same callCar
 * parameters the map screen uses, and the activity is built through an ActivityController so
 * tearDown can destroy it. One test checks the distance, the price and the countdown on the
 * offers. It then picks the first offer, expects the trip screen to open once, and cancels the
 * order so the driver is free again. The other test checks that back or the cancel button asks
 * first, keeps the order on "cancel", and on confirm marks it cancelled and opens the reason
 * screen. callCar is reused by other tests.
 */
package com.selviro.yxp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectDriverActivityTest {
    private BackendServer server;
    /**
     * The controller is kept so that tearDown can destroy the same activity. Both tests must call
     * start before tearDown runs.
     */
    private ActivityController<SelectDriverActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Destroyed as the system does after finish(), which ends the activity's polling thread. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private SelectDriverActivity start(String orderId) {
        // setup() takes the activity through create, start and resume with these extras. The
        // distance extra is shown as given.
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("distance", "5000.0").putExtra("estimatedTime", "600");
        controller = Robolectric.buildActivity(SelectDriverActivity.class, intent).setup();
        return controller.get();
    }

    /** An order as MapActivity's call car sends it, from the Zhengzhou test point; returns its id. */
    public static String callCar(String passengerId, String dest) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Values are given as key/value pairs, and each value is encrypted separately before the
        // backend call.
        String[] kv = {"passengerId", passengerId, "distance", "5000.0", "address", "410105", "destAddress", "410105",
                "depCoordinate", "113.6655,34.7541", "destCoordinate", dest, "departure", "郑州市 紫荆山公园",
                "destination", "郑州市 郑州东站", "estimatedTime", "600", "preStartTime", "", "personNum", "1"};
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], TestSupport.encry(kv[i + 1]));
        }
        return (String) ((Map<?, ?>) TestSupport.call("taxihailing.callCar", p, Map.class)).get("orderId");
    }

    private static int secondsLeft(RecyclerView list) {
        // The countdown text of the first row ends in one unit character, which is removed before
        // the number is parsed.
        String text = ((TextView) list.getChildAt(0).findViewById(R.id.item_select_driver_progress_text)).getText().toString();
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }

    @Test
    public void offersCountDownAndChosenDriverOpensTrip() throws Exception {
        String orderId = callCar(TestSupport.login("13800000001"), "113.7,34.77");
        SelectDriverActivity activity = start(orderId);
        assertEquals("5000.0", ((TextView) activity.findViewById(R.id.select_driver_distance)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.select_driver_list);
        // The test waits until at least two offers are shown, so that row 0 is a real offer.
        TestSupport.idleUntil(() -> list.getChildCount() > 1);
        int first = secondsLeft(list);
        // The first countdown is accepted anywhere from 83 to 85, to allow for the time that
        // passed before the row was read.
        assertTrue(first <= 85 && first >= 83);
        assertEquals(server.orderValue(orderId, "price"),
                ((TextView) list.getChildAt(0).findViewById(R.id.item_select_driver_price)).getText().toString());
        // The test waits for the countdown to drop, which proves it keeps ticking.
        TestSupport.idleUntil(() -> secondsLeft(list) < first);
        TestSupport.click(list.getChildAt(0));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Status "1" is what the server records once the chosen driver is confirmed.
        assertEquals("1", server.orderValue(orderId, "status"));
        // The trip screen is started on the application, not on the activity, so it is read from
        // the application's shadow.
        assertEquals(MapRunningActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // After 2.5 s, the test checks that later polls did not start the trip screen a second
        // time.
        long polled = System.currentTimeMillis() + 2500; // later polls see the trip running too
        TestSupport.idleUntil(() -> System.currentTimeMillis() > polled);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Map<String, String> p = new HashMap<>();
        p.put("passengerId", TestSupport.encry(SpUtil.getInstance().getString("passenger_id")));
        p.put("orderId", TestSupport.encry(orderId));
        TestSupport.call("taxihailing.cancelOrder", p, Object.class); // frees the driver for the other tests
    }

    @Test
    public void cancelByBackOrButtonAsksThenCancelsAndAsksReason() throws Exception {
        String orderId = callCar(TestSupport.login("13800000001"), "113.7,34.77");
        SelectDriverActivity activity = start(orderId);
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Answering "cancel" in the dialog leaves the order at status "0".
        TestSupport.click(ask.findViewById(R.id.dialog_cancel));
        assertEquals("0", server.orderValue(orderId, "status"));
        TestSupport.click(activity.findViewById(R.id.select_driver_cancel));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        TestSupport.idleUntil(() -> activity.isFinishing());
        // Confirming sets status "6" and opens the reason screen for the same order id.
        assertEquals("6", server.orderValue(orderId, "status"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CancelOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
    }
}
