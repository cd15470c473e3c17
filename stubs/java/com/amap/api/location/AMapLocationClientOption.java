// Stand-in for the AMap location SDK's AMapLocationClientOption: the client's settings (the stand-in always locates once).
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    // Mode, once and interval choose how a device locates; the stand-in reads one last known fix.
    public void setLocationMode(AMapLocationMode locationMode) {
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setInterval(long interval) {
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
