package social.ibananas.cn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
