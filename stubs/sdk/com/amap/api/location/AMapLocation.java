/*
 * Stand-in for the AMap location SDK (com.amap.api.location) in this project: not the real SDK.
 * One location fix, made by AMapLocationClient from the "amap.location" system property
 * (format described there); error code 0 means a fix, anything else means none.
 */
package com.amap.api.location;

public class AMapLocation {

    int errorCode;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String address;

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
