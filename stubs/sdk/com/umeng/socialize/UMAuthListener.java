/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * Sign-in (authorisation / profile) callback. action: UMShareAPI.ACTION_AUTHORIZE or ACTION_GET_PROFILE.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
