package social.ibananas.cn.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import social.ibananas.cn.activity.MainActivity;

/**
 * 通知启动类
 */
public class NotificationStartActivityUtils extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the front task. get(0) assumes the list is not empty.
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        String shortClassName = info.topActivity.getClassName();    //类名
        BananasLoger.debug("LQQ", shortClassName);
        String packageName = info.topActivity.getPackageName();    //包名
        // This flag is needed because the activity is started from a receiver context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity opens only when another package is in front. Otherwise nothing is started.
        if (!packageName.equals("social.ibananas.cn")) {
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
        }
    }
}
