/*
 * Stand-in for the AMap location SDK (com.amap.api.location) in this project: not the real SDK.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
