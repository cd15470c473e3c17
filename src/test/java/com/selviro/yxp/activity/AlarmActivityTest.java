/*
 * Robolectric tests of the alarm screen. With a location fix and a real order, it shows the
 * vehicle text from the extra and the resolved address. Confirming opens the dialer on 110 and
 * sends a help record, which is read back from the server's private "helps" list. Without a fix,
 * the place stays unknown and back closes the screen.
 */
package com.selviro.yxp.activity;

import android.content.Intent;
import android.widget.TextView;

import com.selviro.yxp.R;
import com.selviro.yxp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.selviro.yxp.map.overlay.EletaxiDrivingRouteOverlay2Test.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private static String text(AlarmActivity alarm, int id) {
        return ((TextView) alarm.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLocationThenRecordsHelpAndDials110() throws Exception {
        TestSupport.login("13800000001");
        // The fix at these coordinates is expected to show the address checked below.
        MapActivityTest.locate(34.7541, 113.6655);
        String orderId = MapCallActivityTest.order();
        AlarmActivity alarm = TestSupport.start(AlarmActivity.class, "orderId", orderId, "vehicleInfo", "豫A·T1234 白色 比亚迪");
        assertEquals("豫A·T1234 白色 比亚迪", text(alarm, R.id.act_alarm_info));
        TestSupport.idleUntil(() -> "郑州市二七区二七广场".equals(text(alarm, R.id.act_alarm_loc)));

        TestSupport.click(alarm.findViewById(R.id.act_alarm_ok));
        Intent dial = shadowOf(alarm).getNextStartedActivity();
        // Both parts are compared in one assertion; ACTION_DIAL opens the dialer with the number
        // and does not place the call.
        assertEquals(Intent.ACTION_DIAL + " tel:110", dial.getAction() + " " + dial.getData());
        TestSupport.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<?> helps = (List<?>) field(TestSupport.server(), "helps");
        // The newest record is the one this test sent; type "1" and the shown address are expected
        // in it.
        Map<?, ?> help = (Map<?, ?>) helps.get(helps.size() - 1);
        assertEquals(Arrays.asList("1", "郑州市二七区二七广场", orderId),
                Arrays.asList(help.get("type"), help.get("addressDetail"), help.get("orderId")));
    }

    @Test
    public void withoutFixKeepsUnknownPlaceAndBackCloses() throws Exception {
        TestSupport.login("13800000001");
        // No location fix is set and no vehicle extra is given.
        AlarmActivity alarm = TestSupport.start(AlarmActivity.class, "orderId", "1");
        TestSupport.click(alarm.findViewById(R.id.act_alarm_back));
        assertEquals("位置未知", text(alarm, R.id.act_alarm_loc));
        assertTrue(alarm.isFinishing());
    }
}
