/*
 * Handles push callbacks from the cchannel push SDK. Notifications and their extra key/values are
 * only logged, and pushed messages are stored through MessageDao. Opening a notification parses
 * its JSON extras to choose and launch a screen, while the removal and channel-status callbacks do
 * nothing. Each callback works only on its own arguments, and no state is shared between them.
 */
package social.ibananas.cn.pushdemo.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cchannel.push.receiver.CPushMessage;
import com.alibaba.cchannel.push.receiver.CPushMessageReceiver;
import com.alibaba.cchannel.push.receiver.ChannelStatus;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.PostDetalisActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.pushdemo.dao.MessageDao;
import social.ibananas.cn.pushdemo.entitys.MessageEntity;
import social.ibananas.cn.pushdemo.entitys.MessageValueEntity;
import social.ibananas.cn.utils.FastJSONParser;

/**
 * 场景展示:
 * 1.用户在客户端收到推送消息时,会触发CPushMessageReceiver.onMessage回调
 * 2.用户在Settings中Push Configuration配置了Notification Key-Value,当收到CPush 通知时,会触发CPushMessageReceiver.onNotification回调
 * 3.用户在Settings中Push Configuration配置了Notification Key-Value,当点击CPush 通知打开动作时,会触发onNotificationOpened回调
 * 4.用户在Settings中Push Configuration配置了Notification Key-Value,当删除CPush 通知打开动作时,会触发onNotificationRemoved回调
 */
public class MessageReceiver extends CPushMessageReceiver {
    /**
     * Log tag shared by every log call in this receiver.
     */
    public static final String REC_TAG = "receiver";

    /**
     * Logs each extra key/value pair, or a note when the map is null, and then the title; nothing
     * is stored or shown.
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {

        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.d(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.d(REC_TAG, "收到一条推送通知 ： " + title);
    }

    /**
     * Saves each pushed message as a MessageEntity built from the message id, app id, title,
     * content and the time it was received.
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            Log.d(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());

            // A new DAO is created for each message, bound to the callback's context.
            MessageDao mMessageDao = new MessageDao(context);
            // Only the time of day is kept, with no date, so a message received at 14:05:09 is
            // stored as "14:05:09".
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            // The content arrives as raw bytes and is decoded as UTF-8 before it is stored.
            MessageEntity message = new MessageEntity(cPushMessage.getMessageId(), cPushMessage.getAppId(), cPushMessage.getTitle(),
                    new String(cPushMessage.getContent(), "UTF-8"), time);
            mMessageDao.add(message);
        } catch (UnsupportedEncodingException e) {
            Log.d(REC_TAG, e.toString());
        }
    }

    /**
     * Here extraMap is a JSON string parsed into MessageValueEntity, and its type field picks the
     * target: "1" opens post detail, "2" group posts, "3" a web page and "4" a user's home page,
     * while "5" and any other value open nothing. Every launched intent carries isPush=true.
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (!TextUtils.isEmpty(extraMap)) {
            MessageValueEntity messageValueEntity = FastJSONParser.getBean(extraMap, MessageValueEntity.class);
            // A null parse result skips all routing.
            if (messageValueEntity != null) {
                if (messageValueEntity.getType().equals("1")) {
                    Intent openPostDetail = new Intent(context, PostDetalisActivity.class);
                    openPostDetail.putExtra("topicId", messageValueEntity.getId());
                    openPostDetail.putExtra("isPush", true);
                    // A topicType of "1" sets isWeb=false, and any other topicType value sets
                    // isWeb=true.
                    if (messageValueEntity.getTopicType().equals("1")) {
                        openPostDetail.putExtra("isWeb", false);
                    } else {
                        openPostDetail.putExtra("isWeb", true);
                    }
                    // NEW_TASK is needed to start an activity from a receiver's non-activity
                    // context; CLEAR_TOP closes the activities above an existing instance of the
                    // target in its task.
                    openPostDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openPostDetail);

                } else if (messageValueEntity.getType().equals("2")) {
                    Intent openGroupDetail = new Intent(context, GroupPostActivity.class);
                    openGroupDetail.putExtra("groupId", messageValueEntity.getId());
                    openGroupDetail.putExtra("isPush", true);
                    openGroupDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openGroupDetail);
                } else if (messageValueEntity.getType().equals("3")) {
                    Intent openWebUrl = new Intent(context, WebUrlActivity.class);
                    // Type "3" passes the url field instead of the id.
                    openWebUrl.putExtra("webUrl", messageValueEntity.getUrl());
                    openWebUrl.putExtra("isPush", true);
                    openWebUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openWebUrl);
                } else if (messageValueEntity.getType().equals("4")) {
                    Intent openUser = new Intent(context, FriendHomeActivity.class);
                    // For a user page the id is sent under the key "OthersUserId".
                    openUser.putExtra("OthersUserId", messageValueEntity.getId());
                    openUser.putExtra("isPush", true);
                    openUser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openUser);
                } else if (messageValueEntity.getType().equals("5")) {

                }
            }
        }
    }

    /**
     * Removal of a notification is ignored.
     */
    @Override
    protected void onNotificationRemoved(Context context, long messageId) {

    }

    /**
     * Channel status changes are ignored.
     */
    @Override
    protected void onChannelStatusChanged(Context context, ChannelStatus channelStatus) {

    }
}
