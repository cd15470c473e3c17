/*
 * Drives the main map screen end to end against the test backend, using a faked GPS fix. The tests
 * cover showing the located start and the nearby car count, booking an appointment time, picking
 * start and destination through PoiActivity, pricing the trip, calling a car, and unwinding with
 * back presses. Other cases cover a clock just before midnight, a failed price request, and how
 * the start field is named for different fixes. The static helper locate is also used by other
 * screen tests to set the fix.
 */
package com.selviro.yxp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000001");
        locate(34.7541, 113.6655);
    }

    /**
     * Sets the last known GPS location on Robolectric's shadow LocationManager, so any screen that
     * reads the last fix gets these coordinates.
     */
    static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens PoiActivity for the field and hands back what it returns for a picked place. */
    private static void pick(MapActivity map, int field, String type, String address) throws Exception {
        tap(map, field);
        // The next started intent is the PoiActivity request, and its "type" extra is "1" for the
        // start field and "2" for the destination. Feeding a RESULT_OK intent back with an
        // "address" JSON acts as if the user picked that place.
        Intent poi = shadowOf(map).getNextStartedActivity();
        assertEquals(type, poi.getStringExtra("type"));
        shadowOf(map).receiveResult(poi, Activity.RESULT_OK, new Intent().putExtra("address", address));
    }

    private static void tap(Activity activity, int id) throws Exception {
        TestSupport.click(activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fix comes 500 ms after opening, when the first camera's requests have ended. */
    private static void startShows(MapActivity map, String text) throws Exception {
        // The test first lets 500 ms of wall-clock time pass while idling, then advances the main
        // looper's clock by 500 ms so the delayed fix is delivered. It then waits until the start
        // field shows the expected text.
        long opened = System.currentTimeMillis();
        TestSupport.idleUntil(() -> System.currentTimeMillis() - opened >= 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.idleUntil(() -> text.equals(text(map, R.id.activity_map_start)));
    }

    @Test
    public void locatesPricesAppointmentAndCallsCar() throws Exception {
        // The nearby-driver count for the same point is asked from the backend, so the screen's
        // "附近 N 辆车" label can be compared with it.
        int cars = ((List<?>) TestSupport.call("taxihailing.neerByDriver",
                Collections.singletonMap("lnglat", TestSupport.encry("113.6655,34.7541")), List.class)).size();
        MapActivity map = TestSupport.start(MapActivity.class);
        startShows(map, "郑州市 二七纪念塔");
        TestSupport.idleUntil(() -> map.findViewById(R.id.info_vehicles) != null
                && ("附近 " + cars + " 辆车").equals(text(map, R.id.info_vehicles)));

        tap(map, R.id.activity_map_time_appointment);
        assertEquals(View.VISIBLE, map.findViewById(R.id.activity_map_time).getVisibility());
        tap(map, R.id.activity_map_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's content holds one root view. Its first child groups the pickers,
        // with the day picker first, and its second child is the button that confirms the choice.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker days = (NumberPicker) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        days.setValue(Arrays.asList(days.getDisplayedValues()).indexOf("明天")); // 明天, 0点, 0分
        TestSupport.click(root.getChildAt(1));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only the date, the hour and the minute are checked, because the seconds in the toast
        // depend on when the confirm button runs.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:00:";
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(time));

        pick(map, R.id.activity_map_start, "1", "{\"addr\":\"郑州火车站\",\"position\":\"113.6589,34.7458\",\"cityName\":\"郑州市\"}");
        pick(map, R.id.activity_map_dest, "2", "{\"addr\":\"郑州东站\",\"position\":\"113.7727,34.7572\",\"cityName\":\"郑州市\"}");
        assertEquals("郑州市 郑州火车站", text(map, R.id.activity_map_start));
        assertEquals("郑州市 郑州东站", text(map, R.id.activity_map_dest));
        TestSupport.idleUntil(() -> map.findViewById(R.id.activity_map_lay_price).getVisibility() == View.VISIBLE);
        // The coupon label is expected to read "2元" once the price panel shows for this start and
        // destination.
        assertEquals("2元", text(map, R.id.activity_map_coupon));

        tap(map, R.id.activity_map_call_car);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(SelectDriverActivity.class.getName(), next[0].getComponent().getClassName());
        String orderId = next[0].getStringExtra("orderId");
        // The price the screen displayed must equal the price the server stored with the order,
        // and the stored start time must carry the booked appointment.
        assertEquals(text(map, R.id.activity_map_price), TestSupport.server().orderValue(orderId, "price"));
        assertTrue(TestSupport.server().orderValue(orderId, "preStartTime").startsWith(time));

        // The first back press does not leave the screen. It hides the price panel, clears the
        // destination and locates again. Only the second back press finishes the activity.
        map.onBackPressed();
        assertFalse(map.isFinishing());
        assertEquals(View.GONE, map.findViewById(R.id.activity_map_lay_price).getVisibility());
        assertEquals("", text(map, R.id.activity_map_dest));
        startShows(map, "郑州市 二七纪念塔");
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void timeAfter2355StartsWithTomorrow() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // This is the offset, in minutes, that makes local time 23:57. For example, at 10:00 UTC
        // it is (1440 + 1437 − 600) % 1440 = 837, which gives GMT+13:57, and 10:00 plus 13:57 is
        // 23:57.
        int offset = (1440 + 23 * 60 + 57 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        // The default zone is process-wide, so it is restored in finally to keep later tests on
        // the original zone.
        try {
            MapActivity map = TestSupport.start(MapActivity.class);
            tap(map, R.id.activity_map_time_appointment);
            tap(map, R.id.activity_map_time);
            Dialog picker = ShadowDialog.getLatestDialog();
            // The test confirms the picker's default choice without changing it, and expects that
            // default to already be tomorrow at 00:00.
            TestSupport.click(((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1));
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String time = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:00:";
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedPriceKeepsPickedStart() throws Exception {
        MapActivity map = TestSupport.start(MapActivity.class);
        startShows(map, "郑州市 二七纪念塔");
        pick(map, R.id.activity_map_start, "1", "{\"addr\":\"郑州火车站\",\"position\":\"113.6589,34.7458\",\"cityName\":\"郑州市\"}");
        // With the server stopped, the price request for the new destination fails. The restart
        // sits in finally so that the following tests still have a backend.
        TestSupport.server().stop();
        try {
            pick(map, R.id.activity_map_dest, "2", "{\"addr\":\"郑州东站\",\"position\":\"113.7727,34.7572\",\"cityName\":\"郑州市\"}");
            // The test waits for the loading dialog to close, which marks the end of the failed
            // request.
            TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.server().restart();
        }
        // Idling the looper runs any callbacks left from the failure before the start field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("郑州市 郑州火车站", text(map, R.id.activity_map_start));
    }

    @Test
    public void startFieldNamesCrossroadAreaOrAddressAndNowDropsTime() throws Exception {
        MapActivity map = TestSupport.start(MapActivity.class);
        startShows(map, "郑州市 二七纪念塔");
        // Each row holds a latitude, a longitude, and the text expected for that fix. The three
        // fixes are expected to be named by a crossroad, by an area, and by a full street address.
        String[][] places = {{"34.75585", "113.66635", "郑州市 人民路二七路交叉口东北角"},
                {"34.7552", "113.6648", "郑州市 二七商圈"}, {"34.70", "113.60", "郑州市二七区二马路与敦睦路交叉口"}};
        for (String[] place : places) {
            locate(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            tap(map, R.id.activity_map_locate);
            TestSupport.idleUntil(() -> place[2].equals(text(map, R.id.activity_map_start)));
        }
        tap(map, R.id.activity_map_time_appointment);
        // Choosing "now" hides the time field. Calling a car with no destination picked must not
        // start another activity.
        tap(map, R.id.activity_map_time_now);
        assertEquals(View.GONE, map.findViewById(R.id.activity_map_time).getVisibility());
        tap(map, R.id.activity_map_call_car);
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}
