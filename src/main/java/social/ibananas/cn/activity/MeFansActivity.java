/*
 * Lists the followers of the signed-in user, or of the user named by an OthersUserId extra, 20 per
 * page with load-more paging. getFansData builds the first page's adapter and appends later pages,
 * with pageIndex shared between the load-more listener and the response callbacks. The search
 * button filters the stored list by nickname on the device instead of asking the server. Tapping a
 * row opens that user's home page, or the own profile screen for oneself, and finishing the
 * activity posts PostMeRefresh.
 */
package social.ibananas.cn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.FansAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Fans;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

public class MeFansActivity extends FrameActivity {

    @InjectView(id = R.id.titleBarView)
    private TitleBarView titleBarView;

    @InjectView(id = R.id.editSearchFans)
    private EditText editSearchFans;

    @InjectView(click = true, id = R.id.searchFans)
    private ImageView searchFans;

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;

    private FansAdapter fansAdapter;
    /**
     * One-based page number; raised before each load-more request and lowered again on failure so
     * the same page is retried.
     */
    private int pageIndex;
    /**
     * First page's rows, kept as the source for nickname search.
     */
    private List<Fans> fanses;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_fans);
    }

    @Override
    public void initData() {
        super.initData();
        KeyBoardUtils.closeKeyBoard(this);
        // Another user's list is titled with the userName extra followed by the followers suffix.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            titleBarView.setTitleBarTitle(getIntent().getStringExtra("userName") + "的粉丝");
        }
        loadListView.setPullLoadEnable(false);
        pageIndex = 1;
        getFansData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // User ids are compared as strings; the signed-in user's own row opens
                // MeDataActivity without OthersUserId, i.e. in edit mode.
                if (!((Fans) fansAdapter.getItem(position)).getUserId().equals(BaseApplication.userid + "")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", ((Fans) fansAdapter.getItem(position)).getUserId());
                    startAct(FriendHomeActivity.class, bundle);
                } else {
                    startAct(MeDataActivity.class);
                }
            }
        });

        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                getFansData();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new PostMeRefresh(true));
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.searchFans: {
                // Substring match on nickname over the stored rows; an empty query matches every
                // stored row, and no rows loaded yet leads to the not-found toast.
                List<Fans> datasTemp = new ArrayList<>();
                if (fanses != null) {
                    for (int i = 0; i < fanses.size(); i++) {
                        if (fanses.get(i).getNickName().contains(editSearchFans.getText().toString())) {
                            datasTemp.add(fanses.get(i));
                        }
                    }
                }
                if (datasTemp.size() > 0) {
                    fansAdapter.setData(datasTemp);
                    // A filtered result disables load-more, since further pages would be appended
                    // to the filtered rows.
                    loadListView.setPullLoadEnable(false);
                } else {
                    showToast("抱歉,没有找到相关用户!");
                }
                break;
            }
        }

    }

    private void getFansData() {
        // Only the first page shows a blocking dialog; later pages rely on the list footer.
        if (pageIndex == 1) showProgressDialog();
        String url = "https://api.sample-host.example/api/user/getfanslist.json";
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            map.put("UserId", BaseApplication.userid);
        } else {
            map.put("UserId", getIntent().getStringExtra("OthersUserId"));
        }
        map.put("PageIndex", pageIndex);
        map.put("PageSize", 20);
        // Sort is fixed at 1 and the page size of 20 matches the full-page test below.
        map.put("Sort", 1);
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "fansList", "fans", new Y_NetWorkResponse<Fans>() {
            @Override
            public void successResponse(List<Fans> datas, String result) {
                dismissProgressDialog();
                if (pageIndex == 1) {
                    fanses = datas;
                    fansAdapter = new FansAdapter(MeFansActivity.this, datas);
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId")))
                        fansAdapter.setIsFriend();
                    loadListView.setAdapter(fansAdapter);
                } else {
                    loadListView.stopLoadMore();
                    fansAdapter.addData(datas);
                }
                // Load-more stays on only after a full page: 20 rows enable it, 13 rows disable
                // it.
                loadListView.setPullLoadEnable(datas.size() >= 20);
            }

            @Override
            public void failResponse(JSONObject result) {
                dismissProgressDialog();
                // Closes the footer and rolls back pageIndex so the next load-more asks for the
                // same page.
                loadListView.loadMoreOver();
                pageIndex--;
            }

            @Override
            public void endResponse() {
                // Performs the same dialog, footer and pageIndex rollback as failResponse.
                dismissProgressDialog();
                loadListView.loadMoreOver();
                pageIndex--;
            }
        }, Fans.class);
    }
}
