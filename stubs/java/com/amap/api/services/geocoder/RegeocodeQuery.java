// Stand-in for the AMap search SDK's RegeocodeQuery: the point and radius (metres) to reverse geocode.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** latLonType is GeocodeSearch.AMAP, the only coordinate type the callers use, so it needs no conversion. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
