// Stand-in for the AMap 3D SDK's Projection: Web Mercator pixels around the camera target at the current zoom.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng position) {
        double scale = scale();
        Point anchor = map.pointToCenter();
        LatLng target = map.camera.target;
        return new Point((int) Math.round(anchor.x + (x(position.longitude) - x(target.longitude)) * scale),
                (int) Math.round(anchor.y + (y(position.latitude) - y(target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        Point anchor = map.pointToCenter();
        LatLng target = map.camera.target;
        return new LatLng(latitude(y(target.latitude) + (point.y - anchor.y) / scale),
                longitude(x(target.longitude) + (point.x - anchor.x) / scale));
    }

    /** Pixels across the whole world: 256 at zoom 0, doubling with each level. */
    private double scale() {
        return 256 * Math.pow(2, map.camera.zoom);
    }

    // World coordinates in [0, 1]: x grows eastwards, y southwards.
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return (x - 0.5) * 360;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
