/*
 * Reduces a photo in two steps: decode reads it with a power-of-two sample size, then save scales
 * it to the wanted size, writes it as quality-80 JPEG and reports the path and final dimensions.
 * Output names come from BananaMD5Utils.md5 of the source path, so compressing the same source
 * again overwrites the earlier file.
 */
package social.ibananas.cn.utils.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import social.ibananas.cn.utils.secarity.BananaMD5Utils;

/**
 * 图片压缩工具: 压缩后的图片存到 SD卡/bananas/temp (上传完成后由调用方删除)
 * 返回的 map: "file" 文件路径, "imgWidth"/"imgHeight" 压缩后的宽高; 图片读不出时返回 null
 */
public class ImageUtils {

    /**
     * 大图的最长边
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 压缩大图 (最长边不超过 1280)
     */
    public static Map<String, Object> savePhotoToSDCard(String path, Context context) {
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        // Example: a 4000x3000 photo decodes at sample 2 as 2000x1500, and scale 1280/2000 = 0.64
        // gives 1280x960.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return save(bitmap, scale, BananaMD5Utils.md5(path) + ".jpg");
    }

    /**
     * 生成宽为 size 的小图 (原图更窄时不放大)
     */
    public static Map<String, Object> getSmallImage(Context context, String path, int size) {
        Bitmap bitmap = decode(path, size);
        if (bitmap == null) {
            return null;
        }
        // With size 200, the same photo decodes at sample 8 as 500x375, and scale 0.4 gives
        // 200x150.
        float scale = Math.min(1f, (float) size / bitmap.getWidth());
        return save(bitmap, scale, BananaMD5Utils.md5(path) + "_" + size + ".jpg");
    }

    /**
     * 按 2 的幂采样读取, 读出的图片短边不小于 side
     */
    private static Bitmap decode(String path, int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight. For an unreadable file they are -1, so the
        // loop below stops at once and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles only while the next sample keeps the short side at least side, so the decoded
        // image never drops below the target.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= side) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Map<String, Object> save(Bitmap bitmap, float scale, String name) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/bananas/temp");
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("file", file.getAbsolutePath());
        map.put("imgWidth", width);
        map.put("imgHeight", height);
        return map;
    }
}
