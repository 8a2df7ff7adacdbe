/*
 * Restores the signed-in user's state from saved preferences into static fields when the process
 * starts, so any screen can read it without loading it again. It also sets up the shared image
 * loader and a default display option that caches in memory and on disk. Fields that are not
 * restored here, such as mShareAPI, stay null until a screen assigns them.
 */
package social.ibananas.cn;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.UMShareAPI;

import social.ibananas.cn.utils.sp.SavePreference;

/**
 * 全局状态：启动时从本地保存的值恢复，并初始化图片加载
 */
public class BaseApplication extends Application {

    /** 激活前为0 */
    public static int userid;
    /** 1 已登录，-1 已退出 */
    public static int islogin;
    /** 1 被封号24小时 */
    public static int isReport;
    /** 0 男，1 女，-1 未知 */
    public static int sex;
    public static int level;
    public static String userHead;
    /** 第三方账号 */
    public static String account;
    /** 右滑返回的提示是否已出现过 */
    public static boolean isFirst_RightHint;
    public static UMShareAPI mShareAPI;
    public static DisplayImageOptions imageOptionsDefault;

    @Override
    public void onCreate() {
        super.onCreate();
        // Math.max clamps a negative stored id to 0, so a stored -1 becomes 0, the
        // not-yet-activated value.
        userid = Math.max(SavePreference.getInt(this, "userid"), 0);
        islogin = SavePreference.getInt(this, "islogin");
        sex = SavePreference.getInt(this, "sex");
        level = SavePreference.getInt(this, "level");
        userHead = SavePreference.getStr(this, "userhead");
        account = SavePreference.getStr(this, "account");
        isFirst_RightHint = SavePreference.getBoolean(this, "isFirst_RightHint");
        // Not restored from preferences: each launch starts with the 24-hour ban flag cleared.
        isReport = 0;

        // The loader must be initialised before any image is displayed, so it is done here before
        // any screen runs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        imageOptionsDefault = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
