/*
 * Converts dp to pixels with the display density, and reads the current display width in pixels.
 */
package social.ibananas.cn.utils.string;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 15dp at density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
