// Stand-in for the AMap search SDK's AMapException: declared by the sync searches; its success code goes with async results.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
