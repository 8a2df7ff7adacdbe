/*
 * Keeps one shared instance that schedules a single wake-up broadcast carrying ACTION.
 * addAlarmManager sets it for an absolute wall-clock time after cancelling any earlier one, and
 * delete cancels it. Both use the context from the latest getInstace call, so that call has to
 * come first.
 */
package social.ibananas.cn.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ExitAlarmManager {

    public static AlarmManager alarm;
    public static String ACTION = "xg.bananas.utils.ExitReceiver";
    public static ExitAlarmManager exitAlarmManager;
    static Context mContext;

    public static ExitAlarmManager getInstace(Context context) {
        // The stored context is replaced on every call, even when the instance already exists.
        mContext = context;
        if (exitAlarmManager == null)
            exitAlarmManager = new ExitAlarmManager();

        return exitAlarmManager;
    }

    public void addAlarmManager(long time) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // The same action and request code 0 give a PendingIntent that matches any earlier one, so
        // cancel reaches the pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0,
                intent, 0);

        // alarm stays null until the first add, so neither that first call nor a delete made
        // before any add cancels anything.
        if (alarm != null)
            alarm.cancel(sender);

        alarm = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // time is in absolute epoch milliseconds, so System.currentTimeMillis() + 60000 fires
        // about a minute later and wakes the device if it is asleep.
        alarm.set(AlarmManager.RTC_WAKEUP, time, sender);
    }

    public void delete() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0,
                intent, 0);

        if (alarm != null)
            alarm.cancel(sender);
    }
}
