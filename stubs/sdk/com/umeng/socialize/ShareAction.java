/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * Nothing leaves the device: share() completes by calling the listener's onResult for the
 * platform, on the main thread, as the real share does when the user comes back.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private ShareContent content;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        this.content = content;
        return this;
    }

    public void share() {
        final SHARE_MEDIA media = platform;
        final UMShareListener callback = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(media);
                }
            }
        });
    }
}
