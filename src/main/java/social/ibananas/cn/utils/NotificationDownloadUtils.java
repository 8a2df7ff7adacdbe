/*
 * Drives one notification through the app-update download: show creates it with an indeterminate,
 * ongoing progress bar, and complete or error rewrite the same notification in place. manager,
 * builder and version are static and set only by show, so show must run before either of the
 * others.
 */
package social.ibananas.cn.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 新版本安装包下载的通知栏提示.
 * show 显示"正在下载", complete 提示完成并打开安装界面, error 提示失败.
 * 安装包保存在 SD卡/bananas/apktemp/版本号.apk (VersionUpdateView 的下载目录)
 */
public class NotificationDownloadUtils {

    /**
     * Every notify uses this id, so each call replaces the single update notification instead of
     * adding another.
     */
    private static final int NOTIFY_ID = 2;

    private static NotificationManager manager;
    private static Notification.Builder builder;
    /**
     * 正在下载的版本号, complete 用它找安装包
     */
    private static String version;

    public static void show(Context context, int icon, String version, String text) {
        NotificationDownloadUtils.version = version;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle("正在下载新版本 " + version)
                .setContentText(text)
                .setProgress(0, 0, true)
                .setOngoing(true);
        manager.notify(NOTIFY_ID, builder.getNotification());
    }

    /**
     * 下载完成: 通知改为"点击安装", 并直接打开安装界面
     */
    public static void complete(Context context) {
        File apk = new File(Environment.getExternalStorageDirectory(), "/bananas/apktemp/" + version + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context passed in may not be an Activity, and starting an Activity
        // from a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        builder.setContentTitle("新版本 " + version + " 下载完成")
                .setContentText("点击安装")
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(NOTIFY_ID, builder.getNotification());
        // Opens the installer right away and also leaves the notification in place, where it stays
        // tappable until auto-cancel dismisses it.
        context.startActivity(intent);
    }

    /**
     * 下载失败
     */
    public static void error() {
        builder.setContentTitle("新版本 " + version + " 下载失败")
                .setContentText("请稍后在设置中重新检查更新")
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.getNotification());
    }
}
