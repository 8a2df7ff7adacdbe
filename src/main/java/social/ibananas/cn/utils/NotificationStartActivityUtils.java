package social.ibananas.cn.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import social.ibananas.cn.activity.MainActivity;

/**
 * 通知启动类
 */
public class NotificationStartActivityUtils extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the front task; it is empty when the app has no task
        // (e.g. after its process was killed), and then MainActivity opens.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = tasks.isEmpty() ? null : tasks.get(0);
        String className = info == null ? "" : info.topActivity.getClassName();    //类名
        BananasLoger.debug("LQQ", className);
        String packageName = info == null ? "" : info.topActivity.getPackageName();    //包名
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
