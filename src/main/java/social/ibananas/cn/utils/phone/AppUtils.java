/*
 * App-level helpers for the status bar height and for the list of pictures chosen for a post.
 */
package social.ibananas.cn.utils.phone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关
 */
public class AppUtils {

    /** 状态栏高度 */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is absent, so the height falls back to
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 发帖时已选的图片路径（新帖为空） */
    public static List<String> getListPicPath(Context context) {
        return new ArrayList<String>();
    }
}
