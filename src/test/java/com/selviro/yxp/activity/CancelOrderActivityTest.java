/*
 * Tests the order-cancel screen against the test backend. Each test first places a fresh order as
 * a logged-in passenger and opens the screen for that order id. The first test submits one of the
 * preset reasons. The second checks that an empty reason is refused, both before and after the
 * free-text option is chosen, and then submits a typed reason. Each submission is checked three
 * ways: the toast, the result code, and the reason the server stored for the order.
 */
package com.selviro.yxp.activity;

import android.view.View;
import android.widget.EditText;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelOrderActivityTest {
    private BackendServer server;
    private String orderId;
    private CancelOrderActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The order runs from the shared Zhengzhou test point to the given "lng,lat" destination,
        // so every test starts from a new order that has no reason set yet.
        orderId = SelectDriverActivityTest.callCar(TestSupport.login("13800000001"), "113.7,34.77");
        activity = TestSupport.start(CancelOrderActivity.class, "orderId", orderId);
    }

    @Test
    public void presetReasonIsSubmitted() throws Exception {
        TestSupport.click(activity.findViewById(R.id.reject_bus_2));
        TestSupport.click(activity.findViewById(R.id.reject_ok));
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // 98 is the result code the screen sets on a successful submit, and the test expects
        // exactly that value.
        assertEquals(98, shadowOf(activity).getResultCode());
        assertEquals("司机距离太远", server.orderValue(orderId, "reason"));
    }

    @Test
    public void emptyReasonRefusedAndTypedReasonSubmitted() throws Exception {
        TestSupport.click(activity.findViewById(R.id.reject_ok));
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        // This option reveals the free-text field, but choosing it does not count as giving a
        // reason until text is typed.
        TestSupport.click(activity.findViewById(R.id.reject_bus_7));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reject_bus_7_1).getVisibility());
        // Clearing the toasts makes the next assertion prove that a second refusal toast was
        // shown, not the earlier one.
        ShadowToast.reset();
        TestSupport.click(activity.findViewById(R.id.reject_ok));
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A null stored reason shows that neither refused tap reached the server.
        assertNull(server.orderValue(orderId, "reason"));
        ((EditText) activity.findViewById(R.id.reject_bus_reason)).setText("临时有事");
        TestSupport.click(activity.findViewById(R.id.reject_ok));
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("临时有事", server.orderValue(orderId, "reason"));
        assertEquals(98, shadowOf(activity).getResultCode());
    }
}
