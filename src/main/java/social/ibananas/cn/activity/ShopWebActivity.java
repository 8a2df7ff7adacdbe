/*
 * Shows a shop web page in a WebView and lets the page control navigation and Alipay payment
 * through a JavaScript bridge named jsObj. initData sets up the WebView and loads the URL from the
 * webUrl extra. initWidget installs clients that show and hide a progress dialog and switch
 * between the page and a retry panel. When the page calls goalipay, getData fetches signing values
 * from the server into the PARTNER, SELLER and RSA_PRIVATE fields. getOrderInfo then builds the
 * order string, AliPay signs it and runs PayTask on a worker thread, and mHandler loads a status
 * page with the outcome on the main thread.
 */
package social.ibananas.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.AlipaySign;
import social.ibananas.cn.entity.PayResult;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.event.GoShopCarEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.SignUtils;
import social.ibananas.cn.widget.TitleBarView;
import social.ibananas.cn.utils.Utils;

/** 商城网页页面，含支付宝支付 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopWebActivity extends FrameActivity {

	@InjectView(id = R.id.wv_weburl)
	private WebView wv_weburl;
	@InjectView(click = true, id = R.id.lin_PageRetry)
	private LinearLayout linPageRetry;
	@InjectView(click = true, id = R.id.tv_Retry)
	private TextView tvRetry;
	
	@InjectView(id = R.id.titleBar)
	private TitleBarView titleBar;
	
	/**支付宝支付  */
	private String PARTNER = "";
	/**
	 * SELLER, RSA_PRIVATE and the PARTNER field above start empty and are set only in getData's
	 * success callback, which is the only caller of getOrderInfo, so the order string is always
	 * built after they are filled.
	 */
	private String SELLER = "";
	private String RSA_PRIVATE = "";
	/**
	 * Tag on the message the pay thread sends to mHandler; handleMessage ignores any other what
	 * value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Set by getOrderInfo and read later by mHandler to build the status page URL, so it holds the
	 * trade number of the latest payment attempt.
	 */
	private String OutTradeNo = "";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_weburl);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void initData() {
		super.initData();
		
		titleBar.setVisibility(View.GONE);
		
		/**分享弹出页面需要*/
		BaseApplication.mShareAPI = UMShareAPI.get(this);
		
		// Paired with dismissProgressDialog in onPageFinished, which closes it once the first page
		// has loaded.
		showProgressDialog();
		String url = getIntent().getStringExtra("webUrl");

		WebSettings ws = wv_weburl.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setBlockNetworkImage(false);
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setDomStorageEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);

		// Exposes the object from getHtmlObject to page scripts as jsObj; on API 17 and later only
		// its @JavascriptInterface methods can be called from JavaScript.
		wv_weburl.addJavascriptInterface(getHtmlObject(), "jsObj");

		wv_weburl.setVerticalScrollBarEnabled(false);

		wv_weburl.loadUrl(url);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		case R.id.tv_Retry:
			// onPageFinished hides the retry panel again and shows the WebView once the reload
			// succeeds.
			wv_weburl.reload();
			break;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		wv_weburl.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		wv_weburl.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false; 别的站点的链接交给浏览器
				if (!Utils.openOutside(view, url)) {
					// The method always returns true, so the WebView never follows a link on its
					// own; any URL that Utils.openOutside does not take is loaded here explicitly
					// and stays in this page.
					view.loadUrl(url);
				}
				return true;
			}

			// Runs after every page load, so the slide hint is offered on each load until
			// BaseApplication.isFirst_RightHint becomes true; it also undoes the retry panel that
			// onReceivedError shows.
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();	
				//第一次进入商城 显示右滑返回 提示对话框
				if(!BaseApplication.isFirst_RightHint){
					showRightSlideDialog();
				}
				super.onPageFinished(view, url);
				wv_weburl.setVisibility(View.VISIBLE);
				linPageRetry.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each navigation, including the reload done in onPause, shows the progress dialog
				// again.
				showProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The newer overload below only calls super, and the platform default forwards
				// main-frame errors to this method, so main-frame failures reach the retry panel
				// on all API levels.
				wv_weburl.setVisibility(View.GONE);
				linPageRetry.setVisibility(View.VISIBLE);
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
	}

	/** 定义js供html页面调用 */
	private Object getHtmlObject() {
		// The bridge methods run on a WebView background thread, not the main thread; each one
		// that leaves the page calls finish on this activity.
		Object insertObj = new Object() {
			@JavascriptInterface
			public void gotohome() {
				// Listeners registered with EventBus receive ExitEvent before this page closes;
				// goshopcar below does the same with GoShopCarEvent.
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
			public void goalipay(String cargoName, String cargoInfo,
					String money, String outTradeNo) {
				// Payment starts only if money parses as a number greater than zero and all three
				// strings are non-empty; otherwise a toast is shown and no request is sent.
				if (Float.valueOf(money) > 0 && outTradeNo.length() > 0
						&& cargoName.length() > 0 && cargoInfo.length() > 0) {
					getData(cargoName, cargoInfo, money, outTradeNo);
				} else {
					showToast("商品信息异常！");
				}
			}

			@JavascriptInterface
			public void gosubmitorder(String url) {
				// A null or empty URL is ignored; otherwise this instance closes and a new
				// ShopWebActivity opens with the given URL.
				if (url != null && url.length() > 0) {
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("webUrl", url);
					startAct(ShopWebActivity.class, bundle);
				}
			}

			@JavascriptInterface
			public void gomyorder() {
				// Closes the shop and opens the fixed order page in WebUrlActivity, with a title
				// extra.
				finish();
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", "https://app.shop-demo.example/mine_new.aspx");
				bundle.putString("webTitle", "我的订单");
				startAct(WebUrlActivity.class, bundle);
			}
		};
		return insertObj;
	}

	private String sign(String content) {
		// Signs with RSA_PRIVATE, which holds the value received in getData's success callback.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	private String getSignType() {
		// Appended after the sign field as the last pair of payInfo.
		return "sign_type=\"RSA\"";
	}

	private void AliPay(String ordeInfo) {
		String info = ordeInfo;
		String sign = sign(ordeInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			if (sign != null) {
				// Only the signature is URL-encoded; the order fields in info stay exactly as
				// getOrderInfo quoted them.
				sign = URLEncoder.encode(sign, "UTF-8");
			} else {
				showToast("定单签名失败");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = info + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the payment UI returns, so it runs on its own thread; the raw
		// result string reaches the main thread through mHandler as an SDK_PAY_FLAG message.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ShopWebActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/** 从服务器取得支付宝支付所需的签名信息 */
	private void getData(final String subject, final String body,
			final String price, final String outTradeNo) {

		String url = "https://interface3.0.0.1.shop-demo.example/api/product/getalipaysign.json";
		Map<String, Object> map = new HashMap<String, Object>();

		// No order fields go into the map; subject, body, price and outTradeNo are kept by the
		// callback and used only when getOrderInfo runs.
		url = PathParameterUtils.parameter(ShopWebActivity.this, url, map, true);
		getData(url, "signInfo", new Y_NetWorkSimpleResponse<AlipaySign>() {

			@Override
			public void successResponse(AlipaySign bean) {
				// The nested checks call getOrderInfo only when sign, app id and seller id are all
				// non-empty. For example, if the sign is present but the app id is empty,
				// RSA_PRIVATE is overwritten, PARTNER and SELLER keep their old values, and no
				// payment starts or message appears.
				if (bean.getSign() != null && bean.getSign().length() > 0) {
					RSA_PRIVATE = bean.getSign();
					if (bean.getAppId() != null && bean.getAppId().length() > 0) {
						PARTNER = bean.getAppId();
						if (bean.getSellerId() != null
								&& bean.getSellerId().length() > 0) {
							SELLER = bean.getSellerId();

							getOrderInfo(subject, body, price, outTradeNo);
						}
					}

				}
			}

			@Override
			public void failResponse(JSONObject response) {
				// A failure is only logged; the page gets no callback and no toast is shown.
				BananasLoger.debug("----getSignInfo----" + response);
			}

			@Override
			public void endResponse() {
				BananasLoger.debug("----getSignInfo----" + "endResponse");
			}
		}, AlipaySign.class);
	}

	/** 获取支付宝信息 */
	private void getOrderInfo(String subject, String body, String price,
			String outTradeNo) {
		// Each value is wrapped in double quotes and the pairs are joined with &. For example,
		// subject Tea and price 9.90 give &subject="Tea" and &total_fee="9.90".
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// Saved before payment starts so mHandler can build the status URL for this trade.
		OutTradeNo = outTradeNo;
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		AliPay(orderInfo);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Rebuilt for each message from the current OutTradeNo and BaseApplication.userid; the
			// localpaystatus value is appended below.
			String loadurl = "https://app.shop-demo.example/paystatus.aspx?outtradeno="
					+ OutTradeNo + "&userid=" + BaseApplication.userid + "&localpaystatus=";
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */

				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					wv_weburl.loadUrl(loadurl + 0);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					wv_weburl.loadUrl(loadurl + 1);
				} else {
					wv_weburl.loadUrl(loadurl + 2);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv_weburl.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Every pause reloads the page, for example when the payment UI or a share screen covers
		// this activity, and that reload shows the progress dialog again through onPageStarted.
		wv_weburl.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through the WebView history first and closes the activity only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_weburl.canGoBack()) {
			wv_weburl.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**分享回调OnActivityResult*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the UMShareAPI instance set in initData so that share flows
		// started from the page can finish.
		BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
