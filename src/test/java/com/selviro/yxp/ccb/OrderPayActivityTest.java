/*
 * Robolectric tests drive the order payment page against the test backend from TestSupport. Each
 * test calls open first, which assigns a trip, polls until the server marks the order ready to
 * pay, and builds OrderPayActivity from a JSON extra made of the server's price and wallet
 * balance. payWith then picks a channel, presses pay and hands back the first result dialog. The
 * tests read the page's text views, the server's order fields and the activity's result code. The
 * fields server, orderId, activity and controller are filled by setUp and open, and every other
 * helper reads them, so open must run before text or payWith.
 */
package com.selviro.yxp.ccb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.activity.MapRunningActivityTest;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {
    private BackendServer server;
    private String orderId;
    /**
     * Set by open and read by text, payWith and the tests, including activity.listener.
     */
    private OrderPayActivity activity;
    /**
     * Kept so a test can destroy the page and check that it stops reacting afterwards.
     */
    private ActivityController<OrderPayActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** A trip driven to "to pay" and the pay page opened with its order JSON, as the web page hands it over. */
    private void open(String mobile) throws Exception {
        Map<String, String> params = new HashMap<>();
        orderId = MapRunningActivityTest.assign(mobile, "113.6655,34.7581", params);
        // The loop has no bound: it calls waitingDriverRefresh again until the order's status
        // reads "3", so it only ends once the backend advances the order.
        while (!"3".equals(server.orderValue(orderId, "status"))) {
            TestSupport.call("taxihailing.waitingDriverRefresh", params, Map.class);
        }
        // Only mobile 13800000001 gets 500 points; any other number gets "0", which leaves the
        // page with nothing to deduct.
        String money = server.orderValue(orderId, "price"), points = "13800000001".equals(mobile) ? "500" : "0";
        // movePointLeft(2) turns points into money: 500 becomes 5.00 and 0 becomes 0.00.
        BigDecimal touch = new BigDecimal(points).movePointLeft(2);
        // actualmoney is the price minus the points value, so a price of 20.00 with 500 points
        // gives 15.00, and fund is the wallet balance the server holds for the number.
        controller = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("data", String.format("{\"orderID\":%s,\"money\":\"%s\","
                + "\"rewardPoints\":%s,\"rewardPointsTouch\":\"%s\",\"actualmoney\":%s,\"fund\":\"%s\",\"driverPhone\":\"13900000009\"}",
                orderId, money, points, touch, new BigDecimal(money).subtract(touch), server.balance(mobile)))).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * check selects the channel before the click, because the pay button reads the radio group's
     * current choice.
     */
    private Dialog payWith(int channel) throws Exception {
        ((RadioGroup) activity.findViewById(R.id.order_pay_radio)).check(channel);
        TestSupport.click(activity.findViewById(R.id.order_pay_toPay));
        // ProgressDialog instances are skipped so the loading spinner shown during the request is
        // not taken for the result dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void summaryWithAndWithoutPointsThenWalletPays() throws Exception {
        open("13800000001");
        String money = server.orderValue(orderId, "price");
        assertEquals(money, text(R.id.order_pay_money));
        // Until the switch is turned on, no points are deducted and the payable amount equals the
        // full price.
        assertEquals("0元", text(R.id.order_pay_money_points));
        assertEquals("全程" + money + "元，为您节省", text(R.id.order_pay_money_total));
        assertEquals("本次可用积分 500 分", text(R.id.order_pay_points));
        assertEquals("（抵扣5.00元）", text(R.id.order_pay_points_money));
        ((SwitchButton) activity.findViewById(R.id.order_pay_usepoints)).setChecked(true);
        // Advances the main looper by one second so the update posted by the switch runs before
        // the amounts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected text passes through doubleValue, so a price of 20.00 shows as "15.0" once 5
        // yuan is deducted.
        assertEquals(String.valueOf(new BigDecimal(money).subtract(new BigDecimal("5")).doubleValue()), text(R.id.order_pay_money));
        assertEquals("5.00元", text(R.id.order_pay_money_points));
        TestSupport.click(activity.findViewById(R.id.order_pay_toPay));
        // With no channel chosen yet, pressing pay opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = payWith(R.id.order_pay_rb_wallet);
        assertEquals("1", server.orderValue(orderId, "paid"));
        assertEquals(server.orderValue(orderId, "rewardPoints") + "积分",
                ((TextView) dialog.findViewById(R.id.pop_pay_success_points2)).getText().toString());
        TestSupport.click(dialog.findViewById(R.id.pop_pay_success_homepage));
        // Leaving through the success dialog's home-page button sets result code 999.
        assertEquals(999, shadowOf(activity).getResultCode());
    }

    @Test
    public void payStandInAnswersUnpaidThenWalletLinksComment() throws Exception {
        open("13800000001");
        // None of the three external channels completes inside the test, so each one ends in the
        // "支付未完成" dialog, which is then confirmed to close it.
        for (int channel : new int[]{R.id.order_pay_rb_wechat, R.id.order_pay_rb_alipay, R.id.order_pay_rb_ccb}) {
            Dialog fail = payWith(channel);
            assertEquals("支付未完成", ((TextView) fail.findViewById(R.id.pop_pay_fail_msg)).getText().toString());
            TestSupport.click(fail.findViewById(R.id.pop_pay_fail_confirm));
        }
        // the SDK reports paid, but the server has no payment for the order
        Map<String, String> sdk = new HashMap<>();
        sdk.put("SUCCESS", "Y");
        // The current dialog is remembered so the wait below only accepts a newer dialog, not the
        // failure dialog already on screen.
        Dialog last = ShadowDialog.getLatestDialog();
        activity.listener.onSuccess(sdk);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        TextView unpaid = ShadowDialog.getLatestDialog().findViewById(R.id.pop_pay_fail_msg);
        assertEquals("订单未支付", unpaid.getText().toString());
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.pop_pay_fail_confirm));
        // The SDK's success report is checked with the server, and the server still has the order
        // unpaid.
        assertNull(server.orderValue(orderId, "paid"));
        // Wallet payment then succeeds, and the success dialog's comment button sets result 998
        // and passes the order's elaURL back as the "link" extra.
        TestSupport.click(payWith(R.id.order_pay_rb_wallet).findViewById(R.id.pop_pay_success_comment));
        assertEquals(998, shadowOf(activity).getResultCode());
        assertEquals(server.orderValue(orderId, "elaURL"), shadowOf(activity).getResultIntent().getStringExtra("link"));
    }

    @Test
    public void walletShortRefusedDialersAndSdkMessage() throws Exception {
        open("13800000002");
        // Number 13800000002 has 5.00 in its wallet, which is below the fare, so wallet payment is
        // refused and the balance stays unchanged.
        Dialog fail = payWith(R.id.order_pay_rb_wallet);
        assertEquals("钱包余额不足", ((TextView) fail.findViewById(R.id.pop_pay_fail_msg)).getText().toString());
        assertEquals("5.00", server.balance("13800000002"));
        // The driver phone button starts a tel: intent for the driverPhone value from the JSON
        // extra.
        TestSupport.click(activity.findViewById(R.id.order_pay_tel));
        assertEquals("tel:13900000009", shadowOf(activity).getNextStartedActivity().getDataString());
        TestSupport.click(activity.findViewById(R.id.order_pay_call_service));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getDataString());
        // The page registers for this broadcast and shows its sdkremind text as a toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("sdk_cancel_finish_action").putExtra("sdkremind", "支付已取消"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        controller.destroy(); // the closed page hears the SDK no more
        // Reset so the null check below can only see a toast raised after the page was destroyed.
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("sdk_cancel_finish_action").putExtra("sdkremind", "支付已取消"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
