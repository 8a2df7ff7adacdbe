/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push) in this project: not the real SDK.
 * A pushed (non-notification) message; MessageReceiver makes it from the broadcast.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private String title;

    public CPushMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
