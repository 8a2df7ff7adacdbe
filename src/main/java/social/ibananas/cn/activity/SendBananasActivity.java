/*
 * Shows the list of bananas the current user has sent, fetched once when the screen starts, with a
 * title bar as the list header and load-more paging turned off. The response builds a
 * ReceivedBananaAdapter flagged for the sent view, and the adapter's callback records the first
 * visible row when the user opens a post's comments. Back then closes that comment view and
 * scrolls near the recorded row; only when no comment view is open does it leave the screen.
 */
package social.ibananas.cn.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.ReceivedBananaAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.SupportIn;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 送出的香蕉
 */
public class SendBananasActivity extends FrameActivity {

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private ReceivedBananaAdapter receivedBananaAdapter;

    /**
     * First visible list position, captured when the adapter reports a click into a post and read
     * by onBackPressed to restore the scroll.
     */
    private int scrollToPosition;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_receivedbanana);
    }

    @Override
    public void initData() {
        super.initData();
        TitleBarView titleBarView = new TitleBarView(this, null, "送出的香蕉");
        loadListView.addHeaderView(titleBarView);
        loadListView.setPullLoadEnable(false);
        getSendBananaData();
    }

    /**
     * 获取送出的香蕉的数据
     */
    private void getSendBananaData() {
        showProgressDialog();
        String url = "https://api.example/api/user/getnotifyofsupportout.json";
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("Sort", 1);
        map.put("IsPage", 1);
        url = PathParameterUtils.parameter(this, url, map, true);
        // The two key strings and SupportIn.class tell getTwoData how to find and parse the items
        // in the response.
        getTwoData(url, "supportOutList", "supportOut",
                new Y_NetWorkResponse<SupportIn>() {

                    @Override
                    public void successResponse(List<SupportIn> datas, String result) {
                        loadListView.stopLoadMore();
                        //获取列表成功
                        receivedBananaAdapter = new ReceivedBananaAdapter(SendBananasActivity.this, datas);
                        receivedBananaAdapter.setIsSendBanana(11);//是送出的香蕉界面
                        loadListView.setAdapter(receivedBananaAdapter);

                        receivedBananaAdapter.clickToAllPost = new ReceivedBananaAdapter.ClickToAllPost() {

                            @Override
                            public void Clicked() {
                                scrollToPosition = loadListView.getFirstVisiblePosition();
                                BananasLoger.debug("滑动到的位置：" + scrollToPosition);
                            }
                        };

                        dismissProgressDialog();
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        // A failed or ended response closes the screen with a message that nothing
                        // has been sent.
                        dismissProgressDialog();
                        showToast("你没有给别人送过香蕉哦!");
                        finish();
                    }

                    @Override
                    public void endResponse() {
                        dismissProgressDialog();
                        showToast("你没有给别人送过香蕉哦!");
                        finish();
                    }
                }, SupportIn.class);
    }

    @Override
    public void onBackPressed() {
        if (receivedBananaAdapter != null && receivedBananaAdapter.isLookPostComment) {
            receivedBananaAdapter.isLookPostComment = false;
            receivedBananaAdapter.changeToBack();

            // When the adapter holds more items than the saved position, the row one past it is
            // selected; for example, a saved 3 with 10 items selects 4, while a saved 3 with 2
            // items selects 3.
            if (receivedBananaAdapter.getCount() > scrollToPosition) {
                loadListView.setSelection(scrollToPosition + 1);
            } else {
                loadListView.setSelection(scrollToPosition);
            }
        } else {
            super.onBackPressed();
        }
    }
}
