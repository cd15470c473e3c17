// Stand-in for the AMap search SDK's PoiItem: one place of the stand-in table (see Places).
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final String cityName;
    private final String adCode;
    private final LatLonPoint point;
    private final int distance;

    public PoiItem(String title, String snippet, String cityName, String adCode, LatLonPoint point, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.adCode = adCode;
        this.point = point;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdCode() {
        return adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** Metres from the reverse-geocoded point; -1 when the item comes from a keyword search. */
    public int getDistance() {
        return distance;
    }
}
