/*
 * Presents a bottom strip of five share targets and shares the configured content to the one the
 * user picks through the social share library, then may ask the server to award bananas. The
 * dialog shows itself during construction, so the fluent setters that follow getInstance must run
 * before the user taps a target. A tap stores the target in shareMedia, authorises with it if
 * needed, then shares. Success dismisses the dialog, informs the optional ShareCallBack, and posts
 * a topic reward when topicId is non-zero, or otherwise an app-share reward when appShare is set.
 * The Context must be an Activity, and a FrameActivity for the reward requests.
 */
package social.ibananas.cn.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.entity.BananaCountInfo;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.string.DensityUtils;

public class UmengAlertDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout ll_sina, ll_qq, ll_weixin, ll_qzone,ll_weixincircle;
    /**
     * shareData goes to every target, and topicId 0 means no topic reward. shareMedia holds the
     * last tapped target and is read by the authorisation and share steps.
     */
    private ShareContent shareData;
    private int topicId;
    private SHARE_MEDIA shareMedia;

    private ShareCallBack shareCallBack;

    private boolean appShare;

    public static UmengAlertDialog getInstance(Context context) {
        return new UmengAlertDialog(context);
    }

    public UmengAlertDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_umeng_share);
        this.context = context;
        // The two-argument helper also makes each row send its clicks to onClick.
        ll_sina = findViewById(R.id.ll_sina, true);
        ll_qq = findViewById(R.id.ll_qq, true);
        ll_weixin = findViewById(R.id.ll_weixin, true);
        ll_qzone = findViewById(R.id.ll_qzone, true);
        ll_weixincircle = findViewById(R.id.ll_weixincircle, true);

        // Pinned to the bottom at full screen width and 75 dp tall, then shown at once.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtils.getScreenW(context);
        params.height = DensityUtils.dp2px(75, context);
        getWindow().setAttributes(params);
        show();
    }

    /**
     * Setters return this for chaining; share and its result callback read these fields only when
     * they run.
     */
    public UmengAlertDialog setShareCallBack(ShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
        return this;
    }

    public UmengAlertDialog setTopicId(int topicId) {
        this.topicId = topicId;
        return this;
    }

    public UmengAlertDialog setAppShare(boolean appShare){
        this.appShare = appShare;
        return this;
    }

    public UmengAlertDialog setShareData(ShareContent shareData) {
        this.shareData = shareData;
        return this;
    }

    private void shareDoOauthVerify() {
        // Only unauthorised targets go through OAuth. Its success continues to shareAction, while
        // error or cancel only shows a toast and leaves the dialog open.
        if (!OauthHelper.isAuthenticated(context, shareMedia)) {
            BaseApplication.mShareAPI.doOauthVerify((Activity) context, shareMedia, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    shareAction();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            shareAction();
        }
    }

    public void shareAction() {
        // Error and cancel leave the dialog open and reach only ShareCallBack, whose null checks
        // make it optional.
        new ShareAction((Activity) context).setPlatform(shareMedia)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        dismiss();
                        if (shareCallBack != null) shareCallBack.shareSuccess();
                        // The topic reward takes precedence: with topicId 42 and appShare true,
                        // only the topic request is sent.
                        if (topicId != 0) {
                            postGetBananas();
                        }else if (appShare){
                            postAppShare();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (shareCallBack != null) shareCallBack.shareError(throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if (shareCallBack != null) shareCallBack.shareCancel();
                    }
                }).setShareContent(shareData).share();
    }

    @Override
    public void onClick(View v) {
        // Branches differ only in the target; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ll_sina:
                shareMedia = SHARE_MEDIA.SINA;
                shareDoOauthVerify();
                break;
            case R.id.ll_qq:
                shareMedia = SHARE_MEDIA.QQ;
                shareDoOauthVerify();
                break;
            case R.id.ll_qzone:
                shareMedia = SHARE_MEDIA.QZONE;
                shareDoOauthVerify();
                break;
            case R.id.ll_weixin:
                shareMedia = SHARE_MEDIA.WEIXIN;
                shareDoOauthVerify();
                break;
            case R.id.ll_weixincircle:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                shareDoOauthVerify();
                break;
        }
    }

    /**
     * Posts the user id and topic id. The toasts report the awarded count on success, an
     * already-shared topic on failure, and no bananas added from endResponse.
     */
    private void postGetBananas() {
        String url = "https://interface.social-app.example/api/user/getbananabyshare.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + BaseApplication.userid);
        map.put("TopicId", "" + topicId);
        ((FrameActivity) context).postData(url, "bananaCountInfo", BananaCountInfo.class, map, new Y_NetWorkSimpleResponse<BananaCountInfo>() {
            @Override
            public void successResponse(BananaCountInfo bananaCountInfo) {
                ((FrameActivity) context).showToast("分享成功,获得香蕉+"+bananaCountInfo.getBananaCount());
            }

            @Override
            public void failResponse(JSONObject jsonObject) {
                ((FrameActivity) context).showToast("分享成功,可是你已经分享过这个帖子了，所以没有获得香蕉哦!");
            }

            @Override
            public void endResponse() {
                ((FrameActivity) context).showToast("分享成功,可是服务器没给你加香蕉呢，您可以选择重新分享!");
            }
        });
    }

    /**
     * Same request without a topic id; only success shows a message, while failure and end are
     * silent.
     */
    private void postAppShare(){
        String url = "https://interface.social-app.example/api/user/getbananabyappshare.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + BaseApplication.userid);
        ((FrameActivity) context).postData(url, "bananaCountInfo", BananaCountInfo.class, map, new Y_NetWorkSimpleResponse<BananaCountInfo>() {
            @Override
            public void successResponse(BananaCountInfo bananaCountInfo) {
                ((FrameActivity) context).showToast("分享APP成功,香蕉数+"+bananaCountInfo.getBananaCount());
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    /**
     * With true, this dialog becomes the view's click listener. The result is cast to whatever
     * view type the caller assigns it to, so a mismatch fails at runtime.
     */
    protected <T extends View> T findViewById(int id, boolean clickAble) {
        T views = this.findViewById(id);
        if (clickAble)
            views.setOnClickListener(this);
        return views;
    }

    /**
     * Hooks reported from shareAction; shareError receives the throwable's message, which can be
     * null.
     */
    public interface ShareCallBack {

        void shareSuccess();

        void shareError(String errorMessage);

        void shareCancel();
    }

}
