/*
 * On each broadcast it receives, checks whether the cchannel ServiceContainer is among the running
 * services. If it is not, it registers a new MessageReceiver for the cchannel notification,
 * notification-opened and channel-status actions plus user-present and boot-completed, and then
 * starts ServiceContainer.
 */
package social.ibananas.cn.server;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.cchannel.core.ServiceContainer;

import social.ibananas.cn.pushdemo.component.MessageReceiver;
import social.ibananas.cn.utils.BananasLoger;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BananasLoger.debug("收到广布哦了");
        BananasLoger.debug("收到广布Intent.ACTION_TIME_TICK哦了");

        boolean isServiceRunning = false;
        //通过调用ActivityManager的getRunningServices()方法可以获得系统中所有正在运行的服务，我们遍历这一列表，判断是否包含XXX服务
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; on newer Android releases getRunningServices
        // returns only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            // Services are matched by fully qualified class name; the loop keeps going after a
            // match, which does not change the result.
            if ("com.alibaba.cchannel.core.ServiceContainer".equals(service.service.getClassName())) {
                BananasLoger.debug("com.alibaba.cchannel.core.ServiceContainer  这个服务打开的");
                isServiceRunning = true;
            }
        }

        if (!isServiceRunning) {
            BananasLoger.debug("com.alibaba.cchannel.core.ServiceContainer  这个服务已关闭，现在打开它");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.alibaba.cchannel.action.NOTIFICATION");
            intentFilter.addAction("com.alibaba.cchannel.action.NOTIFICATION_OPENED");
            intentFilter.addAction("com.alibaba.cchannel.action.CHANNEL_STATUS");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);  //USER_PRESENT
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            // A fresh receiver instance is registered each time the service is found not running.
            MessageReceiver receiver = new MessageReceiver();
            context.registerReceiver(receiver, intentFilter);

            // Explicit intent that names the service class directly.
            Intent intents = new Intent(context, ServiceContainer.class);
            context.startService(intents);
        }
    }
}
