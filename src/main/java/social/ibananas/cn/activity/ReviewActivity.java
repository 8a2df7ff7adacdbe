/*
 * Lists the comments others have left on the current user's posts. It follows the same flow as the
 * received-bananas screen: a title bar becomes the list header, pull-to-load is off, and a single
 * request fills the adapter. The adapter's click callback records the first visible row, so that
 * back can leave the adapter's post view and return the list to that spot.
 */
package social.ibananas.cn.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.ReviewAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.NotificationOfComment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

public class ReviewActivity extends FrameActivity {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private ReviewAdapter reviewAdapter;
    /**
     * Row position captured by the adapter's click callback; it is 0 until the first click.
     */
    private int scrollToPosition;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_review_layout);
    }

    @Override
    public void initData() {
        super.initData();
        // Hides any soft keyboard still open when this screen starts.
        KeyBoardUtils.closeKeyBoard(ReviewActivity.this);
        TitleBarView titleBarView=new TitleBarView(this,null,"收到的评论");
        loadListView.addHeaderView(titleBarView);
        loadListView.setPullLoadEnable(false);
        getMeCommentData();
    }

    /**
     * 获取收到评论的数据
     */
    private void getMeCommentData() {
        showProgressDialog();
        String url = "https://interface3.0.0.1.sample-host.example/api/user/getnotifyofcomment.json";
        Map<String,Object> map=new HashMap<>();
        map.put("UserId",BaseApplication.userid);
        map.put("IsPage",1);
        map.put("Sort",1);
        // Appends the user id and the IsPage and Sort values to the address as URL parameters.
        url= PathParameterUtils.parameter(ReviewActivity.this,url,map,true);
        getTwoData(url, "notifyOfCommentList", "notifyOfComment", new Y_NetWorkResponse<NotificationOfComment>() {
            @Override
            public void successResponse(List<NotificationOfComment> datas,String result) {
                reviewAdapter=new ReviewAdapter(ReviewActivity.this,datas);
                loadListView.setAdapter(reviewAdapter);
                reviewAdapter.clickToAllPost=new ReviewAdapter.ClickToAllPost() {
                    @Override
                    public void Clicked() {
                        scrollToPosition=loadListView.getFirstVisiblePosition();
                        BananasLoger.debug("滑动到的位置："+scrollToPosition);
                    }
                };
                dismissProgressDialog();
            }

            @Override
            public void failResponse(JSONObject result) {
                dismissProgressDialog();
                showToast("你的帖子暂时没有人给过评论哦!");
                finish();
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
                showToast("你的帖子暂时没有人给过评论哦!");
                finish();
            }
        }, NotificationOfComment.class);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void onBackPressed() {
        // When a post view is open, back exits it and restores the scroll instead of closing. For
        // example, a saved position of 2 with 5 rows selects 3, while 2 rows or fewer selects 2.
        // The activity closes only when no post view is open.
        if (reviewAdapter!=null&&reviewAdapter.isLookPostComment){
            reviewAdapter.isLookPostComment=false;
            reviewAdapter.changeToBack();
            if (reviewAdapter.getCount()>scrollToPosition){
                loadListView.setSelection(scrollToPosition+1);
            }else {
                loadListView.setSelection(scrollToPosition);
            }
        }else {
            super.onBackPressed();
        }
    }
}
