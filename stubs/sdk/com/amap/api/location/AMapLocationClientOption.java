/*
 * Stand-in for the AMap location SDK (com.amap.api.location) in this project: not the real SDK.
 * Of the options only onceLocation and interval change what the stand-in client does.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean onceLocation;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
