/*
 * Handles push channel callbacks. Arriving notifications, messages and removals are only written
 * to the debug log. Opening a notification starts the animation activity, flags the launch as
 * coming from a push and passes the raw extra string along unparsed.
 */
package social.ibananas.cn.alipush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import social.ibananas.cn.activity.AnimationActivity;

/**
 * 自定义消息接收器，用来接收云推送通道消息
 */
public class AliMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // A null extras map gets its own log line, so the loop never dereferences null.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.d(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.d(REC_TAG, "收到一条推送通知 ： " + title);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Any exception from reading the message title is logged instead of escaping the receiver.
        try {
            Log.d(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.d(REC_TAG, e.toString());
        }
    }
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Intent intent = new Intent(context, AnimationActivity.class);
        intent.putExtra("isPush",true);
        intent.putExtra("extraMap",extraMap);
        // NEW_TASK lets a non-activity context start an activity, and CLEAR_TOP removes any
        // activities stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
}
