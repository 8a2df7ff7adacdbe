/*
 * Makes the same running-service check as MyBroadcastReceiver, without logging. If
 * ServiceContainer is not found, it registers a new MessageReceiver through the application
 * context for the cchannel notification, notification-opened and channel-status actions plus
 * user-present, and then starts ServiceContainer. Unlike MyBroadcastReceiver, its filter leaves
 * out boot-completed.
 */
package social.ibananas.cn.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.cchannel.core.ServiceContainer;

import social.ibananas.cn.pushdemo.component.MessageReceiver;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isServiceRunning = false;
        // Fully qualified class name, compared against each running service's component class.
        String serviceName = "com.alibaba.cchannel.core.ServiceContainer";
        //通过调用ActivityManager的getRunningServices()方法可以获得系统中所有正在运行的服务，我们遍历这一列表，判断是否包含XXX服务
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        }

        // Registration and start happen only when no running service matched.
        if (!isServiceRunning) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.alibaba.cchannel.action.NOTIFICATION");
            intentFilter.addAction("com.alibaba.cchannel.action.NOTIFICATION_OPENED");
            intentFilter.addAction("com.alibaba.cchannel.action.CHANNEL_STATUS");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);  //USER_PRESENT
            MessageReceiver receiver = new MessageReceiver();
            // A receiver's own context may not register receivers; the application's may.
            context.getApplicationContext().registerReceiver(receiver, intentFilter);

            // Started with the receiver's own context, through an explicit intent on the service
            // class.
            Intent intents = new Intent(context, ServiceContainer.class);
            context.startService(intents);
        }

    }

}
