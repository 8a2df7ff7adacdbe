/*
 * Lists the gifts that can be exchanged for points, under a header showing the user's point
 * balance. The list is fetched once, with no paging, and the balance comes from the first item in
 * the reply. A failed fetch shows a toast and closes the screen. The activity stays registered on
 * EventBus until onDestroy. An ExchangeEvent, such as the one GiftExChangeActivity posts after a
 * successful exchange, updates the exchange state of the row at the event's position.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.IntegralExchangeAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.IntegralExchange;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.ExchangeEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

/**
 * 兑换界面
 */
public class IntegralExchangeActivity extends FrameActivity {

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;

    /**
     * headImg and headTextView are looked up from the inflated header in initData; initWidget
     * attaches a listener to headImg, so it must already be assigned.
     */
    private ImageView headImg;
    private TextView headTextView;
    /**
     * Created only when a non-empty list arrives; onEventMainThread uses it to update rows.
     */
    private IntegralExchangeAdapter integralExchangeAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_integralexchange);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        super.initData();
        BaseApplication.mShareAPI = UMShareAPI.get(this);
        // The translucent status bar flag exists from KitKat (API 19), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View headView = View.inflate(this, R.layout.integral_exchange_top_layout, null);
        headTextView = (TextView) headView.findViewById(R.id.headTextView);
        headImg = (ImageView) headView.findViewById(R.id.headImg);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        loadListView.addHeaderView(headView);
        // Load-more is turned off because the whole list comes in one request.
        loadListView.setPullLoadEnable(false);
        getData();
    }

    //获取数据
    private void getData() {
        String url = "https://api.social-app.example/api/user/getexchangelist.json";
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "exchangeList", "exchange", new Y_NetWorkResponse<IntegralExchange>() {
            @Override
            public void successResponse(List<IntegralExchange> datas, String result) {
                // An empty list leaves both the header and the list unset; otherwise a first item
                // with 150 points shows the points label followed by 150.
                if (datas.size() > 0) {
                    headTextView.setText("我的积分:" + datas.get(0).getMyBananaCount());
                    integralExchangeAdapter = new IntegralExchangeAdapter(IntegralExchangeActivity.this, datas);
                    loadListView.setAdapter(integralExchangeAdapter);
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                showToast("没有活动可以参加...");
                finish();
            }

            @Override
            public void endResponse() {
                showToast("没有活动可以参加...");
                finish();
            }
        }, IntegralExchange.class);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes before PointsRuleActivity is started, so back from the rules
                // does not return here.
                finish();
                startAct(PointsRuleActivity.class);
            }
        });
    }

    //刷新界面
    public void onEventMainThread(BaseEvent event) {
        // Only ExchangeEvent changes this screen; other BaseEvent types are ignored.
        if (event instanceof ExchangeEvent) {
            integralExchangeAdapter.setItemIsExchange(((ExchangeEvent) event).getIsExchange(), ((ExchangeEvent) event).getPosition());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the UMShareAPI stored in initData.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
