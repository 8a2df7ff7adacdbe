/*
 * Lists the people a user follows. Without the OthersUserId extra it shows the current user's list
 * and, on finish, asks the profile page to refresh; with the extra it shows that user's list. The
 * full download is kept in attentions and the adapter gets a copy. Search filters attentions by
 * nickname and swaps the filtered items into the adapter. Tapping an item opens that user's home
 * page, or the user's own data page when it is the current user.
 */
package social.ibananas.cn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.MeAttentionAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Attention;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 关注列表：自己的，或带 OthersUserId 时别人的
 */
public class MeAttentionActivity extends FrameActivity {

    @InjectView(id = R.id.titleBarView)
    private TitleBarView titleBarView;

    @InjectView(id = R.id.editSearchAttention)
    private EditText editSearchAttention;

    @InjectView(click = true, id = R.id.searchAttention)
    private ImageView searchAttention;

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;

    private MeAttentionAdapter meAttentionAdapter;

    /**
     * 全部关注的人（搜索从这里找，取消关注时适配器也从这里移除）
     */
    public List<Attention> attentions;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_me_attention);
    }

    @Override
    public void initData() {
        super.initData();
        KeyBoardUtils.closeKeyBoard(this);
        // The OthersUserId extra alone decides whose list is shown, the title, the request
        // parameter and whether finish posts a refresh.
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            titleBarView.setTitleBarTitle("我的关注");
        } else {
            titleBarView.setTitleBarTitle(getIntent().getStringExtra("userName") + "的关注");
        }
        loadListView.setPullLoadEnable(false);
        getAttentionData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attention attention = meAttentionAdapter.getItem(position);
                // The item id is a string, so userid is turned into text for the comparison:
                // userid 42 matches "42".
                if (!attention.getUserId().equals(BaseApplication.userid + "")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", attention.getUserId());
                    startAct(FriendHomeActivity.class, bundle);
                } else {
                    startAct(MeDataActivity.class);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.searchAttention: {
                // An empty search box matches every nickname, because contains("") is true, which
                // restores the full list.
                List<Attention> datasTemp = new ArrayList<>();
                // attentions is null until a load succeeds, so searching before that finds nothing
                // and only shows the toast.
                if (attentions != null) {
                    for (int i = 0; i < attentions.size(); i++) {
                        if (attentions.get(i).getNickName().contains(editSearchAttention.getText().toString())) {
                            datasTemp.add(attentions.get(i));
                        }
                    }
                }
                // When nothing matches, the list keeps showing its previous items.
                if (datasTemp.size() > 0) {
                    meAttentionAdapter.setData(datasTemp);
                } else {
                    showToast("抱歉,没有找到相关用户!");
                }
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only the current user's own list can change their follow count.
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            //我的关注数可能变了
            EventBus.getDefault().post(new PostMeRefresh(true));
        }
    }

    private void getAttentionData() {
        showProgressDialog();
        String url = "https://api.sample-host.example/api/user/getattentionlist.json";
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            // Uses the int id for the current user and the string extra for another user.
            map.put("UserId", BaseApplication.userid);
        } else {
            map.put("UserId", getIntent().getStringExtra("OthersUserId"));
        }
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "attentionList", "attention", new Y_NetWorkResponse<Attention>() {
            @Override
            public void successResponse(List<Attention> datas, String result) {
                dismissProgressDialog();
                attentions = datas;
                //适配器用一份拷贝，取消关注时两边各移除一次
                meAttentionAdapter = new MeAttentionAdapter(MeAttentionActivity.this, new ArrayList<Attention>(datas));
                // When viewing another user's list, the adapter is switched with setcancle_fans.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
                    meAttentionAdapter.setcancle_fans();
                loadListView.setAdapter(meAttentionAdapter);
            }

            @Override
            public void failResponse(JSONObject result) {
                // Unlike the mentions page, this page stays open with an empty list after a
                // failure.
                dismissProgressDialog();
                showToast("还没有关注过任何人哦!");
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
                showToast("网络连接失败!");
            }
        }, Attention.class);
    }
}
