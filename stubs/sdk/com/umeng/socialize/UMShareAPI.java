/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * Third-party sign-in without any outside service: doOauthVerify and getPlatformInfo answer
 * onComplete on the main thread with an account derived from the platform:
 *   uid, and for QQ openid, for WEIXIN openid and unionid        = "umeng_" + platform, lower case (e.g. "umeng_qq")
 *   screen_name (nickname for WEIXIN)                           = platform label + "用户" (e.g. "QQ用户")
 *   profile_image_url (headimgurl for WEIXIN)                   = "http://umeng.stand-in.example/avatar/<platform>.png"
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no platform app is started, so there is nothing to hand back
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        OauthHelper.setAuthenticated(platform);
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        // Both actions get the same map, with no access token or expiry in it, unlike a real
        // authorisation result.
        final Map<String, String> data = account(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    private static Map<String, String> account(SHARE_MEDIA platform) {
        String name = platform.name().toLowerCase(Locale.US);
        String id = "umeng_" + name;
        String nickName = label(platform) + "用户";
        String head = "http://umeng.stand-in.example/avatar/" + name + ".png";
        Map<String, String> map = new HashMap<>();
        map.put("uid", id);
        if (platform == SHARE_MEDIA.WEIXIN) {
            map.put("openid", id);
            map.put("unionid", id);
            map.put("nickname", nickName);
            map.put("headimgurl", head);
        } else {
            if (platform == SHARE_MEDIA.QQ) {
                map.put("openid", id);
            }
            map.put("screen_name", nickName);
            map.put("profile_image_url", head);
        }
        return map;
    }

    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "微博";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case WEIXIN:
                return "微信";
            default:
                return "朋友圈";
        }
    }
}
