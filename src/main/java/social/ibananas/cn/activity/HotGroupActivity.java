/*
 * Shows a paged list of hot groups, optionally filtered by the search box. pageIndex is shared
 * state: initData and the search button reset it to 1, load-more raises it by one, and the failure
 * callbacks lower it. A page-1 reply builds a new adapter, while later pages are appended to it.
 * Load-more stays enabled only while a reply holds a full page of 20 items.
 */
package social.ibananas.cn.activity;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.HotGroupAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

//热门群组列表
public class HotGroupActivity extends FrameActivity {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private HotGroupAdapter hotGroupAdapter;
    /**
     * One-based number of the page requested next.
     */
    private int pageIndex;
    @InjectView(id = R.id.editSearchGroup)
    private EditText editSearchGroup;
    @InjectView(id = R.id.searchGroup, click = true)
    private ImageView searchGroup;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_hotgroup);
    }

    @Override
    public void initData() {
        super.initData();
        KeyBoardUtils.closeKeyBoard(this);
        // Load-more is off until the first page arrives.
        loadListView.setPullLoadEnable(false);
        pageIndex = 1;
        getGroupList();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request; failResponse and endResponse lower
                // it again.
                pageIndex++;
                getGroupList();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.searchGroup:
                // A search restarts at page 1, which replaces the adapter instead of appending to
                // it.
                pageIndex = 1;
                getGroupList();
                break;
        }
    }

    private void getGroupList() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        // Page size 20 must match the full-page check in successResponse.
        map.put("pageSize", "20");
        map.put("sort", 1);
        map.put("userid", BaseApplication.userid);
        if (editSearchGroup.getText().length() > 0) {
            // SearchKey is sent only when text is present, URL-encoded with Uri.encode.
            map.put("SearchKey", Uri.encode(editSearchGroup.getText().toString()));
        }
        String url = "https://api.social-app.example/api/group/gethotgrouplist.json";
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "groupList", "group", new Y_NetWorkResponse<Group>() {
            @Override
            public void successResponse(List<Group> datas, String result) {
                dismissProgressDialog();
                if (pageIndex == 1) {
                    hotGroupAdapter = new HotGroupAdapter(HotGroupActivity.this, datas);
                    loadListView.setAdapter(hotGroupAdapter);
                    if (getIntent().getBooleanExtra("getGroupId", false)) {
                        // With the getGroupId extra set, the adapter is switched to select_return
                        // mode 1.
                        hotGroupAdapter.setSelect_return(1);
                    }
                    loadListView.setPullLoadEnable(true);

                } else {
                    loadListView.stopLoadMore();
                    hotGroupAdapter.addGroup(datas);
                }
                // This overrides the line above; for example 20 items keep load-more enabled,
                // while 13 turn it off.
                loadListView.setPullLoadEnable(datas.size() >= 20);
            }

            @Override
            public void failResponse(JSONObject result) {
                dismissProgressDialog();
                loadListView.loadMoreOver();
                // Lowering the page number makes the next load-more request the same page again.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
                loadListView.loadMoreOver();
                pageIndex--;
            }
        }, Group.class);
    }
}
