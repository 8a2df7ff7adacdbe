/*
 * Exposes the device and subscriber identifiers by passing straight through to DeviceUtils.
 */
package social.ibananas.cn.utils;

import android.content.Context;

import social.ibananas.cn.utils.phone.DeviceUtils;

/**
 * 手机串号
 */
public class PhoneIMEI {

    public static String getPhoneIMEI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    public static String getPhoneIMSI(Context context) {
        return DeviceUtils.getIMSI(context);
    }
}
