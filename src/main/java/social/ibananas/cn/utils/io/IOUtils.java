/*
 * Turns face markers in text into inline images. The pattern finds each #[face/name.png]# marker,
 * and faceSpan loads that asset, scales it to a square and wraps it in an ImageSpan laid over the
 * marker's characters. The marker text itself stays in the string, so copying or sending the text
 * keeps the markers.
 */
package social.ibananas.cn.utils.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 表情工具: 文本中的表情写作 #[face/xxx.png]#, 图片取自 assets/face/xxx.png
 */
public class IOUtils {

    /**
     * Group 1 is the asset path: in "hi #[face/a.png]#" it captures face/a.png, and the match
     * covers characters 3 to 17.
     */
    private static final Pattern FACE = Pattern.compile("#\\[(face/[^\\]]+?\\.png)\\]#");

    /**
     * 生成一个表情: 文本为 #[face/png]#, 显示为 size dp 大小的图片
     *
     * @param png assets/face 下的文件名, 如 aliwx_s001.png
     */
    public static CharSequence getFace(Context context, String png, int size) {
        String tag = "#[face/" + png + "]#";
        SpannableStringBuilder sb = new SpannableStringBuilder(tag);
        ImageSpan span = faceSpan(context, "face/" + png, size);
        if (span != null) {
            // Exclusive flags keep text typed right before or after the face from joining the
            // span.
            sb.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 把文本中的表情标记替换为图片
     */
    public static SpannableStringBuilder handler(Context context, String text, int size) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        Matcher m = FACE.matcher(text);
        while (m.find()) {
            ImageSpan span = faceSpan(context, m.group(1), size);
            if (span != null) {
                sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * 读取 assets 中的表情图片, 缩放到 size dp; 读不到时返回 null (保留原文本)
     */
    private static ImageSpan faceSpan(Context context, String assetPath, int size) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            int px = DensityUtils.dp2px(size, context);
            // The bitmap is scaled to an equal width and height, so non-square images are
            // stretched.
            return new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, px, px, true));
        } catch (IOException e) {
            return null;
        }
    }
}
