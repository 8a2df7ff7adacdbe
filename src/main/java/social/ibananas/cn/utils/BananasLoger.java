/*
 * Thin wrappers over Android Log: debug writes at debug level under the fixed tag or a given tag,
 * and state writes at verbose level.
 */
package social.ibananas.cn.utils;

import android.util.Log;

/**
 * 日志
 */
public class BananasLoger {

    private static final String TAG = "bananas";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** 生命周期状态 */
    public static void state(String tag, String msg) {
        Log.v(tag, msg);
    }
}
