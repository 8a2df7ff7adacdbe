/*
 * Shows the gift passed in through the intent and collects the shipping details needed to exchange
 * it. On start it fetches the user's saved receiving info to prefill the form. If no address is
 * saved, it starts AMap location and shows a placeholder until the first successful fix writes in
 * an address. On confirm it checks the fields and posts the exchange. On success it sends an
 * ExchangeEvent carrying the caller's list position, then closes after 200 ms. The location client
 * lives between initAmap and onPause, and is stopped early once the first fix succeeds.
 */
package social.ibananas.cn.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.UserReceive;
import social.ibananas.cn.event.ExchangeEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.DeleteLineTextView;
import social.ibananas.cn.widget.InputView;

/**
 * 礼物兑换界面
 */
public class GiftExChangeActivity extends FrameActivity implements AMapLocationListener {

    @InjectView(id = R.id.goodsImage)
    private ImageView goodsImage;
    @InjectView(id = R.id.goodsName)
    private TextView goodsName;
    @InjectView(id = R.id.goodsPrice)
    private DeleteLineTextView goodsPrice;
    /**
     * TransportMode and ExpressCharge are filled from the getData reply, not typed by the user.
     */
    @InjectView(id = R.id.TransportMode)
    private InputView TransportMode;
    @InjectView(id = R.id.ExpressCharge)
    private InputView ExpressCharge;
    @InjectView(id = R.id.Consignee)
    private InputView Consignee;
    @InjectView(id = R.id.ContactInformation)
    private InputView ContactInformation;
    @InjectView(id = R.id.ReceivingAddress)
    private InputView ReceivingAddress;
    @InjectView(id = R.id.bottomRelaLayout)
    private RelativeLayout bottomRelaLayout;
    @InjectView(id = R.id.ConfirmPayment, click = true)
    private TextView ConfirmPayment;
    /**
     * Stays null unless initAmap runs, which happens only when the server has no saved address;
     * onPause null-checks it for that reason.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_giftexchange);
    }

    @Override
    public void initData() {
        super.initData();
        KeyBoardUtils.closeKeyBoard(this);
        // The caller supplies goodsImg, goodsName and goodsPrice as string extras; a price of "25"
        // is shown as "￥25".
        PicLoadingUtils.initImageLoader(getIntent().getStringExtra("goodsImg"), goodsImage);
        goodsName.setText(getIntent().getStringExtra("goodsName"));
        goodsPrice.setText("￥" + getIntent().getStringExtra("goodsPrice"));
        getData();
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ConfirmPayment:
                //提交数据
                if (TransportMode.getRightEdit().length() < 1) {
                    showToast("对不起,网络故障");
                    return;
                }
                // Minimum lengths are 2 characters for the name, 8 for the phone and 6 for the
                // address; for example a 7-digit number is rejected.
                if (Consignee.getRightEdit().length() < 2) {
                    showToast("输入的收件人姓名必须是2个字或以上!");
                    return;
                }
                if (ContactInformation.getRightEdit().length() < 8) {
                    showToast("手机或电话号码输入有误!");
                    return;
                }
                // The placeholder written by getData is longer than 6 characters, so it is
                // compared explicitly to block submitting before the location fix replaces it.
                if (ReceivingAddress.getRightEdit().length() < 6 || "请稍候,系统正在定位到您所在的位置.".equals(ReceivingAddress.getRightEdit())) {
                    showToast("地址输入不够详细,请检查!");
                    return;
                }
                postData();
                break;
        }
    }

    //上传用户收货信息
    private void postData() {
        // Each of the three callbacks below dismisses this dialog.
        showProgressDialog();
        String url = "https://api.social-app.example/api/user/exchange.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + BaseApplication.userid);
        // A missing goodsId extra is sent as "0"; the values are turned into strings because this
        // form map holds only strings.
        map.put("ExchangeId", "" + getIntent().getIntExtra("goodsId", 0));
        map.put("Name", Consignee.getRightEdit());
        map.put("Mobile", ContactInformation.getRightEdit());
        map.put("Address", ReceivingAddress.getRightEdit());
        postData(url, "兑换失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                dismissProgressDialog();
                showToast("兑换成功!");
                // IntegralExchangeActivity reads this event's position and exchange flag to update
                // the matching row in its list.
                EventBus.getDefault().post(new ExchangeEvent(getIntent().getIntExtra("position", 0), 1));
                // The handler is bound to the main thread's looper, so finish runs there 200 ms
                // after the toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void failResponse(JSONObject response) {
                dismissProgressDialog();
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();

            }
        });
    }

    //获取用户信息
    private void getData() {
        String url = "https://api.social-app.example/api/user/getreceiveinfo.json";
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        // UserId is added to the URL as a query parameter because this is a GET request, unlike
        // the posted form in postData.
        url = PathParameterUtils.parameter(this, url, map, true);
        getData(url, "receive", new Y_NetWorkSimpleResponse<UserReceive>() {
            @Override
            public void successResponse(UserReceive bean) {
                // A field is overwritten only when the server value is non-empty, so blank server
                // fields leave the input untouched.
                if (!TextUtils.isEmpty(bean.getName())) {
                    Consignee.setRightEdit(bean.getName());
                }
                if (!TextUtils.isEmpty(bean.getMobile())) {
                    ContactInformation.setRightEdit(bean.getMobile());
                }
                if (!TextUtils.isEmpty(bean.getAddress())) {
                    ReceivingAddress.setRightEdit(bean.getAddress());
                } else {
                    // Location is started before the placeholder is set; onLocationChanged later
                    // replaces the placeholder with the resolved address.
                    initAmap();
                    ReceivingAddress.setRightEdit("请稍候,系统正在定位到您所在的位置.");
                }
                TransportMode.setRightEdit(bean.getExpress(), false);
                // For example, an express price of 10 is shown as "￥10".
                ExpressCharge.setRightEdit("￥" + bean.getExpressPrice(), false);
            }

            @Override
            public void failResponse(JSONObject response) {
                // Without this reply the form cannot be completed, so the screen shows a toast and
                // closes.
                showToast("页面数据有误，请检查网络,正在为您返回上一页");
                finish();
            }

            @Override
            public void endResponse() {
                showToast("页面数据有误，请检查网络,正在为您返回上一页");
                finish();
            }
        }, UserReceive.class);
    }

    /**
     * 初始化并启动高德定位
     */
    private void initAmap() {
        //初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        // Address lookup is enabled so that getAddress on each fix returns text that can be put
        // straight into the form.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位，拿到结果后再停止
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        // In continuous mode fixes arrive every 60000 ms (60 s); because the first successful fix
        // stops the client, later fixes only matter when earlier ones fail.
        mLocationOption.setInterval(60000);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a successful fix. The address then overwrites the field,
            // including anything the user typed while waiting.
            if (aMapLocation.getErrorCode() == 0) {
                mLocationClient.stopLocation();
                ReceivingAddress.setRightEdit(aMapLocation.getAddress());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLocationClient) {
            // The client is destroyed on pause rather than on destroy, so location is not
            // restarted if the user comes back.
            mLocationClient.onDestroy();
        }
    }
}
