/*
 * Shows a web page inside a WebView with the title bar hidden, and lets that page call back into
 * the app through a JavaScript object named jsObj. initData builds the page address, configures
 * the WebView, routes link clicks through Utils.openOutside, then loads the page. The user id is
 * appended to the address only when the user is logged in. The bridge methods open other
 * activities, close this one or raise a share dialog. The share API held in BaseApplication is
 * bound to this activity at start so that onActivityResult can hand share results back to it.
 */
package social.ibananas.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.TitleBarView;
import social.ibananas.cn.widget.UmengAlertDialog;
import social.ibananas.cn.utils.Utils;

public class PointsRuleActivity extends FrameActivity {
    @InjectView(id = R.id.titleBar)
    private TitleBarView titleBarView;
    @InjectView(id = R.id.wv_weburl)
    private WebView wv_weburl;
    @InjectView(id = R.id.linearLayout)
    private LinearLayout linearLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_weburl);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initData() {
        titleBarView.setVisibility(View.GONE);
        // Rebinds the application-wide share API to this activity. onActivityResult forwards to
        // whatever instance is stored here, so it must point at this screen before any share
        // starts.
        BaseApplication.mShareAPI = UMShareAPI.get(PointsRuleActivity.this);
        String webUrl;
        // Only islogin equal to 1 counts as logged in; any other value loads the page without a
        // userid parameter.
        if (BaseApplication.islogin==1){
            webUrl="https://app.sample-host.example/app/newhand.html?userid="+ BaseApplication.userid;
        }else {
            webUrl="https://app.sample-host.example/app/newhand.html";
        }
        WebSettings ws = wv_weburl.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        // Page scripts reach the methods of getHtmlObject under the name jsObj, for example
        // jsObj.gotoGame(); only methods marked @JavascriptInterface are callable from the page.
        wv_weburl.addJavascriptInterface(getHtmlObject(), "jsObj");
        wv_weburl.setVerticalScrollBarEnabled(false);
        wv_weburl.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Utils.openOutside decides whether the link is handled elsewhere; when it returns
                // false the URL is loaded in this same WebView. Returning true in both cases stops
                // the WebView from loading the link on its own.
                if (!Utils.openOutside(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });


        wv_weburl.loadUrl(webUrl);
    }

    private Object getHtmlObject() {
        return new Object() {
            @JavascriptInterface
            public void freeGift() {
                startAct(IntegralExchangeActivity.class);
            }

            @JavascriptInterface
            public void gotoShop() {//去往商城
                // Opens the shop in a separate WebUrlActivity, passing its address under the key
                // webUrl.
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "https://app.sample-host.example/index.aspx");
                startAct(WebUrlActivity.class, bundle);
            }

            @JavascriptInterface
            public void gotoGame() {
                startAct(GameActivity.class);
            }

            @JavascriptInterface
            public void userCenter() {//个人信息
                // Only closes this screen, returning to the activity below it.
                finish();
            }

            @JavascriptInterface
            public void makeFriends() {
                startAct(PeopleNearbyActivity.class);
            }

            @JavascriptInterface
            public void shareApp() {
                // Fills in the title, text, target link and image, then hands them to the share
                // dialog marked as an app share.
                ShareContent shareData = new ShareContent();
                shareData.mTitle = getString(R.string.app_name);
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.sample-host.example";
                UMImage umImage = new UMImage(PointsRuleActivity.this, "http://base.sample-host.example/files/icon/ic_launcher.png");
                shareData.mMedia=umImage;
                UmengAlertDialog.getInstance(PointsRuleActivity.this)
                        .setShareData(shareData)
                        .setAppShare(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes the activity, replacing its exit animation
        // with a slide to the right.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv_weburl.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv_weburl.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

}
