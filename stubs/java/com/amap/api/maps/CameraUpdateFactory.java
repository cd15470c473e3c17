// Stand-in for the AMap 3D SDK's CameraUpdateFactory: zoom steps, a new target, or a fit to bounds.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((map, now) -> new CameraPosition(now.target, now.zoom + amount));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((map, now) -> new CameraPosition(target, now.zoom));
    }

    /** The highest zoom that shows the bounds inside the view less the padding, centred in what is left. */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right,
                                                   final int top, final int bottom) {
        return new CameraUpdate((map, now) -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            int width = Math.max(1, map.view.getWidth() - left - right);
            int height = Math.max(1, map.view.getHeight() - top - bottom);
            double scale = Math.min(width / Math.max(east - west, 1e-12), height / Math.max(south - north, 1e-12));
            float zoom = (float) Math.max(3, Math.min(20, Math.log(scale / 256) / Math.log(2)));
            scale = 256 * Math.pow(2, zoom);
            Point anchor = map.pointToCenter();
            double x = (west + east) / 2 + (anchor.x - left - width / 2.0) / scale;
            double y = (north + south) / 2 + (anchor.y - top - height / 2.0) / scale;
            return new CameraPosition(new LatLng(Projection.latitude(y), Projection.longitude(x)), zoom);
        });
    }
}
