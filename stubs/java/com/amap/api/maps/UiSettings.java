// Stand-in for the AMap 3D SDK's UiSettings: the map's own controls, which nothing draws here, so the settings are taken and left.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
