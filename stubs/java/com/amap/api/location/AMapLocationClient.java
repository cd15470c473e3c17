// Stand-in for the AMap location SDK's AMapLocationClient: one fix from Android's LocationManager, its address from GeocodeSearch.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Reads the last known GPS, then network, location and posts one AMapLocation to the listener on
     * the main thread: error code 0 with a fix, 13 when there is none, 12 without location permission.
     */
    public void startLocation() {
        Location fix = null;
        int errorCode = 13;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            errorCode = 12;
        }
        final AMapLocation location = fix != null ? new AMapLocation(fix, 0)
                : new AMapLocation(new Location(LocationManager.GPS_PROVIDER), errorCode);
        if (fix != null && option.needAddress) {
            try {
                RegeocodeAddress address = new GeocodeSearch(context).getFromLocation(
                        new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 100, GeocodeSearch.AMAP));
                location.city = address.getCity();
                location.address = address.getFormatAddress();
            } catch (AMapException e) {
                location.errorCode = 8;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    /** A fix still on its way is dropped. */
    public void onDestroy() {
        listener = null;
    }
}
