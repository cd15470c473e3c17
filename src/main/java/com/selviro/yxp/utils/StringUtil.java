/*
 * Static string helpers for requests and the map, with no state of their own. The coordinate
 * parsers take "lng,lat" text and swap the two parts, because both map position types take
 * latitude first.
 */
package com.selviro.yxp.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String toUtf8(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * "lng,lat", e.g. "113.62,34.75", to a map position.
     */
    public static LatLng parseToPosition(String lngLat) {
        String[] parts = lngLat.split(",");
        // Example: "113.62,34.75" splits into ["113.62","34.75"], giving latitude 34.75 and
        // longitude 113.62. Text without a comma throws ArrayIndexOutOfBoundsException, and a
        // non-number throws NumberFormatException.
        return new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
    }

    public static LatLonPoint parseToPositionPoint(String lngLat) {
        String[] parts = lngLat.split(",");
        return new LatLonPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
    }
}
