// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding over the stand-in table of places (see Places).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        return regeocode(query);
    }

    /** Computes at once; the result reaches the listener on the main thread. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(regeocode(query));
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    /**
     * City, adcode and formatted address come from the nearest place; places within the radius,
     * nearest first, give the POIs, business areas and crossroads.
     */
    private static RegeocodeAddress regeocode(RegeocodeQuery query) {
        final LatLonPoint p = query.point;
        List<String[]> rows = new ArrayList<>(Places.rows());
        rows.sort((a, b) -> Float.compare(Places.metres(p, Places.point(a)), Places.metres(p, Places.point(b))));
        RegeocodeAddress address = new RegeocodeAddress();
        for (String[] row : rows) {
            LatLonPoint at = Places.point(row);
            float metres = Places.metres(p, at);
            if (address.city == null && row[0].equals("poi")) {
                address.city = row[3];
                address.adCode = row[4];
                address.formatAddress = row[3] + row[2];
            }
            if (metres > query.radius) {
                continue;
            }
            if (row[0].equals("poi")) {
                address.pois.add(new PoiItem(row[1], row[2], row[3], row[4], at, Math.round(metres)));
            } else if (row[0].equals("area")) {
                address.businessAreas.add(new BusinessArea(row[1]));
            } else {
                // The corner of the crossroad the point lies on, e.g. 东北.
                String corner = (p.getLongitude() >= at.getLongitude() ? "东" : "西")
                        + (p.getLatitude() >= at.getLatitude() ? "北" : "南");
                address.crossroads.add(new Crossroad(metres, row[1], row[2], corner));
            }
        }
        return address;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
