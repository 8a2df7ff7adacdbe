/*
 * Stand-in for the AMap location SDK (com.amap.api.location) in this project: not the real SDK
 * (no GPS, network or AMap service is used).
 *
 * The location it reports comes from the system property "amap.location":
 *     -Damap.location=lat,lng,province,city,district,address
 *     e.g. 39.9087,116.3975,北京市,北京市,东城区,北京市东城区东长安街
 * (six comma-separated fields; the address is the rest of the string and may hold commas).
 * When the property is unset or empty the fix has error code 12 (ERROR_NO_LOCATION) and
 * no place.
 *
 * startLocation() delivers a fix to the listener on the main thread, as the real client does,
 * then again every interval (option setInterval, default 2000 ms) until stopLocation() or
 * onDestroy(), or only once when the option says setOnceLocation(true). The property is read
 * at every fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final String PROPERTY = "amap.location";
    public static final int ERROR_NO_LOCATION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(read());
            }
            if (started && !option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation read() {
        AMapLocation location = new AMapLocation();
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().length() == 0) {
            location.errorCode = ERROR_NO_LOCATION;
            return location;
        }
        String[] parts = value.split(",", 6);
        location.latitude = Double.parseDouble(parts[0].trim());
        location.longitude = Double.parseDouble(parts[1].trim());
        location.province = parts[2];
        location.city = parts[3];
        location.district = parts[4];
        location.address = parts[5];
        return location;
    }
}
