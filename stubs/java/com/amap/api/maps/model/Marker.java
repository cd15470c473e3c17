// Stand-in for the AMap 3D SDK's Marker: a point on the in-memory map, optionally pinned to a screen pixel.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    /** Set by setPositionByPixels: the marker then stays on that pixel while the map moves under it. */
    private Point pixels;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void setPosition(LatLng position) {
        options.position = position;
        pixels = null;
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    // Nothing taps the map here.
    public void setClickable(boolean clickable) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        map.showInfoWindow(this, false);
    }

    public void remove() {
        hideInfoWindow();
        map.removeOverlay(this);
    }

    public void destroy() {
        remove();
    }
}
