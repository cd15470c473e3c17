// Stand-in for the AMap 3D SDK's BitmapDescriptor: the source of a marker or line image (bitmap, resource id or asset name).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
