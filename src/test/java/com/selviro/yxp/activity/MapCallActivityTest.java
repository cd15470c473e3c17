/*
 * Tests the screen shown for a called order. An order is first placed straight through the backend
 * with the same parameters the map screen sends. The test then checks the screen's map state by
 * reading the map object's fields reflectively: the route polyline with its end points, the
 * markers, and the camera target and zoom. It also checks the zoom and locate buttons, and that
 * select-driver opens the driver list for the same order.
 */
package com.selviro.yxp.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;
import com.selviro.yxp.bean.CountPriceModel;
import com.selviro.yxp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.selviro.yxp.map.overlay.EletaxiDrivingRouteOverlay2Test.field;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapCallActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000001");
        MapActivityTest.locate(34.7541, 113.6655);
    }

    /** An order called as MapActivity calls it, from Zhengzhou station to Zhengzhou East. */
    static String order() throws Exception {
        // The keys and values are stored in pairs. Each value is encrypted with TestSupport.encry
        // before sending, as the backend expects.
        Map<String, String> params = new HashMap<>();
        String[] values = {"passengerId", SpUtil.getInstance().getString("passenger_id"), "distance", "10500",
                "estimatedTime", "1260", "address", "410103", "destAddress", "410104", "personNum", "1",
                "depCoordinate", "113.6589,34.7458", "destCoordinate", "113.7727,34.7572",
                "departure", "郑州市 郑州火车站", "destination", "郑州市 郑州东站", "preStartTime", "2030-01-01 08:00:00"};
        // The loop steps by two, so the array must hold an even number of entries.
        for (int i = 0; i < values.length; i += 2) params.put(values[i], TestSupport.encry(values[i + 1]));
        return ((CountPriceModel) TestSupport.call("taxihailing.callCar", params, CountPriceModel.class)).getOrderId();
    }

    /** Where the camera looks, "lat,lng@zoom". */
    private static String camera(AMap map) throws Exception {
        // The target and zoom are read through the reflective field helper, so the camera can be
        // checked without going through any map API.
        LatLng target = (LatLng) field(field(map, "camera"), "target");
        return target.latitude + "," + target.longitude + "@" + field(field(map, "camera"), "zoom");
    }

    @Test
    public void drawsRouteZoomsLocatesAndSelectsDriver() throws Exception {
        String orderId = order();
        MapCallActivity call = TestSupport.start(MapCallActivity.class, "orderId", orderId);
        AMap map = ((MapView) call.findViewById(R.id.map)).getMap();
        // The route arrives asynchronously, so the test waits until exactly one polyline has been
        // drawn.
        TestSupport.idleUntil(() -> ((List<?>) field(map, "polylines")).size() == 1);
        List<?> points = (List<?>) field(field(((List<?>) field(map, "polylines")).get(0), "options"), "points");
        LatLng start = (LatLng) points.get(0), end = (LatLng) points.get(points.size() - 1);
        // The order coordinates are "lng,lat", while LatLng is (lat, lng). So "113.6589,34.7458"
        // is expected as 34.7458,113.6589 at the route's first point.
        assertEquals("34.7458,113.6589 34.7572,113.7727",
                start.latitude + "," + start.longitude + " " + end.latitude + "," + end.longitude);
        // The two markers expected here are the route's start and end.
        assertEquals(2, ((List<?>) field(map, "markers")).size());

        float zoom = (Float) field(field(map, "camera"), "zoom");
        TestSupport.click(call.findViewById(R.id.map_in));
        // Zoom-in raises the zoom by exactly 1. The following zoom-out brings it back to the
        // original value, which the locate checks below rely on.
        assertEquals(zoom + 1, field(field(map, "camera"), "zoom"));
        TestSupport.click(call.findViewById(R.id.map_out));

        MapActivityTest.locate(34.78, 113.66);
        TestSupport.click(call.findViewById(R.id.map_loc));
        // Locate moves the camera to the new fix and leaves the zoom unchanged.
        assertEquals("34.78,113.66@" + zoom, camera(map));
        // With no last known fix, locate leaves the camera where it was.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        TestSupport.click(call.findViewById(R.id.map_loc));
        assertEquals("34.78,113.66@" + zoom, camera(map));

        TestSupport.click(call.findViewById(R.id.map_call_select_driver));
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(SelectDriverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
    }
}
