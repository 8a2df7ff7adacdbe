/*
 * Shows the shop's category web page in a WebView, with pull-to-refresh and a retry layout for
 * failed loads. initData sets up the refresh indicator and the share API, then iniData either
 * activates an anonymous user through getUserId or goes straight to iniDataLoad. iniDataLoad
 * builds the category URL with the user id, sets up caching and loads the page. The WebViewClient
 * set in initWidget sends tapped links to ShopWebActivity or out, and switches between the WebView
 * and the retry layout using isLoadFail. isUpdataHtml and a stored timestamp decide whether a load
 * goes to the network or prefers the cache.
 */
package social.ibananas.cn.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.ShopWebActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.UserInfo;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.UmengAlertDialog;
import social.ibananas.cn.utils.Utils;

public class ShopTypeFragment extends FrameFragmentV4{

    @InjectView(id= R.id.wv_ShopTypes)
    private WebView wvShopTypes;
    private View view;
    @InjectView(click = true,id= R.id.tv_Retry)
    private TextView tvRetry;
    @InjectView(id= R.id.lin_PageRetry)
    private LinearLayout linPageRetry;
    @InjectView(id = R.id.srl_TypeRefresh)
    private SwipeRefreshLayout srlTypeRefresh;

    /**
     * Refresh window in milliseconds, compared with differences of System.currentTimeMillis:
     * 43200000 ms is 12 hours.
     */
    private int upDataTime = 43200000;
    /**
     * True when the current load should bypass the cache. It is set by checkHtmlUpdate, retry and
     * pull-to-refresh, and read by onPageFinished to decide whether to store a new timestamp.
     */
    private boolean isUpdataHtml = false;
    private boolean isLoadFail = false;//本次页面加载出错
    /**
     * Appended to the app's internal files directory to form the WebView database and app-cache
     * path.
     */
    private static final String APP_CACAHE_DIRNAME = "/ShopWebViewCache";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_shop_type,container,false);
        return view;
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.tv_Retry:
                // Clears the WebView cache and history before the reload, so the retry cannot be
                // served from a stale or failed cached copy.
                ClearPage();
                isUpdataHtml = true;
                // Goes back through iniData, so the progress dialog shows again and an anonymous
                // user is activated again if still not logged in.
                iniData();
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Lets the refresh spinner travel down to 150dp, converted to pixels for this device.
        srlTypeRefresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150.0F,getActivity()));
        srlTypeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Stores the share API instance in the shared static for code elsewhere that handles
        // sharing.
        BaseApplication.mShareAPI = UMShareAPI.get(getActivity());
        iniData();
    }

    private void iniData(){
        ((FrameActivity)getActivity()).showProgressDialog();
        // When not logged in, the page load waits for user activation, so the URL carries a
        // server-issued userid instead of an unset one.
        if(BaseApplication.islogin != 1) {
            getUserId();
        } else {
            iniDataLoad();
        }
    }

    private void ShowFailLin(){
        wvShopTypes.setVisibility(View.GONE);
        linPageRetry.setVisibility(View.VISIBLE);
    }

    private void DissFailLin(){
        wvShopTypes.setVisibility(View.VISIBLE);
        linPageRetry.setVisibility(View.GONE);
    }

    private void getUserId(){
        Map<String, String> map = new HashMap<>();
        map.put("Imei", DeviceUtils.getIMEI(getActivity()));
        map.put("Imsi",DeviceUtils.getIMSI(getActivity()));
        // Sends "0" as the user id, since the device has none yet; the server answers with a
        // UserInfo whose id is then used.
        map.put("UserId","0");
        String url = "https://api.shop.example/api/user/activateuser.json";
        ((FrameActivity)getActivity()).postData(url ,
                "userInfo",UserInfo.class, map, new Y_NetWorkSimpleResponse<UserInfo>(){
                    @Override
                    public void successResponse(UserInfo bean) {
                        // The response can arrive after the fragment has detached; without an
                        // activity there is no context to save preferences or load the page.
                        if(getActivity() == null) {
                            return;
                        }
                        DissFailLin();
                        // Kept both in memory for the URL built by iniDataLoad and in preferences
                        // under "userid".
                        BaseApplication.userid = bean.getUserId();
                        SavePreference.save(getActivity(),"userid",bean.getUserId());
                        iniDataLoad();
                    }
                    @Override
                    public void failResponse(JSONObject response) {
                        ShowFailLin();
                        if(getActivity() != null) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                    }
                    @Override
                    public void endResponse() {
                        ShowFailLin();
                        if(getActivity() != null) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                    }
                });
    }

    @SuppressLint("JavascriptInterface")
    private void iniDataLoad(){
        String url = "https://app.shop.example/category.aspx";
        // WebSiteDetection picks the joiner: the base ends in "aspx", so the result is
        // ".../category.aspx?userid=<id>&isApp=1&pno=A_H5".
        url = url + WebSiteDetection(url) + "userid="+ BaseApplication.userid
                +"&isApp=1&pno=A_H5";

        WebSettings ws = wvShopTypes.getSettings();
        ws.setBuiltInZoomControls(false);// 不显示放大缩小 controler
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);

        // Recomputes isUpdataHtml from the stored timestamp, replacing any value set before this
        // call.
        checkHtmlUpdate();
        if(isUpdataHtml){
            ClearPage();
        }

        // Uses the network, following normal HTTP cache rules, only when an update is due and
        // Wi-Fi or mobile data is present. Otherwise LOAD_CACHE_ELSE_NETWORK serves any cached
        // copy, even a stale one, and uses the network only on a cache miss.
        if(isUpdataHtml && (DeviceUtils.isWifi(getActivity()) ||
                DeviceUtils.isMOBILE(getActivity()))){
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        ws.setDomStorageEnabled(true); //开启 DOM storage API 功能
        // 1024*1024*30 bytes is 30 MB.
        ws.setAppCacheMaxSize(1024*1024*30);//设置缓冲大小，我设的是30M
        ws.setDatabaseEnabled(true);   //开启 database storage API 功能
        // The same path serves both the database store and the app cache.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
                +APP_CACAHE_DIRNAME;
        ws.setDatabasePath(cacheDirPath); //设置数据库缓存路径
        ws.setAppCachePath(cacheDirPath);
        ws.setAppCacheEnabled(true);

        ws.setPluginState(WebSettings.PluginState.ON);

        // Exposes getHtmlObject to page script as the global "jsObj", so the page can call
        // jsObj.shareApp().
        wvShopTypes.addJavascriptInterface(getHtmlObject(),"jsObj");

        wvShopTypes.setVerticalScrollBarEnabled(false);
        wvShopTypes.loadUrl(url);
    }

    /**
     * 根据网址结尾返回参数连接符
     * @param url 当前网址
     * @return 以aspx或html结尾返回?，其他返回&，网址为空或不超过4个字符返回空串
     */
    public String WebSiteDetection(String url){
        String s;
        if(TextUtils.isEmpty(url) || url.length() <= 4){
            s = "";
        } else {
            // Takes the last four characters, e.g. "category.aspx" gives "aspx" and so "?". A
            // ".htm" ending, or "ASPX" in capitals, falls to the default "&".
            String temp  = url.substring(url.length()-4);
            switch (temp){
                case "html":
                    s = "?";
                    break;
                case "aspx":
                    s = "?";
                    break;
                default:
                    s = "&";
                    break;
            }
        }
        return s;
    }

    private void checkHtmlUpdate(){
        boolean isLoad = true;
        // Time of the last successful network load, saved by onPageFinished.
        long lastTime = SavePreference.getLong(getActivity(),
                "lastUpdataTypeHtml");
        long sysTiem = System.currentTimeMillis();
        // An update is skipped only when the elapsed time is strictly between 0 and upDataTime.
        // Example: saved 3 hours ago gives 10800000 < 43200000, so no update; after 13 hours, or a
        // zero or negative difference, isLoad stays true.
        if((sysTiem - lastTime) < upDataTime && (sysTiem - lastTime) > 0)
            isLoad = false;
        BananasLoger.debug("分类页面-现在时间："+sysTiem+"上次更新时间："+lastTime+"是否更新："+isLoad
                +"计算后结果："+(sysTiem-lastTime));
        isUpdataHtml = isLoad;
    }

    private Object getHtmlObject(){
        // The methods of this anonymous object are what page script can reach through jsObj.
        // WebView calls JavascriptInterface methods on a background thread, not the main thread.
        return new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void shareApp() {
                //设置友盟分享内容
                ShareContent shareData = new ShareContent();
                shareData.mTitle = "banana!";
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.app.example";
                UMImage umImage = new UMImage(getActivity(), "http://cm.qzonestyle.gtimg.cn/open/app_icon/04/57/43/60/1104574360_100_m.png");
                shareData.mMedia = umImage;
                // Passes the share content to the dialog singleton and marks it as an app share.
                UmengAlertDialog.getInstance(getActivity()).setShareData(shareData)
                        .setAppShare(true);
            }
        };
    }

    private void ClearPage(){
        // The true argument clears disk cache files as well as the in-memory cache.
        wvShopTypes.clearCache(true);
        wvShopTypes.clearHistory();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        srlTypeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClearPage();
                isUpdataHtml = true;
                // Reloads whatever URL the WebView currently shows, with isUpdataHtml forcing a
                // timestamp save on success.
                wvShopTypes.loadUrl(wvShopTypes.getUrl());
            }
        });
        wvShopTypes.setWebChromeClient(new WebChromeClient());
        wvShopTypes.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //链接交给ShopWebActivity打开, 别的站点的交给浏览器
                if (Utils.openOutside(view, url)) {
                    return true;
                }
                // The URL goes in the "webUrl" extra. Returning true keeps this WebView on the
                // category page whatever was tapped.
                Bundle bundle = new Bundle();
                bundle.putString("webUrl",url);
                ((FrameActivity)getActivity()).startAct(ShopWebActivity.class,bundle);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resets the failure flag at the start of each load, so an earlier error does not
                // hide a later good page.
                isLoadFail = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the pull-to-refresh spinner, whether or not the load succeeded.
                srlTypeRefresh.setRefreshing(false);
                if(!isLoadFail) {
                    DissFailLin();
                }
                // Only a successful, network-forced load restarts the 12-hour window checked by
                // checkHtmlUpdate.
                if(isUpdataHtml && !isLoadFail) {
                    SavePreference.save(getActivity(), "lastUpdataTypeHtml",
                            System.currentTimeMillis());
                    BananasLoger.debug("分类页面-现在时间进行页面更新");
                }
                if(getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Sets the flag that onPageFinished reads, so a failed load keeps the retry layout
                // shown instead of the WebView.
                isLoadFail = true;
                srlTypeRefresh.setRefreshing(false);
                ShowFailLin();
                if(getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only calls super; the failure layout is driven by the four-argument overload
                // above.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }
}
