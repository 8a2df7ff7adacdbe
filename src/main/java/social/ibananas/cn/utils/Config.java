/*
 * Shared static constants: file suffixes, external-storage folder paths, free-space thresholds,
 * network-type codes, on/off and login-state strings, and the one-byte key that Encryption reads.
 */
package social.ibananas.cn.utils;

import android.os.Environment;

/**
 * @Description 常用的静态变量
 */
public class Config {
    public static final String FILE_CACHE_SUFFIX = ".ndl";
    public static final String SELF_UPDATE_FILE_SUFFIX = ".apk";
    public static final int UMENG_MAX_VALUE = 999;

    public static final Integer[] EXPRESSION_BITMAPS = new Integer[0];
    public static final String[] EXPRESSION_BITMAPS_NAMES = new String[0];

    public enum BITRATE_CONFIG {
        LOW, STANDARD, HIGH
    }

    // 用于显示表情时的格式化字符串
    public static final String EXPRESSION_FORMAT = "(!@#$%^*)";

    /**
     * Resolved once when the class loads; each sub-path ends in "/" so a file name can be appended
     * directly.
     */
    public static final String EXT_PATH = Environment.getExternalStorageDirectory() + "/xczs";
    public static final String EXT_FILE_CACHE_PATH = EXT_PATH + "/cache/";
    public static final String EXT_UPDATE_FILE_PATH = EXT_PATH + "/update/";
    public static final String EXT_DOWNLOAD_PATH = EXT_PATH + "/book/";

    /**
     * These are byte counts: 100 * 1024 * 1024 = 104857600 and 200 * 1024 * 1024 = 209715200, and
     * both products fit in an int before widening to long.
     */
    public static final long SPACE_NEEDED_FOR_CACHED_PLAY = 100 * 1024 * 1024;
    public static final long SPACE_NEEDED_FOR_DOWNLOAD = 200 * 1024 * 1024;

    /**
     * XOR operand read by Encryption; because it is not final, an assignment anywhere changes what
     * Encryption uses.
     */
    public static byte CRYPTO_KEY = 0x7a;

    public static String WAP_ENCRYPT_KEY_SRC = "YOUR_WAP_ENCRYPT_KEY_SRC";
    public static String USERPWD_FORMAL_SRC = "YOUR_USERPWD_FORMAL_SRC";
    // wifi联网
    public static final int WIFI = 0x01;
    // cmwap联网
    public static final int CMWAP = 0x02;
    // cmnet联网
    public static final int CMNET = 0x03;

    // 有网无网
    public static final String UMENG_VALUE_OFF = "off";
    public static final String UMENG_VALUE_ON = "on";

    public static final String UMENG_VALUE_NOLOGIN = "noLogin";
    public static final String UMENG_VALUE_HASLOGIN = "hasLogin";
    public static final String UMENG_VALUE_UNKNOWN = "unknown";

}
