// Stand-in for the AMap search SDK's RouteSearch: a straight-line drive path from start to end, timed at a plain city speed.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final float METRES_PER_SECOND = 30 / 3.6f;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) throws AMapException {
        return drive(query);
    }

    /** Computes at once; the result reaches the listener on the main thread. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final DriveRouteResult result = drive(query);
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    /** One step from start to end; mode, pass-by points and avoid areas do not change a straight line. */
    private static DriveRouteResult drive(DriveRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        float metres = Places.metres(from, to);
        DrivePath path = new DrivePath(metres, Math.round(metres / METRES_PER_SECOND),
                Collections.singletonList(new DriveStep(Arrays.asList(from, to))));
        return new DriveRouteResult(from, to, Collections.singletonList(path));
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }
}
