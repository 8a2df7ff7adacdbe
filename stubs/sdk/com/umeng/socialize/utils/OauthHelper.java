/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * Remembers which platforms were authorised in this process (UMShareAPI.doOauthVerify marks them).
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashSet;
import java.util.Set;

public class OauthHelper {

    private static final Set<SHARE_MEDIA> authorized = new HashSet<>();

    public static synchronized boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    /** Used by the stand-in UMShareAPI after a sign-in. */
    public static synchronized void setAuthenticated(SHARE_MEDIA platform) {
        authorized.add(platform);
    }
}
