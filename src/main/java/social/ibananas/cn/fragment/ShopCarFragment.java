/*
 * Shows the shopping cart as a web page inside a WebView, with a retry layout that replaces it
 * when loading fails. Loading starts with a progress dialog; if the app is not logged in, a user
 * id is first requested from the server with the device IMEI and IMSI, stored, and then used as a
 * query parameter of the cart page. The WebViewClient tracks a load-failure flag across page
 * start, error and finish to decide whether the page or the retry layout stays visible. Links
 * tapped in the page open in a separate activity instead of inside this WebView.
 */
package social.ibananas.cn.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.ShopWebActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.UserInfo;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.utils.Utils;

/**
 * 购物车
 */
public class ShopCarFragment extends FrameFragmentV4 {
    private View view;
    @InjectView(id = R.id.wv_ShopCar)
    private WebView wvShopCar;
    @InjectView(id = R.id.lin_PageRetry)
    private LinearLayout linPageRetry;
    @InjectView(id = R.id.tv_Retry, click = true)
    private TextView tvRetry;
    @InjectView(id = R.id.lv_ShopCarList)
    private ListView lvShopCarList;
    @InjectView(id = R.id.re)
    private RelativeLayout relativeLayout;
    @InjectView(id = R.id.lin_ChooseAll, click = true)
    private LinearLayout linChooseAll;
    @InjectView(id = R.id.re_ShopDeals)
    private RelativeLayout reShopDeals;
    @InjectView(id = R.id.iv_ChooseAll)
    private ImageView ivChooseAll;
    /**
     * Starts true to match the selected choose-all icon set in initData.
     */
    private boolean isSelectAll = true;
    /**
     * Reset at each page start and set by the error callback, so onPageFinished can tell whether
     * the load it ends went wrong.
     */
    private boolean isLoadFail = false;//本次页面加载出错

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopcar_layout, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();

        // Top padding equals the status bar height plus 45dp converted to pixels, pushing the
        // content below the area those occupy.
        relativeLayout.setPadding(0, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(45.0F, getActivity()), 0, 0);
        ivChooseAll.setImageResource(R.mipmap.choose_all_select);

        iniData();
    }

    private void iniData() {
        ((FrameActivity) getActivity()).showProgressDialog();
        // When islogin is not 1 a user id must be obtained first; getUserId then calls iniDataLoad
        // itself on success.
        if (BaseApplication.islogin != 1)
            getUserId();
        else {
            iniDataLoad();
        }

    }

    /**
     * Hides the WebView and shows the retry layout, whose tv_Retry click runs iniData again.
     */
    private void ShowFailLin() {
        wvShopCar.setVisibility(View.GONE);
        linPageRetry.setVisibility(View.VISIBLE);
    }

    private void DissFailLin() {
        wvShopCar.setVisibility(View.VISIBLE);
        linPageRetry.setVisibility(View.GONE);
    }


    /**
     * 用imei换取新用户id
     */
    private void getUserId() {
        Map<String, String> map = new HashMap<>();
        // The request carries the device identifiers with UserId "0", and the server answers with
        // a userInfo object holding the new id.
        map.put("Imei", DeviceUtils.getIMEI(getActivity()));
        map.put("Imsi", DeviceUtils.getIMSI(getActivity()));
        map.put("UserId", "0");
        String url = "https://interface.shop.example/api/user/activateuser.json";
        ((FrameActivity) getActivity()).postData(url, "userInfo", UserInfo.class, map, new Y_NetWorkSimpleResponse<UserInfo>() {

            @Override
            public void successResponse(UserInfo bean) {
                // Skips all work once the fragment has no activity, because the preference save
                // and page load need a Context.
                if (getActivity() == null)
                    return;
                //请求成功之后
                DissFailLin();
                // The id is kept both in memory and in preferences under "userid" before
                // iniDataLoad reads BaseApplication.userid into the cart URL.
                BaseApplication.userid = bean.getUserId();
                SavePreference.save(getActivity(), "userid", bean.getUserId());
                iniDataLoad();
            }

            @Override
            public void failResponse(JSONObject response) {
                // Both the failure and end callbacks show the retry layout and close the dialog
                // opened by iniData.
                ShowFailLin();
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void endResponse() {
                ShowFailLin();
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
            }
        });
    }


    @SuppressLint("JavascriptInterface")
    private void iniDataLoad() {
        String url = "https://app.shop.example/cart.aspx";
        //判断是否携带参数
        url += WebSiteDetection(url);
        url += "userid=" + BaseApplication.userid + "&isApp=1";

        WebSettings ws = wvShopCar.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // This cache mode is overwritten just below by the network check.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);

        //判断网络
        if (DeviceUtils.isWifi(getActivity()) || DeviceUtils.isMOBILE(getActivity())) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 无网络时优先读取缓存
        }
        ws.setDomStorageEnabled(true);// DOM Storage
        ws.setDatabaseEnabled(true);
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "ShopWebViewCache";
        // The database and app cache share one path built from the app's files directory.
        ws.setDatabasePath(cacheDirPath);
        ws.setAppCachePath(cacheDirPath);
        ws.setAppCacheEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);

        // The page can reach the object from getHtmlObject under the name jsObj.
        wvShopCar.addJavascriptInterface(getHtmlObject(), "jsObj");
        wvShopCar.setVerticalScrollBarEnabled(false); // 垂直不显示

        wvShopCar.loadUrl(url);
    }

    //根据网址后缀判断当前的参数问号或者&连接
    public String WebSiteDetection(String url) {
        String temp = "";
        String result = "";
        // Only the last four characters are checked: "a.html" gives "?", "list.aspx" gives "?",
        // and "page?x=1" ends in "?x=1" and gives "&"; a null, empty or four-character-or-shorter
        // URL gives "".
        if (!TextUtils.isEmpty(url) && url.length() > 4) {
            temp = url.substring(url.length() - 4);
            switch (temp) {
                case "html":
                    result = "?";
                    break;
                case "aspx":
                    result = "?";
                    break;
                default:
                    result = "&";
                    break;
            }
        } else
            result = "";
        return result;
    }

    private Object getHtmlObject() {
        return new Object() {
            // Only methods marked @JavascriptInterface are callable from the page's script;
            // gotohome posts an ExitEvent on the default EventBus for whatever subscriber handles
            // returning to the main screen.
            @JavascriptInterface
            public void gotohome() {
                //调用返回主界面事件
                EventBus.getDefault().post(new ExitEvent());
            }
        };
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        wvShopCar.setWebChromeClient(new WebChromeClient());

        wvShopCar.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Utils.openOutside gets the first chance to handle the URL; when it returns true
                // nothing else happens here.
                if (Utils.openOutside(view, url)) {
                    return true;
                }
                // Every other link opens ShopWebActivity with the URL under "webUrl"; returning
                // true keeps this WebView on the cart page.
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", url);
                ((FrameActivity) getActivity()).startAct(ShopWebActivity.class, bundle);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears the flag so an error from an earlier load does not hide a later
                // successful one.
                isLoadFail = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //请求成功之后
                if (!isLoadFail)
                    DissFailLin();
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older error callback is the only one here that marks the load as failed and
                // shows the retry layout; the newer overloads below only call super.
                isLoadFail = true;
                ShowFailLin();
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
                // Calling super keeps the WebView's default handling, which cancels the load on an
                // SSL error.
                super.onReceivedSslError(view, handler, error);

            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_Retry:
                // Retry repeats the whole startup path, including the user id request when not
                // logged in.
                iniData();
                break;
            case R.id.lin_ChooseAll:
                SelectAllItem();
                break;
        }
    }

    /**
     * Only flips the choose-all icon and the isSelectAll flag.
     */
    private void SelectAllItem() {
        if (isSelectAll) {
            ivChooseAll.setImageResource(R.mipmap.choose_all_unselect);
            isSelectAll = false;
        } else {
            ivChooseAll.setImageResource(R.mipmap.choose_all_select);
            isSelectAll = true;
        }
    }
}
