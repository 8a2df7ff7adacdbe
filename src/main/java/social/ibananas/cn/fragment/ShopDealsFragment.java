/*
 * Shows a deals web page in a WebView, adding the user id to the page address and first fetching
 * that id from the server when no user is logged in. initData and the retry button both go through
 * iniData, which either registers the device via getUserId or goes straight to iniDataLoad.
 * iniDataLoad uses checkHtmlUpdate to choose between clearing and refetching the page or serving
 * it from cache. The WebViewClient callbacks share isLoadFail and isUpdataHtml to switch between
 * the page and a retry layout and to save the time of the last fresh load. Links open in a
 * separate activity, and vertical swipes on the page toggle MainActivity's visibility setting.
 */
package social.ibananas.cn.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.ShopWebActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.UserInfo;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.BananaDateUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.UmengAlertDialog;
import social.ibananas.cn.utils.Utils;

public class ShopDealsFragment extends FrameFragmentV4 {
    private View view;
    @InjectView(id = R.id.wv_ShopDeals)
    private WebView wvShopDeals;
    @InjectView(id = R.id.srl_DealsRefresh)
    private SwipeRefreshLayout srlDealsRefresh;
    @InjectView(id = R.id.lin_PageRetry)
    private LinearLayout linPageRetry;
    /**
     * click = true pairs with widgetClick, where a tap on this view clears the WebView and starts
     * the load again.
     */
    @InjectView(click = true, id = R.id.tv_Retry)
    private TextView tvRetry;

    /**
     * Raw screen Y of the current swipe anchor; 0 means there is no anchor yet, so the next touch
     * event sets one.
     */
    private float moveDistance;

    /**
     * Added to the app's internal files directory to form the one path used for both the WebView
     * database and the app cache.
     */
    private static final String APP_CACAHE_DIRNAME = "/ShopWebViewCache";

    /**
     * Twelve hours in milliseconds (1000 × 60 × 60 × 12 = 43,200,000); a page saved more recently
     * than this is normally served from cache.
     */
    private int upDataTime = 1000 * 60 * 60 * 12;
    /**
     * True when the current load should fetch a fresh page; onPageFinished reads it to decide
     * whether to store the update time.
     */
    private boolean isUpdataHtml = false;
    private boolean isLoadFail = false;//本次页面加载出错

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_shop_deals, container, false);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {
        super.initData();


        String t = BananaDateUtils.format(Long.valueOf("1460711592581").longValue(), "yyyy-MM-dd hh:mm:ss");
        BananasLoger.debug(t + "---" + "1460711592581");

        // The refresh spinner stops 150dp from the top and scales as it appears.
        srlDealsRefresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
        srlDealsRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        BaseApplication.mShareAPI = UMShareAPI.get(getActivity());

        iniData();

    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_Retry:
                ClearPage();
                isUpdataHtml = true;
                iniData();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog shown here is closed by the getUserId callbacks or by the WebViewClient
     * when the page finishes or fails. When islogin is anything other than 1, a user id is fetched
     * first; otherwise the stored BaseApplication.userid is used as it is.
     */
    private void iniData() {
        ((FrameActivity) getActivity()).showProgressDialog();
        if (BaseApplication.islogin != 1) {
            getUserId();
        } else {
            iniDataLoad();
        }
    }

    /**
     * Hides the WebView and shows the retry layout; DissFailLin reverses this.
     */
    private void ShowFailLin() {
        wvShopDeals.setVisibility(View.GONE);
        linPageRetry.setVisibility(View.VISIBLE);
    }

    private void DissFailLin() {
        wvShopDeals.setVisibility(View.VISIBLE);
        linPageRetry.setVisibility(View.GONE);
    }

    /**
     * Registers the device with its IMEI, its IMSI and a UserId of "0". The returned id is stored
     * in BaseApplication.userid and in preferences before the page loads.
     */
    private void getUserId() {
        Map<String, String> map = new HashMap<>();
        map.put("Imei", DeviceUtils.getIMEI(getActivity()));
        map.put("Imsi", DeviceUtils.getIMSI(getActivity()));
        map.put("UserId", "0");

        String url = "https://interface.deals-host.example/api/user/activateuser.json";

        ((FrameActivity) getActivity()).postData(url, "userInfo", UserInfo.class, map, new Y_NetWorkSimpleResponse<UserInfo>() {
            @Override
            public void successResponse(UserInfo bean) {
                // The response can arrive after the fragment is detached; with no activity the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                DissFailLin();
                BaseApplication.userid = bean.getUserId();
                SavePreference.save(getActivity(), "userid", bean.getUserId());

                iniDataLoad();
            }

            @Override
            public void endResponse() {
                // Like failResponse, this shows the retry layout and closes the dialog; a page
                // load that completes without error hides the retry layout again in
                // onPageFinished.
                ShowFailLin();
                if(getActivity() != null){
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void failResponse(JSONObject response) {
                ShowFailLin();
                if(getActivity() != null){
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }


    @SuppressLint("JavascriptInterface")
    private void iniDataLoad() {
        String url = "https://app.deals-host.example/temai.aspx";
        // WebSiteDetection returns "?" for this .aspx address, so the query reads
        // ?userid=<id>&isApp=1&pno=A_H5.
        url += WebSiteDetection(url) + "userid=" + BaseApplication.userid + "&isApp=1&pno=A_H5";

        WebSettings ws = wvShopDeals.getSettings();

        ws.setBuiltInZoomControls(false);
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);

        // Recomputes isUpdataHtml from the saved timestamp; the cache clearing and cache mode
        // below follow the new value.
        checkHtmlUpdate();

        if (isUpdataHtml) {
            ClearPage();
        }

        // With an update due and a Wi-Fi or mobile connection, the page follows normal HTTP
        // caching. Otherwise any cached copy is used even if it has expired, and the network only
        // when nothing is cached. For example, being offline with an update due still gives
        // LOAD_CACHE_ELSE_NETWORK.
        if (isUpdataHtml && (DeviceUtils.isWifi(getActivity()) || DeviceUtils.isMOBILE(getActivity()))) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        ws.setDomStorageEnabled(true);


        // 30 MB (1024 × 1024 × 30 bytes) cap for the application cache, which shares its directory
        // with the database.
        ws.setAppCacheMaxSize(1024 * 1024 * 30);
        ws.setDatabaseEnabled(true);

        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        ws.setDatabasePath(cacheDirPath);
        ws.setAppCachePath(cacheDirPath);
        ws.setAppCacheEnabled(true);


        ws.setPluginState(WebSettings.PluginState.ON);

        // Page script calls shareApp() through the name jsObj, so the page must use this same
        // name.
        wvShopDeals.addJavascriptInterface(getHtmlObject(), "jsObj");
        wvShopDeals.setVerticalScrollBarEnabled(false);
        wvShopDeals.loadUrl(url);
    }

    /**
     * Picks the character that starts the query string: "?" when the address ends in html or aspx,
     * "&" for any other ending, and an empty string when it is null, empty or four characters or
     * fewer. For example, "list.php?a=1" ends in "?a=1" and yields "&".
     */
    public String WebSiteDetection(String url) {
        String strTemp = "";
        if (!TextUtils.isEmpty(url) && url.length() > 4) {
            String temp = url.substring(url.length() - 4);
            switch (temp) {

                case "html":
                    strTemp = "?";
                    break;

                case "aspx":
                    strTemp = "?";
                    break;

                default:
                    strTemp = "&";
                    break;
            }
        }

        return strTemp;
    }

    private Object getHtmlObject() {
        return new Object() {

            @JavascriptInterface
            public void shareApp() {
                // Builds fixed share content (title, text, download link and icon image) and hands
                // it to the share dialog singleton, marked as an app share.
                ShareContent shareData = new ShareContent();
                shareData.mTitle = "banana!";
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.deals-host.example";

                UMImage umImage = new UMImage(getActivity(), "http://cm.qzonestyle.gtimg.cn/open/app_icon/00/00/00/00/YOUR_QQ_APP_ID_100_m.png");

                shareData.mMedia = umImage;
                UmengAlertDialog.getInstance(getActivity()).setShareData(shareData).setAppShare(true);
            }

        };
    }


    // Refresh when the page is older than the update interval, from another day, or from before noon once it is past noon
    private void checkHtmlUpdate() {
        // Starts as due; a positive age below upDataTime clears it, so an age of zero or less
        // keeps it due. Example: saved at 09:00 and now 13:00 on the same day, the 4-hour age
        // clears the flag, then the noon rule below sets it again.
        boolean isLoad = true;

        long lastTime = SavePreference.getLong(getActivity(), "lastUpdataDealHtml");


        long sysTiem = System.currentTimeMillis();

        if ((sysTiem - lastTime < upDataTime) && (sysTiem - lastTime > 0)) {
            isLoad = false;

        }
        String t = BananaDateUtils.format(lastTime, "yyyy-MM-dd hh:mm:ss");
        // Day of month and 24-hour hour of the saved time, compared with the current time below.
        String day = BananaDateUtils.format(lastTime, "dd");
        String hh = BananaDateUtils.format(lastTime, "HH");

        Date date = new Date();

        String sys = BananaDateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss");
        // Characters 8 and 9 of yyyy-MM-dd hh:mm:ss are the day of month, so this lines up with
        // the dd string above.
        String systemDay = sys.substring(8, 10);

        if (!systemDay.equals(day)) {
            isLoad = true;
        } else {
            // On the same day, a page saved before 12:00 is refreshed once the current hour is 12
            // or later.
            if (date.getHours() > 11 && Integer.valueOf(hh).intValue() < 12) {
                isLoad = true;
            }
        }


        BananasLoger.debug(t + "--天数：" + day + "---小时为：》-----" + hh +
                "--特卖页面-现在时间：" + sysTiem + "上次更新时间：" + lastTime + "是否更新：" + isLoad +
                "计算后结果：" + (sysTiem - lastTime));
        // iniDataLoad reads this right after the call, and onPageFinished reads it when the load
        // ends.
        isUpdataHtml = isLoad;
    }


    /**
     * Drops the WebView's cache, disk files included, and its back history.
     */
    private void ClearPage() {
        wvShopDeals.clearCache(true);
        wvShopDeals.clearHistory();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        // Pull-to-refresh reloads the current URL with the update flag set and without
        // checkHtmlUpdate, so the load that finishes stores a new update time.
        srlDealsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClearPage();
                isUpdataHtml = true;

                wvShopDeals.loadUrl(wvShopDeals.getUrl());
            }
        });

        wvShopDeals.setWebChromeClient(new WebChromeClient());

        wvShopDeals.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is taken over: addresses that Utils.openOutside accepts are
                // handled there, and all others open in ShopWebActivity under the key webUrl.
                // Returning true keeps this WebView on the deals page.
                if (Utils.openOutside(view, url)) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", url);
                ((FrameActivity) getActivity()).startAct(ShopWebActivity.class, bundle);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at each start so an error from an earlier load does not hide a later
                // page that loads without error.
                isLoadFail = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This also runs for failed loads, so the spinner stops either way.
                srlDealsRefresh.setRefreshing(false);


                if (!isLoadFail) {
                    DissFailLin();
                }

                // The update time is stored only after a fresh load with no error; a failed load
                // keeps the old time, so the next check still finds the page due.
                if (isUpdataHtml && !isLoadFail) {
                    if (getActivity() != null) {
                        SavePreference.save(getActivity(), "lastUpdataDealHtml", System.currentTimeMillis());
                    }

                    BananasLoger.debug("特卖页面-现在时间进行页面更新");


                }

                if(getActivity() != null){
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // When onPageFinished runs for this load, the flag keeps the retry layout visible
                // and skips saving the update time.
                isLoadFail = true;

                ShowFailLin();

                srlDealsRefresh.setRefreshing(false);
                if(getActivity() != null){
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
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

        wvShopDeals.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeds the anchor on the first event when no ACTION_DOWN has been seen.
                if (moveDistance == 0) {
                    moveDistance = event.getRawY();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveDistance = event.getRawY();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // A finger that moves more than 200px up from the anchor calls
                    // setVisibility(false), and more than 200px down calls setVisibility(true).
                    // The anchor then resets, so each further 200px counts again. Example: anchor
                    // 900 and raw Y 650 gives 900 > 850, so false.
                    if (moveDistance > (event.getRawY() + 200)) {
                        ((MainActivity) getActivity()).setVisibility(false);
                        moveDistance = event.getRawY();
                    } else if (moveDistance < (event.getRawY() - 200)) {
                        ((MainActivity) getActivity()).setVisibility(true);
                        moveDistance = event.getRawY();
                    }

                }

                // Returning false passes the event on to the WebView, so scrolling and taps still
                // work.
                return false;
            }
        });
    }
}
