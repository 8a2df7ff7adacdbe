/*
 * Loads, in one request, the posts where other users mentioned the current user, and lists them.
 * If the request fails or nothing comes back, the page shows a toast and closes, so it is never
 * left open without a list.
 */
package social.ibananas.cn.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.AtPeopleAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.SupportIn;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

/**
 * @我的：别人发帖时@了我
 */
public class AtPeopleActivity extends FrameActivity {

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private AtPeopleAdapter atPeopleAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_receivedbanana);
    }

    @Override
    public void initData() {
        super.initData();
        // The title bar is added as a list header, so it scrolls with the items instead of staying
        // fixed.
        TitleBarView titleBarView = new TitleBarView(this, null, "@我的");
        loadListView.addHeaderView(titleBarView);
        // Load-more is turned off because the whole list comes from a single request with no
        // paging.
        loadListView.setPullLoadEnable(false);
        getAtData();
    }

    private void getAtData() {
        showProgressDialog();
        String url = "https://api.example/api/user/getnotifyofinviteanswer.json";
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        url = PathParameterUtils.parameter(this, url, map, true);
        // The request uses BaseApplication.userid. The two key strings and SupportIn.class go to
        // the base class's getTwoData, which passes the parsed SupportIn items to successResponse.
        getTwoData(url, "inviteAnswerList", "inviteAnswer", new Y_NetWorkResponse<SupportIn>() {
            @Override
            public void successResponse(List<SupportIn> datas, String result) {
                dismissProgressDialog();
                atPeopleAdapter = new AtPeopleAdapter(AtPeopleActivity.this, datas);
                loadListView.setAdapter(atPeopleAdapter);
            }

            @Override
            public void failResponse(JSONObject result) {
                // A failure response is treated as having no mentions; the page closes after the
                // toast.
                dismissProgressDialog();
                showToast("还没有人@过你哦!");
                finish();
            }

            @Override
            public void endResponse() {
                // This path is treated as a network failure; it also closes the page.
                dismissProgressDialog();
                showToast("网络连接失败!");
                finish();
            }
        }, SupportIn.class);
    }
}
