package social.ibananas.cn.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import social.ibananas.cn.R;

/**
 * 通知工具
 */
public class NotificationUtils {

    public static NotificationManager mNotificationManager;
    /**
     * Static fields keep the manager and notification from the most recent show call.
     */
    public static Notification notification;


    /**
     * 显示一个通知
     *
     * @param context
     * @param intent
     * @param contentTitle
     * @param contentText
     */
    public static void show(Context context, Intent intent, String contentTitle, String contentText) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        // Without a small icon the platform rejects the notification.
        notification.icon = R.mipmap.ic_launcher;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Request code 0: a matching pending intent is reused, with this intent's extras put in.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        notification.contentView.setTextViewText(R.id.titleTextView, contentTitle);
        notification.contentView.setTextViewText(R.id.contentTextView, contentText);
        // The fixed id 1 means each show replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }

}
