/*
 * One static helper, used by EletaxiDrivingRouteOverlay for its start, end and step points.
 */
package com.selviro.yxp.map.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Converts search coordinates to map coordinates.
 */
public class AMapUtil {
    public static LatLng convertToLatLng(LatLonPoint point) {
        // Both types take latitude first, so the values pass through in the same order.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
