/*
 * Shows, in a staggered grid, the groups a user has joined: the signed-in user's own, or another
 * user's when an "OthersUserId" intent extra is present. initData builds a title header from that
 * extra, turns off load-more and fetches the list with a single request. The success callback sets
 * flags on the items and installs the adapter. The fail and end callbacks both close the screen
 * with a toast, and every call to finish posts a PostMeRefresh event.
 */
package social.ibananas.cn.activity;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.MyGroupAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.TitleBarView;
import social.ibananas.cn.widget.grid.StaggeredGridView;

/**
 * 我加入的小组
 */
public class MeGroupActivity extends FrameActivity {

    @InjectView(id = R.id.myGroupGridView)
    private StaggeredGridView myGroupGridView;
    private MyGroupAdapter myGroupAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mygroup);
    }

    @Override
    public void initData() {
        super.initData();
        TitleBarView titleBarView;
        // An absent or empty "OthersUserId" extra selects the signed-in user. The same test is
        // repeated for the request's userid and in every callback, so the title, the query and the
        // messages always refer to the same person.
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            titleBarView = new TitleBarView(this, null, "我加入的小组");
        } else {
            titleBarView = new TitleBarView(this, null, getIntent().getStringExtra("userName") + "加入的小组");
        }
        myGroupGridView.addHeaderView(titleBarView);
        // The request sends no page parameters, so there is never a further page to pull in.
        myGroupGridView.setPullLoadEnable(false);
        getMyGroupData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    //---------------------对返回键进行处理----------
    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, both on back press and when the fail or end callbacks
        // close the screen, so listeners get the refresh signal every time this screen goes away.
        EventBus.getDefault().post(new PostMeRefresh(true));
    }

    private void getMyGroupData() {
        showProgressDialog();
        String url = "https://api.example/api/user/getmygrouplist.json";
        Map<String, Object> map = new HashMap<String, Object>();
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
            map.put("userid", BaseApplication.userid);
        else
            map.put("userid", getIntent().getStringExtra("OthersUserId"));
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "groupList", "group", new Y_NetWorkResponse<Group>() {
            @Override
            public void successResponse(List<Group> datas, String result) {
                dismissProgressDialog();
                // An empty list installs no adapter, which leaves only the title header in the
                // grid.
                if (datas.size() > 0) {
                    // Only the first item is given types 1. The loop then sets grouptypes 0 on
                    // every item, the first one included.
                    datas.get(0).setTypes(1);
                    for (int i = 0; i <datas.size() ; i++) {
                        datas.get(i).setGrouptypes(0);
                    }
                    myGroupAdapter = new MyGroupAdapter(MeGroupActivity.this, datas);
                    myGroupGridView.setAdapter(myGroupAdapter);
                    //如果查看其他用户加入的小组,那么不能取消
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
                        myGroupAdapter.setCutGroupTextViewEnabled();
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                dismissProgressDialog();
                // Closing here also fires the PostMeRefresh event from finish. The toast text is
                // chosen by the same OthersUserId test used for the request.
                finish();
                if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
                    showToast("您没有加入过小组");
                else
                    showToast(getIntent().getStringExtra("userName") + " 没有加入过小组");
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
                // endResponse is handled exactly like failResponse, so either outcome leaves the
                // screen with the "no groups" message.
                finish();
                if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
                    showToast("您没有加入过小组");
                else
                    showToast(getIntent().getStringExtra("userName") + " 没有加入过小组");
            }
        }, Group.class);
    }
}
