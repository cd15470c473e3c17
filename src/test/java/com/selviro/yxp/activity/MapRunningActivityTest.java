/*
 * Tests the trip-in-progress screen using orders driven through backend calls. The helper assign
 * places an order, picks a driver's offer and selects that driver, and it fills the shared params
 * map that later backend calls reuse. One test waits for the driver marker to appear and then
 * move, checks the distance units, and expects the screen to close after a backend cancel. The
 * other runs the order until status "2" near the destination, then checks metre and second units
 * and that the screen closes after payment.
 */
package com.selviro.yxp.activity;

import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MapRunningActivityTest {
    private BackendServer server;
    /**
     * After assign fills this map with the encrypted passenger and order ids, the tests reuse it
     * for the cancel, refresh and payment calls.
     */
    private final Map<String, String> params = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Calls a car to dest and takes the offer of the farthest driver, as SelectDriverActivity does; fills params. */
    public static String assign(String mobile, String dest, Map<String, String> params) throws Exception {
        // The offers are picked by the largest arrival time. The arrival time text is parsed as
        // minutes by removing "分钟", so "12分钟" counts as 12. A list with no offers makes get()
        // throw.
        String orderId = SelectDriverActivityTest.callCar(TestSupport.login(mobile), dest);
        params.put("passengerId", TestSupport.encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("orderId", TestSupport.encry(orderId));
        List<?> offers = (List<?>) TestSupport.call("taxihailing.selectionList", params, List.class);
        Map<?, ?> offer = (Map<?, ?>) offers.stream().max(Comparator.comparing(o ->
                Integer.parseInt(((Map<?, ?>) o).get("arrivalTime").toString().replace("分钟", "")))).get();
        // The driver and vehicle ids go into a copy, so the shared params keep only the passenger
        // and order ids.
        Map<String, String> p = new HashMap<>(params);
        p.put("driverId", TestSupport.encry((String) offer.get("driverId")));
        p.put("vehicleId", TestSupport.encry((String) offer.get("vehicleId")));
        TestSupport.call("taxihailing.selectDriver", p, String.class);
        return orderId;
    }

    private static String text(MapRunningActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The driver marker's position is read reflectively from the private driverMarker field. It
     * returns null until the activity has created the marker.
     */
    private static LatLng car(MapRunningActivity activity) throws Exception {
        Field field = MapRunningActivity.class.getDeclaredField("driverMarker");
        field.setAccessible(true);
        Marker marker = (Marker) field.get(activity);
        return marker == null ? null : marker.getPosition();
    }

    @Test
    public void showsDriverMovesCarAndClosesWhenCancelled() throws Exception {
        String orderId = assign("13800000001", "113.7,34.77", params);
        Map<?, ?> init = (Map<?, ?>) TestSupport.call("taxihailing.waitingDriverInit", params, Map.class);
        // driverLoc is "lng,lat", so the LatLng below swaps the two parts.
        String[] loc = init.get("driverLoc").toString().split(",");
        MapRunningActivity activity = TestSupport.start(MapRunningActivity.class, "orderId", orderId);
        TestSupport.idleUntil(() -> car(activity) != null);
        assertEquals(init.get("driverName"), text(activity, R.id.act_running_name));
        assertEquals(init.get("vehicleNo"), text(activity, R.id.act_running_vehicle_no));
        LatLng start = new LatLng(Double.parseDouble(loc[1]), Double.parseDouble(loc[0]));
        // The test waits until the marker has left the driver's initial location, which shows that
        // position updates are applied.
        TestSupport.idleUntil(() -> !car(activity).equals(start));
        assertEquals("距您", text(activity, R.id.info_running_hint1));
        assertEquals("公里", text(activity, R.id.info_running_distance_unit));
        assertEquals("分钟", text(activity, R.id.info_running_time_lay2_time_unit));
        // Cancelling through the backend rather than the UI checks that the screen notices the
        // status change and finishes by itself.
        TestSupport.call("taxihailing.cancelOrder", params, Object.class);
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearDestinationShowsMetresAndSecondsAndClosesWhenPaid() throws Exception {
        // The destination lies close to the start point, which leads the screen to show the
        // near-destination units checked below.
        String orderId = assign("13800000001", "113.6655,34.7581", params);
        // Refreshing is repeated until the server reports status "2". The loop has no upper bound.
        while (!"2".equals(server.orderValue(orderId, "status"))) {
            TestSupport.call("taxihailing.waitingDriverRefresh", params, Map.class);
        }
        MapRunningActivity activity = TestSupport.start(MapRunningActivity.class, "orderId", orderId);
        TestSupport.idleUntil(() -> "去支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("终点", text(activity, R.id.info_running_hint1));
        assertEquals("米", text(activity, R.id.info_running_distance_unit));
        assertEquals("秒", text(activity, R.id.info_running_time_lay2_time_unit));
        assertFalse(activity.isFinishing());
        // The pay channel is added to the shared params before the payment call, and the screen is
        // then expected to finish and show "已结束".
        params.put("payChannel", TestSupport.encry("2"));
        TestSupport.call("ccbpaymentabout.ccbPayment", params, Map.class);
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals("已结束", ShadowToast.getTextOfLatestToast());
    }
}
