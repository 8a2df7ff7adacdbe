/*
 * Appends query parameters to a URL, optionally followed by the app's version name.
 */
package social.ibananas.cn.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * 拼接GET请求的参数
 */
public class PathParameterUtils {

    /**
     * @param common 是否同时加上公共参数（见addParameter）
     */
    public static String parameter(Context context, String url, Map<String, Object> map, boolean common) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return common ? addParameter(context, sb.toString()) : sb.toString();
    }

    /** 公共参数：客户端版本 */
    public static String addParameter(Context context, String url) {
        String version = "";
        try {
            // If the package lookup fails, the parameter is still added, as Version= with an empty
            // value.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BananasLoger.debug(e.toString());
        }
        return url + (url.contains("?") ? "&" : "?") + "Version=" + version;
    }
}
