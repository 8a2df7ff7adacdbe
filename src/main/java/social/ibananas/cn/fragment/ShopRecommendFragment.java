/*
 * Hosts the shop recommendation tab. It shows a WebView that loads a shop page with the current
 * user id appended, adds pull-to-refresh and a retry panel for failed loads, and exposes a script
 * bridge for sharing and for locking the host pager. initData sets up the refresh spinner and
 * calls iniData, which either activates the device over the network to get a user id or goes
 * straight to iniDataLoad. checkHtmlUpdate decides whether a load counts as an update, and that
 * choice sets the cache mode. The shared flags isUpdataHtml and isLoadFail link the load path to
 * the WebViewClient callbacks, and onPageFinished stores the update time that the next check
 * compares against.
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

/**
 * 商城模块的Tab页面
 */
public class ShopRecommendFragment extends FrameFragmentV4{

	/**
	 * Appended to the app's private files directory to form the one path used for both the
	 * database cache and the application cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/ShopWebViewCache";
	@InjectView(id = R.id.lin_PageRetry)
	private LinearLayout linPageRetry;
	@InjectView(click=true, id=R.id.tv_Retry)
	private TextView tvRetry;

	private View view;
	@InjectView(id = R.id.wv_ShopRecommend)
	private WebView wvShopRecommend;

	@InjectView(id = R.id.srl_RecommendRefresh)
	private SwipeRefreshLayout srlRecommendRefresh;

	/**
	 * 1000*60*60*12 = 43,200,000 ms, which fits in an int; checkHtmlUpdate uses it as the
	 * freshness window.
	 */
	private int upDataTime = 1000*60*60*12;//更新间隔：12小时
	/**
	 * Written by checkHtmlUpdate, retry and pull-to-refresh; read by iniDataLoad to pick the cache
	 * mode and by onPageFinished to decide whether to record the update time.
	 */
	private boolean isUpdataHtml=false; 
	/**
	 * Reset in onPageStarted and set by the two-argument onReceivedError, so it only describes the
	 * current load.
	 */
	private boolean isLoadFail=false;//本次页面加载出错

	/**
	 * Raw screen Y of the last reference touch point; zero means no reference has been taken yet.
	 */
	private float moveDistance;

	/**
	 * 获取布局文件
	 */
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		view = inflater.inflate(R.layout.fragment_shop_recommend, container, false);
		return view;
	}

	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch(v.getId()){

		// Clears the WebView's cache and history, sets the update flag, then reruns the whole
		// flow, including device activation when not logged in.
		case R.id.tv_Retry:
			//重新获取Userid
			ClearPage();
			isUpdataHtml = true;
			iniData();
			break;
		default:
			break;
		}
	};

	/**
	 * 数据初始化
	 */
	protected void initData() {
		super.initData();

		//显示下拉刷新样式
		srlRecommendRefresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
		//设置下拉刷新样式颜色
		srlRecommendRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// Kept in a static application field so code outside this fragment can reach the share
		// API.
		BaseApplication.mShareAPI = UMShareAPI.get(getActivity());
		iniData();

	}

	/**
	 * The progress dialog shown here is dismissed only by page finish, the legacy page error
	 * callback, or the activation fail and end callbacks.
	 */
	private void iniData() {
		((FrameActivity)getActivity()).showProgressDialog();
		if(BaseApplication.islogin != 1){
			getUserId();
		}else{
			//加载网页
			iniDataLoad();
		}
	}

	//加载网页
	@SuppressLint("JavascriptInterface") 
	private void iniDataLoad() {

		String url = "https://app.shop.example/index.aspx";
		// The base ends in aspx, so WebSiteDetection returns "?" and the query becomes
		// ?userid=<id>&isApp=1&pno=A_H5.
		url= url+WebSiteDetection(url)+"userid="+BaseApplication.userid+"&isApp=1&pno=A_H5";

		WebSettings ws = wvShopRecommend.getSettings();
		//缩放控制
		ws.setBuiltInZoomControls(false);
		//设置显示网络图片
		ws.setBlockNetworkImage(false);
		//允许执行js
		ws.setJavaScriptEnabled(true);
		//设置 js可以直接打开窗口，如window.open()，默认为false    
		ws.setJavaScriptCanOpenWindowsAutomatically(true);  
		// This is a provisional value; it is replaced below once checkHtmlUpdate has run.
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setDomStorageEnabled(true);

		//判断是否进行页面更新
		checkHtmlUpdate();

		// When an update is due, cached files and history are dropped before the load.
		if(isUpdataHtml)ClearPage();
		/** 
		 * 用户权限： android.permission.ACCESS_NETWORK_STATE 
		 * WebSettings.LOAD_DEFAULT ：根据cache-control决定是否从网络上取数据(默认的选择)。 
		 * WebSettings.LOAD_NORMAL ：不使用cache，从网络上获取数据。 
		 * WebSettings.LOAD_CACHE_ELSE_NETWORK ：只要本地有cache，不管过期与否，均使用cache中的数据。 
		 * WebSettings.LOAD_CACHE_ONLY ：从cache中读取数据。
		 */  
		if (isUpdataHtml && (DeviceUtils.isWifi(getActivity())||DeviceUtils.isMOBILE(getActivity())) ) {  
			// The network is consulted per cache-control only when an update is due and the device
			// is on wifi or mobile data. Otherwise any cached copy is used even if it has expired.
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);  

		} else {  
			ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		}  
		// 开启 DOM storage 缓存
		ws.setDomStorageEnabled(true);
		// 开启 database storage API 功能
		ws.setDatabaseEnabled(true);
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;    
		// 1024*1024*30 = 31,457,280 bytes.
		ws.setAppCacheMaxSize(1024*1024*30);//30m  
		// 设置数据库缓存路径
		ws.setDatabasePath(cacheDirPath); 
		// 设置 Application Caches 缓存目录
		ws.setAppCachePath(cacheDirPath);
		//开启Application Cache功能
		ws.setAppCacheEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON); 

		//注入JS到html
		wvShopRecommend.addJavascriptInterface(getHtmlObject(), "jsObj"); 

		//隐藏纵向上的滚动条
		wvShopRecommend.setVerticalScrollBarEnabled(false);
		// Loading triggers the onPageStarted, onPageFinished and error callbacks set in
		// initWidget.
		wvShopRecommend.loadUrl(url);
	}

	/**
	 * 显示失败Lin
	 */
	private void ShowFailLin() {
		// Together with DissFailLin, keeps exactly one of the WebView and the retry panel visible.
		wvShopRecommend.setVisibility(View.GONE);
		linPageRetry.setVisibility(View.VISIBLE);
	}	

	/**
	 * 隐藏失败Lin
	 */
	private void DissFailLin() {
		wvShopRecommend.setVisibility(View.VISIBLE);
		linPageRetry.setVisibility(View.GONE);
	}	

	/**
	 * 激活用户并获取Userid
	 */
	private void getUserId() {

		// The activation request sends the device IMEI and IMSI with UserId "0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("Imei", DeviceUtils.getIMEI(getActivity()));
		map.put("Imsi", DeviceUtils.getIMSI(getActivity()));
		map.put("UserId", "0");

		String url = "https://interface.shop.example/api/user/activateuser.json";

		((FrameActivity)getActivity()).postData(url, "userInfo", UserInfo.class, map, 
				new Y_NetWorkSimpleResponse<UserInfo>() {

			@Override
			public void successResponse(UserInfo bean) {
				// The response may arrive after the fragment has detached, so it stops here
				// without touching views or preferences.
				if(getActivity() == null)return;
				DissFailLin();
				// The id is held in the static field for the URL and also persisted in
				// preferences.
				BaseApplication.userid=bean.getUserId();
				SavePreference.save(getActivity(), "userid", bean.getUserId());

				//数据获取后加载数据
				iniDataLoad();
			}

			@Override
			public void failResponse(JSONObject response) {
				ShowFailLin();
				if(getActivity() != null)((FrameActivity)getActivity()).dismissProgressDialog();
			}

			@Override
			public void endResponse() {
				// Does the same as failResponse: shows the retry panel and dismisses the dialog.
				ShowFailLin();
				if(getActivity() != null)((FrameActivity)getActivity()).dismissProgressDialog();
				BananasLoger.debug("shopREendResponse");
			};
		});

	}

	/**
	 * 网址检测：返回拼接参数所需的分隔符
	 */
	public String WebSiteDetection(String url) {

		// Returns "" for a null or empty URL, or one of four characters or fewer. It returns "?"
		// when the last four characters are html or aspx, and "&" otherwise. For example, "a.html"
		// gives "?" and "x.php?a=1" gives "&".
		String s = "";
		if (!TextUtils.isEmpty(url)&&url.length()>4) {

			switch (url.substring(url.length()-4)) {
			case "html":
				s="?";
				break;
			case "aspx":
				s="?";
				break;
			default:
				s="&";
				break;
			}
		}

		return s;
	}

	private Object getHtmlObject(){
		// Exposed to page scripts as jsObj; only methods annotated with @JavascriptInterface can
		// be called from the page.
		return new Object(){
			//"jsObj"，调用方法得名字  
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void shareApp() {

				//分享的内容
				ShareContent shareData = new ShareContent();
				shareData.mTitle = "banana!";
				shareData.mText = "两性情趣交流社区，有态度大胆聊!";
				shareData.mTargetUrl = "http://download.fruit-app.example";
				UMImage umImage = new UMImage(getActivity(), "http://cm.qzonestyle.gtimg.cn/open/app_icon/04/57/43/60/1104574360_100_m.png");
				shareData.mMedia = umImage;

				// Hands the built content to the singleton share dialog and marks it as an app
				// share.
				UmengAlertDialog.getInstance(getActivity()).setShareData(shareData).setAppShare(true);
			}  

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void stopSlide(){  
				// stopSlide passes true and startSlide passes false to setViewPagerOnTouch. Both
				// cast the host, so the activity must be a MainActivity.
				BananasLoger.debug("ViewPager停止滑动");
				((MainActivity)getActivity()).setViewPagerOnTouch(true);
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public void startSlide(){
				BananasLoger.debug("ViewPager可以滑动");
				((MainActivity)getActivity()).setViewPagerOnTouch(false);
			}

		};
	}


	/**
	 * 根据上次更新时间进行判断，是否更新这个页面
	 */
	private void checkHtmlUpdate() {
		boolean isLoad = true;
		long lastTime = SavePreference.getLong(getActivity(), "lastUpdataRecommendHtml");
		long sysTiem = System.currentTimeMillis();

		// Within the window (0, 12 h) since the last update, no update; a zero or negative gap,
		// such as after the clock moved back, counts as stale.
		if( (sysTiem - lastTime) < upDataTime && (sysTiem - lastTime) > 0){
			isLoad = false;
		}

		String t=BananaDateUtils.format(lastTime, "yyyy-MM-dd hh:mm:ss");
		String hh=BananaDateUtils.format(lastTime, "HH");
		String day=BananaDateUtils.format(lastTime, "dd");
		Date date = new Date();

		// Characters 8–10 of "yyyy-MM-dd ..." are the day of month, compared with the stored day.
		// The day and noon rules can only force an update, never cancel one. For example, a stored
		// hour of 09 with the current hour 14 on the same day updates, while 13 and 15 falls back
		// to the window result.
		String tempDay = BananaDateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss").substring(8, 10);
		if(!tempDay.equals(day)){
			//如果不是同一天，则更新
			isLoad = true;

		}else if(date.getHours() > 11 && Integer.valueOf(hh).intValue() < 12){
			//如果是同一天而且现在的小时大于11而且记录的时间为上午，则更新；上午只更新一次
			//反之不更新
			isLoad = true;
		}

		BananasLoger.debug(t+"天为："+day+"---小时为：》"+hh+"--推荐页面-现在时间："+sysTiem+
				"上次更新时间："+lastTime+"是否更新："+isLoad+"计算后结果："+(sysTiem - lastTime)) ;

		// iniDataLoad reads this right after the call to choose the cache mode.
		isUpdataHtml = isLoad;

	}

	/**
	 * clearCache(true) also deletes the disk cache files, not only the in-memory ones.
	 */
	private void ClearPage(){
		//清除缓存
		wvShopRecommend.clearCache(true);  
		//清除历史记录
		wvShopRecommend.clearHistory(); 
	}

	/**
	 * 事件监听以及一些初始化
	 */
	protected void initWidget(View parentView) {
		super.initWidget(parentView);

		//设置下拉刷新的方法
		srlRecommendRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//清除缓存及历史记录
				ClearPage();

				// Forcing the flag makes onPageFinished record a new update time; getUrl reloads
				// the same URL, user id query included.
				isUpdataHtml = true;
				wvShopRecommend.loadUrl(wvShopRecommend.getUrl());
			}
		});

		wvShopRecommend.setWebChromeClient(new WebChromeClient());
		wvShopRecommend.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				BananasLoger.debug("网址为："+url);
				// URLs that Utils.openOutside accepts are consumed there. Every other link is sent
				// to ShopWebActivity under "webUrl", and returning true keeps this WebView on the
				// recommend page.
				if (Utils.openOutside(view, url)) {
					return true;
				}
				//跳转至ShopWebActivity
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", url);
				((FrameActivity)getActivity()).startAct(ShopWebActivity.class, bundle);

				//false在原WebView打开网址，true重启调用
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isLoadFail = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Stops the pull spinner on success or failure alike. The retry panel is hidden,
				// and the timestamp saved, only when the load did not fail.
				srlRecommendRefresh.setRefreshing(false);
				if(!isLoadFail)DissFailLin();
				if(isUpdataHtml && !isLoadFail){
					if(getActivity() != null)SavePreference.save(getActivity(), "lastUpdataRecommendHtml", System.currentTimeMillis());
					BananasLoger.debug("推荐页面-现在时间进行页面更新");
				}
				if(getActivity() != null)((FrameActivity)getActivity()).dismissProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only this older overload sets the failure flag and shows the retry panel; the
				// newer error overloads below just defer to the base class.
				isLoadFail = true;
				srlRecommendRefresh.setRefreshing(false);
				ShowFailLin();
				if(getActivity() != null)((FrameActivity)getActivity()).dismissProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});

		//检测到有滑动方向的改变
		wvShopRecommend.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The very first event ever seeds the reference so that a move with no preceding
				// down still has a starting point.
				if(moveDistance == 0){
					moveDistance = event.getRawY(); 
				}

				if(event.getAction() == MotionEvent.ACTION_DOWN){

					moveDistance = event.getRawY(); 
				}

				if(event.getAction() == MotionEvent.ACTION_MOVE){
					// Moving up more than 200 px from the reference calls setVisibility(false),
					// and moving down more than 200 px calls setVisibility(true). The reference
					// then resets, so another 200 px is needed. For example, a down at 800 and a
					// move to 590 gives 800 > 790, which hides and sets the reference to 590.
					if(moveDistance > event.getRawY()+200){
						((MainActivity)getActivity()).setVisibility(false);	
						moveDistance = event.getRawY();
					}else if(moveDistance < event.getRawY()-200){
						((MainActivity)getActivity()).setVisibility(true);
						moveDistance = event.getRawY();
					}
				}

				// Returning false leaves the event to the WebView, so the page still scrolls
				// normally.
				return false;
			}
		});

	}

}
