/*
 * Loads network images into ImageViews through the shared Universal Image Loader instance with the
 * application's default display options. It can use the loader's own sizing or decode for a given
 * target size.
 */
package social.ibananas.cn.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import social.ibananas.cn.BaseApplication;

/**
 * 网络图片加载 (Universal Image Loader, 默认配置在 BaseApplication)
 */
public class PicLoadingUtils {

    public static void initImageLoader(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, BaseApplication.imageOptionsDefault);
    }

    /**
     * 按 width x height 解码后显示 (同样用 UIL)
     */
    public static void initPicasso(Context context, String url, int width, int height, ImageView imageView) {
        // Wrapping the view in ImageViewAware lets an explicit ImageSize be passed; the two nulls
        // mean no loading listener and no progress listener.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), BaseApplication.imageOptionsDefault,
                new ImageSize(width, height), null, null);
    }
}
