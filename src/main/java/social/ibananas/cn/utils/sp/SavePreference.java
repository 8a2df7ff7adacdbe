/*
 * Stores and reads typed key-value pairs in one private SharedPreferences file named "bananas",
 * which every method here shares. Each save opens its own editor and commits that single key
 * synchronously. Each getter returns a fixed default when the key is missing.
 */
package social.ibananas.cn.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值（一个SharedPreferences文件）
 */
public class SavePreference {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("bananas", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        // commit() writes to disk before returning, so a get straight after this sees the value.
        // Its boolean result is not checked.
        sp(context).edit().putString(key, value).commit();
    }

    public static void save(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static void save(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void save(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static String getStr(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        // A missing key returns -1, so a stored -1 looks the same as no value. Reading a key saved
        // under another type throws ClassCastException.
        return sp(context).getInt(key, -1);
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }
}
