// Stand-in for the AMap 3D SDK's CameraUpdate: a change of camera that AMap applies.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(AMap map, CameraPosition now);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
