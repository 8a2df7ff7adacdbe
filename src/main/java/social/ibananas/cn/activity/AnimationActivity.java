/*
 * Opened from a push notification. It reads the extraMap JSON from the intent, picks a target
 * screen and its extras, starts it, and closes itself straight away. isPush is always forwarded so
 * the target knows where it was opened from.
 */
package social.ibananas.cn.activity;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.framework.FrameActivity;

/**
 * 点开推送通知后进入：按推送附带的 extraMap 打开对应页面（帖子、小组、网页、用户主页），
 * 并带上 isPush，那些页面返回时回到首页；其他推送直接进首页。
 */
public class AnimationActivity extends FrameActivity {

    @Override
    public void setRootView() {
        //只做跳转，没有界面
    }

    @Override
    public void initData() {
        super.initData();
        // The defaults are MainActivity and a bundle holding only isPush. Any unknown type, or
        // JSON that cannot be parsed, falls back to them.
        Class<?> cls = MainActivity.class;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPush", getIntent().getBooleanExtra("isPush", false));
        String extraMap = getIntent().getStringExtra("extraMap");
        if (!TextUtils.isEmpty(extraMap)) {
            try {
                JSONObject extra = new JSONObject(extraMap);
                // optString returns an empty string when type is missing, which matches no case.
                // Example: {"type":"1","id":7,"topicType":"2"} opens post 7 with isWeb true.
                switch (extra.optString("type")) {
                    case "1"://帖子
                        cls = PostDetailsActivity.class;
                        bundle.putInt("topicId", extra.optInt("id"));
                        bundle.putBoolean("isWeb", "2".equals(extra.optString("topicType")));
                        break;
                    case "2"://小组
                        cls = GroupPostActivity.class;
                        bundle.putInt("groupId", extra.optInt("id"));
                        break;
                    case "3"://网页
                        cls = WebUrlActivity.class;
                        bundle.putString("webUrl", extra.optString("url"));
                        break;
                    case "4"://用户主页
                        cls = FriendHomeActivity.class;
                        bundle.putString("OthersUserId", extra.optString("id"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startAct(cls, bundle);
        // Finishing right after the start keeps this screen, which has no layout, out of the back
        // stack.
        finish();
    }
}
