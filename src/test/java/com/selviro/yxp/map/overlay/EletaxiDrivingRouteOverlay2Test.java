/*
 * Checks what EletaxiDrivingRouteOverlay2 adds to an AMap when given driving steps, a start, an
 * end and a waypoint. The steps come from RouteSearch for the legs A to B, B to C and C to D. The
 * map keeps markers and polylines in private fields, so the test reads them through reflection. It
 * asserts two markers (the end and the waypoint), a polyline of points, and a texture index that
 * draws the early segments gray and the rest green.
 */
package com.selviro.yxp.map.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.selviro.yxp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EletaxiDrivingRouteOverlay2Test {
    /**
     * Four coordinates chained into three legs. A is the start, D the end and B the waypoint
     * passed to the overlay.
     */
    private static final LatLonPoint A = new LatLonPoint(34.7458, 113.6589), B = new LatLonPoint(34.7541, 113.6655),
            C = new LatLonPoint(34.7653, 113.6788), D = new LatLonPoint(34.7572, 113.7727);
    /**
     * A map built on a MapView with no attributes, used only to hold what the overlay adds to it.
     */
    private final AMap map = new MapView(RuntimeEnvironment.getApplication(), null).getMap();

    /** What the in-memory map keeps, which it has no way to show. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String at(Object latLng) {
        // Formats a LatLng as "lat,lng" so positions compare as plain strings.
        return ((LatLng) latLng).latitude + "," + ((LatLng) latLng).longitude;
    }

    private List<Object> marker(int i) throws Exception {
        Object options = field(((List<?>) field(map, "markers")).get(i), "options");
        // The icon is compared through its source, which holds the drawable resource id.
        return Arrays.asList(field(options, "title"), at(field(options, "position")), field(field(options, "icon"), "source"));
    }

    @Test
    public void drawsEndAndDepartureMarkersAndGrayThenGreenLine() throws Exception {
        List<DriveStep> steps = new ArrayList<>();
        // Each leg is routed on its own, and the steps are concatenated in order into one list for
        // the overlay.
        for (LatLonPoint[] leg : new LatLonPoint[][]{{A, B}, {B, C}, {C, D}}) {
            steps.addAll(new RouteSearch(RuntimeEnvironment.getApplication()).calculateDriveRoute(new RouteSearch.DriveRouteQuery(
                    new RouteSearch.FromAndTo(leg[0], leg[1]), 0, null, null, "")).getPaths().get(0).getSteps());
        }
        new EletaxiDrivingRouteOverlay2(RuntimeEnvironment.getApplication(), map, 2, steps, A, D, B).addToMap();
        // Only the end and the waypoint get markers, and no marker is placed at the start.
        assertEquals(2, ((List<?>) field(map, "markers")).size());
        assertEquals(Arrays.asList("终点", "34.7572,113.7727", R.drawable.car_down), marker(0));
        assertEquals(Arrays.asList("途经点", "34.7541,113.6655", R.drawable.car_up), marker(1));
        Object line = field(((List<?>) field(map, "polylines")).get(0), "options");
        List<Object> drawn = new ArrayList<>();
        // Texture sources come first in the list, then the polyline's points in drawing order.
        for (Object texture : (List<?>) field(line, "customTextureList")) drawn.add(field(texture, "source"));
        for (Object point : (List<?>) field(line, "points")) drawn.add(at(point));
        // Start, the first step's first point, each step's later points, end.
        assertEquals(Arrays.asList("icon_road_gray_arrow.png", "icon_road_green_arrow.png", "34.7458,113.6589",
                "34.7458,113.6589", "34.7541,113.6655", "34.7653,113.6788", "34.7572,113.7727", "34.7572,113.7727"), drawn);
        // One index a segment: to the first step, steps 0 and 1 gray, step 2 and on to the end green.
        assertEquals(Arrays.asList(0, 0, 0, 1, 1), field(line, "customTextureIndex"));
        // The polyline is drawn with textures rather than a plain colour.
        assertEquals(true, field(line, "useTexture"));
    }
}
