/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push) in this project: not the real SDK.
 *
 * A base push receiver: the app extends it and overrides the hooks. Nothing pushes by itself;
 * a push is a broadcast to the receiver with one of the actions below (register them in the
 * manifest's intent-filter for the subclass) and these String extras:
 *   ACTION_NOTIFICATION          "title", "summary", "extraMap" (a JSON object of strings) -> onNotification
 *   ACTION_NOTIFICATION_OPENED   "title", "summary", "extraMap" (passed as the raw string)  -> onNotificationOpened
 *   ACTION_NOTIFICATION_REMOVED  "messageId"                                                -> onNotificationRemoved
 *   ACTION_MESSAGE               "title"                                                    -> onMessage
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_NOTIFICATION.equals(action)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, new CPushMessage(title));
        }
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationRemoved(Context context, String messageId) {
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }
}
