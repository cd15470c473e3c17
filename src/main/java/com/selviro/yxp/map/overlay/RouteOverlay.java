/*
 * Subclasses set mAMap, startPoint and endPoint before drawing. addStartAndEndMarker and
 * addPolyLine record what they add in fields and lists, and subclasses add their own markers to
 * stationMarkers, so removeFromMap can take all of them off. Because the lists are cleared
 * afterwards, the overlay can be drawn again.
 */
package com.selviro.yxp.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.selviro.yxp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: start and end markers, station markers and the route's lines on an
 * AMap, which removeFromMap takes off again.
 */
public class RouteOverlay {
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    /**
     * The start icon unless a subclass changes it, as setStartResource does, before the markers
     * are added.
     */
    protected int startResource = R.drawable.car_up;
    protected final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Polyline> allPolyLines = new ArrayList<>();

    public RouteOverlay(Context context) {
    }

    /**
     * Line width in pixels; subclasses read it through this method, so an override changes every
     * route line.
     */
    public float getRouteWidth() {
        return 18f;
    }

    /**
     * Override point for the end icon; the start icon comes from startResource instead.
     */
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.car_down);
    }

    protected void addStartAndEndMarker() {
        // Needs mAMap, startPoint and endPoint already set; the titles show in each marker's info
        // window.
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(startResource)).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor()).title("终点"));
    }

    protected void addPolyLine(PolylineOptions options) {
        // A null options object adds nothing and is not recorded.
        if (options != null) {
            allPolyLines.add(mAMap.addPolyline(options));
        }
    }

    /**
     * Moves the camera so that start and end both show.
     */
    public void zoomToSpan() {
        LatLngBounds bounds = LatLngBounds.builder().include(startPoint).include(endPoint).build();
        // Only start and end go into the bounds, with 50 px of padding on each side; route points
        // outside their box are not taken into account.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 50, 50, 50, 50));
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        // Emptying the lists after removal means a second call does nothing to station markers or
        // lines, and a redraw starts from empty lists.
        stationMarkers.clear();
        allPolyLines.clear();
    }
}
