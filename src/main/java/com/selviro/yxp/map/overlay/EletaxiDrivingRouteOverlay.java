package com.selviro.yxp.map.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.selviro.yxp.R;

import java.util.List;

/**
 * Draws a planned drive path: start and end markers, one green line from start through every step's
 * points to the end and, when node icons are visible, a marker where each step begins.
 */
public class EletaxiDrivingRouteOverlay extends RouteOverlay {
    private final DrivePath drivePath;
    private final int color;
    private boolean nodeIconVisible = true;

    /**
     * @param throughPoints pass-by points; the callers pass null and the path already runs through them
     */
    public EletaxiDrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                                      LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context);
        mAMap = amap;
        drivePath = path;
        startPoint = AMapUtil.convertToLatLng(start);
        endPoint = AMapUtil.convertToLatLng(end);
        color = ContextCompat.getColor(context, R.color.vi_green);
    }

    public void setStartResource(int resId) {
        startResource = resId;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void addToMap() {
        addStartAndEndMarker();
        PolylineOptions line = new PolylineOptions().width(getRouteWidth()).color(color).add(startPoint);
        for (DriveStep step : drivePath.getSteps()) {
            if (nodeIconVisible) {
                stationMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(AMapUtil.convertToLatLng(step.getPolyline().get(0)))));
            }
            for (LatLonPoint point : step.getPolyline()) {
                line.add(AMapUtil.convertToLatLng(point));
            }
        }
        addPolyLine(line.add(endPoint));
    }
}
