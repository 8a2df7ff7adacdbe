/*
 * A base activity that adds a bottom share sheet and a lazily built reload view to its screens.
 * showShare resolves the social service, loads one share payload per platform into it from a
 * ShareData, and shows a dialog of platform buttons. A tap either shares at once or first runs
 * OAuth and then shares. Post results reach the caller through an optional ShareCallBack.
 * onActivityResult hands single-sign-on results back to the matching handler, so an SSO login can
 * complete.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import social.ibananas.cn.R;
import social.ibananas.cn.entity.ShareData;
import social.ibananas.cn.frameworkold.framebase.BaseActivity;
import social.ibananas.cn.utils.Utils;
import social.ibananas.cn.widget.AlertDialog;
import social.ibananas.cn.widget.ReloadView;
import social.ibananas.cn.widget.ToastView;

public class BananaBaseActivity extends BaseActivity{

    /**
     * Default hook for the base class's UI updates; it returns false for every methodId, so this
     * class handles none itself.
     */
    @Override
    public boolean updateUI(int methodId, Bundle data) {
        return false;
    }

    /**
     * Callback for the share in progress; cleared at the start of each showShare so a callback
     * from an earlier share is never invoked.
     */
    private ShareCallBack shareCallBack;

    /**
     * Social service for the latest showShare; stays null until the first share, which
     * onActivityResult checks for.
     */
    private UMSocialService mController;

    private ReloadView reloadView;

    /**
     * Built on first call around the window's decor view, then reused for the activity's lifetime.
     */
    public ReloadView getReloadView(){
        if(reloadView == null){
            reloadView = new ReloadView(getWindow().getDecorView());
        }
        return reloadView;
    }

    public void showShare(ShareData shareData, ShareCallBack sharecallBack){
        showShare(shareData);
        // Set after the dialog is shown; the one-argument showShare clears it, so a later share
        // without a callback reports to nobody.
        this.shareCallBack = sharecallBack;
    }

    public void showShare(ShareData shareData){
        // Reset before anything else, so the one-argument form always leaves the share with no
        // listener.
        shareCallBack = null;

        //设置分享内容
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        addToSocialSDK(shareData);

        ShareClickListener listener = new ShareClickListener();
        View view = LayoutInflater.from(this).inflate(R.layout.share,null);
        LinearLayout ll_sina = (LinearLayout) view.findViewById(R.id.ll_sina);
        ll_sina.setOnClickListener(listener);
        LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
        ll_qq.setOnClickListener(listener);
        LinearLayout ll_qzone = (LinearLayout) view.findViewById(R.id.ll_qzone);
        ll_qzone.setOnClickListener(listener);
        LinearLayout ll_weixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
        ll_weixin.setOnClickListener(listener);
        LinearLayout ll_weixincircle = (LinearLayout) view.findViewById(R.id.ll_weixincircle);
        ll_weixincircle.setOnClickListener(listener);

        // Bottom-anchored dialog; every platform button shares one listener that switches on the
        // view id.
        final AlertDialog shareDialog = new AlertDialog(this);
        shareDialog.setContextView(view);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.anim.translate_bottom_in);// 设置窗口弹出动画
        shareDialog.show();
        // Applied after show() to widen the sheet to the full screen width, with height fitting
        // its content.
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        params.width = Utils.getScreenWidth(this);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        shareDialog.getWindow().setAttributes(params);
    }


    /**
     * Builds one image and one music item, then sets per-platform content on the service; the QQ
     * and QZone content both reuse the same QQ app id and secret.
     */
    private void addToSocialSDK(ShareData shareData) {
        String title = shareData.getTitle();
        String jumpUrl = shareData.getJumpUrl();
        String content = shareData.getContent();
        String playUrl = shareData.getPlayUrl();
        String picture = shareData.getPicture();
        // 添加图片到socialsdk，显示分享的图片
        UMImage mUMImgBitmap;
        // With no picture, a bundled default image links to jumpUrl; with a picture URL, the image
        // links to that same picture URL instead.
        if (TextUtils.isEmpty(picture)) {
            mUMImgBitmap = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.default_img));//本地图片
            mUMImgBitmap.setTargetUrl(jumpUrl);
            mUMImgBitmap.setTitle(title);
        } else {
            mUMImgBitmap = new UMImage(this, picture);
            mUMImgBitmap.setTargetUrl(picture);
            mUMImgBitmap.setTitle(title);
        }

        // 添加音乐到socialsdk，显示分享音乐
        UMusic uMusic = new UMusic(playUrl);
        uMusic.setTitle(title);
        uMusic.setThumb(mUMImgBitmap);


        // 添加QQ平台
        String qqAppId = "YOUR_QQ_APP_ID";
        String qqAppSecret = "YOUR_QQ_APP_SECRET";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,qqAppId , qqAppSecret);
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setTargetUrl(jumpUrl);
        qqShareContent.setShareImage(mUMImgBitmap);
        if (!TextUtils.isEmpty(playUrl)) {
            qqShareContent.setShareMedia(uMusic);
        }
        mController.setShareMedia(qqShareContent);

        // 添加QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,qqAppId , qqAppSecret);
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setTitle(title);
        qZoneShareContent.setShareContent(content);
        qZoneShareContent.setTargetUrl(jumpUrl);
        qZoneShareContent.setShareImage(mUMImgBitmap);
        if (!TextUtils.isEmpty(playUrl)) {
            qZoneShareContent.setShareMedia(uMusic);
        }
        mController.setShareMedia(qZoneShareContent);

        // 新浪分享
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        sinaSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(sinaSsoHandler);

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        sinaShareContent.setShareContent(content);
        sinaShareContent.setTargetUrl(jumpUrl);
        // Sina gets the image only when playUrl is set, and the music only when playUrl is set and
        // picture is empty; for example, a picture with no playUrl sends text and link only.
        if (!TextUtils.isEmpty(playUrl)) {
            sinaShareContent.setShareImage(mUMImgBitmap);
        }
        if (!TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(picture)) {
            sinaShareContent.setShareMedia(uMusic);
        }
        mController.setShareMedia(sinaShareContent);
    }

    /**
     * Each button follows the same rule: if the platform is not yet authenticated, OAuth runs
     * first, and the share starts from the OAuth success callback.
     */
    class ShareClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_sina:
                    if(!OauthHelper.isAuthenticated(BananaBaseActivity.this,SHARE_MEDIA.SINA)){
                        authVerify(SHARE_MEDIA.SINA);
                    }else{
                        share(SHARE_MEDIA.SINA);
                    }
                    break;
                case R.id.ll_qq:
                    if(!OauthHelper.isAuthenticated(BananaBaseActivity.this,SHARE_MEDIA.QQ)){
                        authVerify(SHARE_MEDIA.QQ);
                    }else{
                        share(SHARE_MEDIA.QQ);
                    }
                    break;
                case R.id.ll_qzone:
                    if(!OauthHelper.isAuthenticated(BananaBaseActivity.this,SHARE_MEDIA.QZONE)){
                        authVerify(SHARE_MEDIA.QZONE);
                    }else{
                        share(SHARE_MEDIA.QZONE);
                    }
                    break;
                case R.id.ll_weixin:
                    if(!OauthHelper.isAuthenticated(BananaBaseActivity.this,SHARE_MEDIA.WEIXIN)){
                        authVerify(SHARE_MEDIA.WEIXIN);
                    }else{
                        share(SHARE_MEDIA.WEIXIN);
                    }
                    break;
                case R.id.ll_weixincircle:
                    if(!OauthHelper.isAuthenticated(BananaBaseActivity.this,SHARE_MEDIA.WEIXIN_CIRCLE)){
                        authVerify(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }else{
                        share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    break;
            }
        }
    }

    /**
     * Only success continues to share(); on error or cancel nothing is shown and the ShareCallBack
     * is never called.
     */
    private void authVerify(SHARE_MEDIA platform) {
        mController.doOauthVerify(this,platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                ToastView.showToast("授权成功", BananaBaseActivity.this);
                share(share_media);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * Posts the content set earlier by addToSocialSDK for this platform through mController.
     */
    private void share(SHARE_MEDIA platform) {
        mController.postShare(this,platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                ToastView.showToast("开始分享", BananaBaseActivity.this);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Only code 200 counts as success; any other code is passed to shareError before
                // the failure toast is shown.
                if (eCode == 200) {
                    ToastView.showToast("分享成功.", BananaBaseActivity.this);
                    if (shareCallBack!=null) {
                        shareCallBack.shareSuccess();
                    }
                } else {
                    String eMsg = "";
                    if (shareCallBack!=null) {
                        shareCallBack.shareError(eCode);
                    }
                    // Only -101 gets extra text in the toast; any other failure shows just the
                    // bracketed code, e.g. "分享失败[40000] ".
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    ToastView.showToast("分享失败[" + eCode + "] " + eMsg,BananaBaseActivity.this);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mController!=null) {
            // The lookup is by request code, so results with no registered handler are ignored.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Implemented by callers of the two-argument showShare; shareError receives the raw result
     * code.
     */
    public interface ShareCallBack{
        void shareSuccess();
        void shareError(int code);
    }
}
