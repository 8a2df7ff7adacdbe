/*
 * Reads device identifiers and checks the active network type. Both identifier getters return an
 * empty string rather than null when nothing is available.
 */
package social.ibananas.cn.utils.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtils {

    /** 设备号；系统不给时用ANDROID_ID */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Android 10 以后普通应用拿不到
        }
        if (id == null) {
            // Also reached when getDeviceId returns null without throwing.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** IMSI */
    public static String getIMSI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            // Android 10 以后普通应用拿不到
        }
        return id == null ? "" : id;
    }

    public static boolean isWifi(Context context) {
        return isType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMOBILE(Context context) {
        return isType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isType(Context context, int type) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network or it is not connected, so isWifi and isMOBILE can
        // both be false.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
