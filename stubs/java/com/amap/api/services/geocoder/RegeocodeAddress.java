// Stand-in for the AMap search SDK's RegeocodeAddress: what GeocodeSearch found around a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the fields GeocodeSearch fills; the SDK class also gives province, district and roads.
 */
public class RegeocodeAddress {
    String city;
    String adCode;
    String formatAddress;
    final List<PoiItem> pois = new ArrayList<>();
    final List<BusinessArea> businessAreas = new ArrayList<>();
    final List<Crossroad> crossroads = new ArrayList<>();

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<BusinessArea> getBusinessAreas() {
        return businessAreas;
    }

    public List<Crossroad> getCrossroads() {
        return crossroads;
    }
}
