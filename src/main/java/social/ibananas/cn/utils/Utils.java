/*
 * Holds small static helpers: a blocking image download, and a WebView check on whether a link
 * should leave for the browser.
 */
package social.ibananas.cn.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 十六进制字符 (Encryption 用)
     */
    public static final String HEX = "0123456789ABCDEF";

    /**
     * 同步下载一张图片, 失败返回 null (需在子线程调用)
     */
    public static Bitmap downloadPicture(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            // decodeStream yields null for data it cannot decode, so a null result can also mean a
            // non-image response, not only a network error.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 别的站点的链接交给浏览器打开 (返回 true), 它的页面拿不到 WebView 的 jsObj; 与当前页同一站点的链接返回 false
     */
    public static boolean openOutside(WebView view, String url) {
        // Compares only hosts. If the WebView has no page yet, getUrl is null and String.valueOf
        // turns it into "null", whose parsed host is null, so any link with a host goes to the
        // browser.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
