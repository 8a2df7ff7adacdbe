/*
 * Shows a web page inside the app and lets that page drive native screens. The page address comes
 * from the "webUrl" intent extra, gets a query separator from WebSiteDetection and then the
 * current user id, and loads once settings and a JavaScript bridge are in place. The WebViewClient
 * keeps navigation in the view, clears the progress dialog and reports load errors. The object
 * from getHtmlObject is exposed to page scripts as "jsObj"; its methods share content, open other
 * activities, post bus events or close this screen. Back presses walk the web history first and
 * then leave according to the "isPush" extra.
 */
package social.ibananas.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.event.GoShopCarEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.TitleBarView;
import social.ibananas.cn.widget.UmengAlertDialog;
import social.ibananas.cn.utils.Utils;

public class WebUrlActivity extends FrameActivity {
    /**
     * The single web view that every lifecycle method and bridge callback below works on.
     */
    @InjectView(id = R.id.wv_weburl)
    private WebView wv_weburl;
    @InjectView(id = R.id.titleBar)
    private TitleBarView titleBar;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setRootView() {
        setContentView(R.layout.activity_weburl);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void initData() {
        super.initData();
        // Stored on the application so that onActivityResult can pass share results back to the
        // same API object.
        BaseApplication.mShareAPI = UMShareAPI.get(this);
        // Stays visible until the first onPageFinished callback dismisses it.
        showProgressDialog();
        String url = getIntent().getStringExtra("webUrl");
        String title = getIntent().getStringExtra("webTitle");
        // A missing "webTitle" hides the whole title bar, so pages opened with only a URL, such as
        // the one from gotoShop, show no bar.
        if (title != null) {
            titleBar.setTitleBarTitle(title);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        url += WebSiteDetection(url) + "userid=" + BaseApplication.userid;

        WebSettings ws = wv_weburl.getSettings();
        // 缩放图标
        ws.setBuiltInZoomControls(false);
        // 显示图片
        ws.setBlockNetworkImage(false);
        // js交互
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缓存
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);

        // The bridge must be registered before loadUrl so the first page can already call jsObj
        // methods.
        wv_weburl.addJavascriptInterface(getHtmlObject(), "jsObj");
        wv_weburl.setVerticalScrollBarEnabled(false);
        wv_weburl.loadUrl(url);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        wv_weburl.setWebChromeClient(new WebChromeClient());
        wv_weburl.setWebViewClient(new WebViewClient() {
            // 同一站点的链接在当前WebView中加载, 别的站点的交给浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case means the WebView never runs its own default
                // navigation; a URL is either handed off by openOutside or loaded here by hand.
                if (!Utils.openOutside(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, not just the first, so each navigation also checks
                // the slide-hint flag.
                dismissProgressDialog();
                // 判断是否展示页面滑动的引导
                if (!BaseApplication.isFirst_RightHint) {
                    showRightSlideDialog();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The toast fires for each reported failure, so one bad page can show it more than
                // once.
                super.onReceivedError(view, request, error);
                showToast("网络错误，请检查网络！");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The platform also reports HTTP error statuses for sub-resources such as images,
                // so this toast can appear while the main page loads fine.
                super.onReceivedHttpError(view, request, errorResponse);
                showToast("网络错误，请检查网络！");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request, so a page with a certificate error
                // does not load.
                super.onReceivedSslError(view, handler, error);
                showToast("网络错误，请检查网络！");
            }
        });
    }

    /**
     * js与android交互接口
     */
    private Object getHtmlObject() {
        // Methods marked @JavascriptInterface are callable from page script as jsObj.name(...);
        // other methods of this object stay hidden from the page.
        return new Object() {
            @JavascriptInterface
            public void shareApp() {
                ShareContent shareData = new ShareContent();
                shareData.mTitle = getString(R.string.app_name);
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.appsite.example";
                UMImage umImage = new UMImage(WebUrlActivity.this, "http://base.appsite.example/files/icon/ic_launcher.png");
                shareData.mMedia = umImage;
                UmengAlertDialog.getInstance(WebUrlActivity.this).setShareData(shareData).setAppShare(true);
            }

            @JavascriptInterface
            public void shareApp(String title, String text, String shareUrl, String shareImg) {
                ShareContent shareData = new ShareContent();
                shareData.mTitle = title;
                shareData.mText = text;
                shareData.mTargetUrl = shareUrl;
                UMImage umImage = new UMImage(WebUrlActivity.this, shareImg);
                shareData.mMedia = umImage;
                UmengAlertDialog.getInstance(WebUrlActivity.this).setShareData(shareData).setAppShare(true);
            }

            @JavascriptInterface
            public void makeFriends() {
                startAct(PeopleNearbyActivity.class);
            }

            @JavascriptInterface
            public void freeGift() {
                startAct(IntegralExchangeActivity.class);
            }

            @JavascriptInterface
            public void gotoShop() {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "https://app.appsite.example/index.aspx");
                startAct(WebUrlActivity.class, bundle);
            }

            @JavascriptInterface
            public void userCenter() {
                finish();
            }

            @JavascriptInterface
            public void gotoGame() {
                startAct(GameActivity.class);
            }

            @JavascriptInterface
            public void gotohome() {
                EventBus.getDefault().post(new ExitEvent());
                finish();
            }

            @JavascriptInterface
            public void goback() {
                finish();
            }

            @JavascriptInterface
            public void goshopcar() {
                EventBus.getDefault().post(new GoShopCarEvent());
                finish();
            }

            @JavascriptInterface
            public void gosubmitorder(String url) {
                // A null or empty URL does nothing: this screen stays open and nothing is started.
                if (url != null && url.length() > 0) {
                    finish();
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", url);
                    startAct(ShopWebActivity.class, bundle);
                }
            }

            @JavascriptInterface
            public void gomyorder() {
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "https://app.appsite.example/mine_new.aspx");
                bundle.putString("webTitle", "我的订单");
                startAct(WebUrlActivity.class, bundle);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Screens reached through a notification have nothing to go back to, so they return to
        // MainActivity instead of simply closing.
        boolean isPush = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            startAct(MainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy so the view is freed once the activity has finished
        // tearing down.
        wv_weburl.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause reloads the current page, so it is fetched again when the user returns.
        wv_weburl.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps back in the page history first; the activity's own back handling runs only when
        // the WebView has nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_weburl.canGoBack()) {
            wv_weburl.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the separator placed before "userid=": "?" for addresses ending in "aspx" or "html",
     * "&" for any other address longer than four characters, and "" for a null, empty or
     * four-character address.
     */
    public String WebSiteDetection(String url) {
        String separator = "";
        if (!(TextUtils.isEmpty(url))) {
            if (url.length() > 4) {
                String suffix = url.substring(url.length() - 4);

                switch (suffix) {
                    case "aspx":
                        separator = "?";
                        break;
                    case "html":
                        separator = "?";
                        break;
                    default:
                        separator = "&";
                        break;
                }
            }
        }
        return separator;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share API get results from the activities it started for sharing.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
