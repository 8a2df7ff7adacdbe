/*
 * Shows another user's profile page: a header with avatar, level badge, name, bio and four count
 * tiles, above a paged list of that user's posts. initData adds the title bar and profile views as
 * list headers, then calls getData for the profile and getPostData for page 1. Both requests pick
 * their endpoint and user identifier from the "isChat" intent extra, sending OthersUserId when it
 * is false and Account when it is true. getData's success handler fills the header and stores
 * objectUserId and meDataCount, which the tile clicks, the follow request and the more button read
 * later. Like and comment changes made on other screens arrive as EventBus events and are patched
 * into the adapter's rows.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.MePostAdapter;
import social.ibananas.cn.appenum.ReportType;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.Topic;
import social.ibananas.cn.entity.UserSpaceInfo;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.CmtFunPopView;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 朋友主页
 */
public class FriendHomeActivity extends FrameActivity {
    /**
     * Holds the title bar and profile views as header views and the posts as rows; load-more stays
     * off until the first page returns at least one post.
     */
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private MePostAdapter mePostAdapter;

    private RoundedImageView userHeadImg;
    private TextView levelCount;
    private TextView levelContent;
    public TextView userName;
    public TextView userBrief;
    private ImageView moreButton;

    @InjectView(click = true, id = R.id.attentionThere)
    private LinearLayout attentionThere;
    //界线
    @InjectView(id = R.id.line)
    private LinearLayout line;

    private RelativeLayout groupItem;
    private RelativeLayout likeItem;
    private RelativeLayout fansItem;
    private RelativeLayout attentionItem;

    /**
     * 1-based page number for the posts request. It is raised before a load-more request and
     * lowered again when that request fails, so the next scroll asks for the same page.
     */
    private int pageIndex;
    /**
     * Group, points, fans and following counts, in that order, parsed from the profile response.
     * Indexes 0, 2 and 3 decide whether tapping the matching tile opens a list or shows a toast;
     * the points tile opens its screen regardless of index 1.
     */
    private int[] meDataCount = new int[4];

    private View.OnClickListener onClick;
    private TitleBarView titleBarView;
    private View friendTitleView;
    private View HeadView;
    /**
     * Set to true only when the profile response reports that the current user already follows
     * this user.
     */
    private boolean isAttention;

    private boolean isAttentionT;
    /**
     * Set to true when the profile response's private-chat flag is 0; it starts false and is never
     * reset.
     */
    private boolean isPrivateChat;

    /**
     * Used as the anchor view when the report popup is shown from the bottom.
     */
    @InjectView(click = true, id = R.id.maskView)
    private View maskView;

    private CmtFunPopView cmtFunPopView;
    /**
     * Numeric id of the profile owner, taken from the profile response. It stays 0 until that
     * response arrives, and while it is 0 the more button does nothing.
     */
    private int objectUserId;

    /**
     * These are copied from the profile response and stay null until it succeeds.
     */
    private String userTips;
    private String userHead;
    private String userCity;
    private int isGoddess;
    private int otherUserSex;
    private int intimacy;
    private String userAliId;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_friend_home);
        // Registers for the events handled in onEventMainThread; onDestroy unregisters, so the bus
        // does not keep a destroyed activity.
        EventBus.getDefault().register(this);
    }
    @Override
    public void initData() {
        super.initData();
        // This is assigned before the ban check below, so onActivityResult can forward results
        // even when the screen closes at once.
        BaseApplication.mShareAPI = UMShareAPI.get(this);
        // A banned user leaves at once. The return skips building the headers and adapter, and
        // initWidget checks the same flag so it does not touch those missing views.
        if (BaseApplication.isReport == 1){
            showToast("您已被封号24小时,不能进行任何操作！");
            finish();
            return;
        }
        friendTitleView = View.inflate(this, R.layout.friend_titlebar_layout, null);
        // The view is inflated without a parent, so it needs AbsListView layout params to be used
        // as a list header.
        friendTitleView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        loadListView.addHeaderView(friendTitleView);
        titleBarView = (TitleBarView) friendTitleView.findViewById(R.id.titleBarView);
        moreButton = (ImageView) friendTitleView.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(this);

        HeadView = View.inflate(this, R.layout.me_top_layout, null);
        userHeadImg = (RoundedImageView) HeadView.findViewById(R.id.userHeadImg);
        levelCount = (TextView) HeadView.findViewById(R.id.levelCount);
        levelContent = (TextView) HeadView.findViewById(R.id.levelContent);
        userName = (TextView) HeadView.findViewById(R.id.userName);
        userBrief = (TextView) HeadView.findViewById(R.id.userBrief);
        groupItem = (RelativeLayout) HeadView.findViewById(R.id.groupItem);
        likeItem = (RelativeLayout) HeadView.findViewById(R.id.likeItem);
        fansItem = (RelativeLayout) HeadView.findViewById(R.id.fansItem);
        attentionItem = (RelativeLayout) HeadView.findViewById(R.id.attentionItem);

        loadListView.addHeaderView(HeadView);
        // Stays off until getPostData receives a non-empty first page.
        loadListView.setPullLoadEnable(false);
        // The adapter starts empty; rows only arrive through addData in getPostData.
        mePostAdapter = new MePostAdapter(this, null);
        mePostAdapter.setDelGone();
        loadListView.setAdapter(mePostAdapter);

        // The profile and the first page of posts are requested independently. pageIndex must be
        // set before getPostData because that method reads it into the query.
        getData();
        pageIndex = 1;
        getPostData(true);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.attentionThere:
                postAttentionData();
                break;
            case R.id.moreButton:
                // The report popup needs both the loaded reason list and the owner's id. It is
                // built once and reused on later taps.
                if (Const.REPORT_REASON_LIST != null) {
                    if (objectUserId != 0){
                        if (cmtFunPopView == null) {
                            cmtFunPopView = new CmtFunPopView(this, objectUserId, ReportType.objectUserId);
                        }
                        cmtFunPopView.showBottom(maskView);
                    }
                }
                break;
        }
    }


    @Override
    public void initWidget() {
        super.initWidget();
        if (BaseApplication.isReport != 1){
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The OthersUserId extra is preferred. In chat mode it may be absent, and then
                    // the id from the profile response is used; that id reads "0" if the profile
                    // has not loaded yet.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))){
                        bundle.putString("OthersUserId", getIntent().getStringExtra("OthersUserId"));
                    }else {
                        bundle.putString("OthersUserId", objectUserId + "");
                    }
                    bundle.putString("userName", userName.getText().toString());
                    switch (v.getId()) {
                        case R.id.groupItem:
                            // Each count check uses the numbers from the profile response, so
                            // before that response every guarded tile shows its toast.
                            if (meDataCount[0] != 0) {
                                startAct(MeGroupActivity.class, bundle);
                            } else {
                                showToast("TA还未加入过小组哦!");
                            }
                            break;
                        case R.id.likeItem:
                            startAct(IntegralExchangeActivity.class, bundle);
                            break;
                        case R.id.fansItem:
                            if (meDataCount[2] != 0) {
                                startAct(MeFansActivity.class, bundle);
                            } else {
                                showToast("TA还没有粉丝哦!");
                            }
                            break;
                        case R.id.attentionItem:
                            if (meDataCount[3] != 0) {
                                startAct(MeAttentionActivity.class, bundle);
                            } else {
                                showToast("TA还未关注过任何人哦!");
                            }
                            break;
                    }
                }
            };

            // Tapping anywhere on the profile header opens the data screen for objectUserId, which
            // is "0" until the profile loads.
            HeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", objectUserId + "");
                    startAct(MeDataActivity.class, bundle);
                }
            });

            groupItem.setOnClickListener(onClick);
            likeItem.setOnClickListener(onClick);
            fansItem.setOnClickListener(onClick);
            attentionItem.setOnClickListener(onClick);

            loadListView.setXListViewListener(new LoadListView.IXListViewListener() {

                @Override
                public void onLoadMore() {
                    // The page is advanced before the request; the failure callbacks in
                    // getPostData lower it again.
                    pageIndex++;
                    getPostData(false);
                }
            });
        }


    }

    /**
     * Requests one page of 20 posts for pageIndex. It adds the current user's id and either
     * OthersUserId or Account, depending on isChat, then appends the results to the adapter.
     */
    private void getPostData(final boolean isFirst) {
        String url;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 20);
        map.put("sort", 1);
        if (!getIntent().getBooleanExtra("isChat", false)){
            url = "https://interface.social-app.example/api/user/getotherstopiclist.json";
            map.put("OthersUserId", getIntent().getStringExtra("OthersUserId"));
        }else {
            url = "https://interface.social-app.example/api/user/getotherstopiclistbybaichuan.json";
            map.put("Account", getIntent().getStringExtra("Account"));
        }
        map.put("userid", BaseApplication.userid);
        map.put("sort", "1");
        // The parameter map is merged into the request URL here; the map must be complete before
        // this call.
        url = PathParameterUtils.parameter(this, url, map, true);
        getTwoData(url, "topicList", "topic",
                new Y_NetWorkResponse<Topic>() {

                    @Override
                    public void successResponse(List<Topic> datas, String result) {
                        // The footer's loading state is cleared on every success. An empty page
                        // adds nothing and leaves the load-more setting as it was.
                        loadListView.stopLoadMore();
                        if (datas.size() > 0) {
                            // Only the first non-empty page turns load-more on and switches the
                            // footer style. Later pages just append.
                            if (isFirst) {
                                loadListView.setPullLoadEnable(true);
                                loadListView.setFooterIsMeFragment();
                            }
                            mePostAdapter.addData(datas);
                        }
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        loadListView.loadMoreOver();
                        // For a later page, pageIndex is rolled back so the next load-more retries
                        // it. The first request has nothing to roll back, and pageIndex stays 1.
                        if (!isFirst) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void endResponse() {
                        loadListView.loadMoreOver();
                        if (!isFirst) {
                            pageIndex--;
                        }
                    }
                }, Topic.class);
    }

    /**
     * Loads the profile header data. The query carries the current user's id plus either
     * OthersUserId or Account, with the endpoint chosen by isChat like getPostData. Failure and
     * end callbacks do nothing, so a failed load leaves the header and counts at their defaults.
     */
    private void getData() {
        String url;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        if (!getIntent().getBooleanExtra("isChat", false)){
            url = "https://interface.social-app.example/api/user/getothersuserspaceinfo.json";
            map.put("OthersUserId", getIntent().getStringExtra("OthersUserId"));
        }else {
            url = "https://interface.social-app.example/api/user/getothersuserspaceinfobybaichuan.json";
            map.put("Account", getIntent().getStringExtra("Account"));
        }
        url = PathParameterUtils.parameter(this, url, map, true);
        getData(url, "userSpaceInfo",
                new Y_NetWorkSimpleResponse<UserSpaceInfo>() {

                    @Override
                    public void failResponse(JSONObject response) {
                    }

                    @Override
                    public void successResponse(UserSpaceInfo bean) {
                        isGoddess = bean.getIsGoddess();
                        userAliId = bean.getBaichuanAccount();
                        // The id comes back as a string and is parsed. It must be numeric, or
                        // Integer.parseInt throws NumberFormatException.
                        objectUserId = Integer.parseInt(bean.getUserId());
                        intimacy = bean.getIntimacy();
                        otherUserSex = bean.getSex();

                        if (!TextUtils.isEmpty(bean.getHeadUrl())) {
                            PicLoadingUtils.initImageLoader(bean.getHeadUrl(), userHeadImg);
                        } else {
                            userHeadImg.setImageResource(R.mipmap.default_head);
                        }

                        userHead = bean.getHeadUrl();
                        userTips = bean.getTips();

                        if (!TextUtils.isEmpty(bean.getCity())){
                            // City and area are joined with two spaces, for example "City  Area".
                            // When the city is empty, a placeholder text is used and the area is
                            // ignored.
                            userCity = bean.getCity() + "  " + bean.getArea();
                        } else {
                            userCity = "该用户没有上传过他的地址...";
                        }

                        userName.setText(bean.getNickName());
                        if (!TextUtils.isEmpty(bean.getDescription())) {
                            userBrief.setText(bean.getDescription());
                        } else {
                            userBrief.setText("没有个人简介，哪来盆友关注...");
                        }
                        // setTopItems returns the same view it is given, so these reassignments
                        // keep the same references.
                        groupItem = setTopItems(groupItem, "小组", bean.getGroupCount());
                        likeItem = setTopItems(likeItem, "积分", bean.getBananaCount());
                        fansItem = setTopItems(fansItem, "粉丝", bean.getFriendCount());
                        attentionItem = setTopItems(attentionItem, "关注",
                                bean.getAttentionCount());

                        // When the helper returns a non-empty string, the nickname is replaced by
                        // it plus "...". userName was already set above, so only the title bar
                        // shows the shortened form.
                        String newName = StringUtils.getInputStrLength(bean.getNickName(), 24);
                        if (!("").equals(newName)){
                            bean.setNickName(newName + "...");
                        }
                        titleBarView.setTitleBarTitle(bean.getNickName() + "的主页");

                        // These counts are strings in the response. They are parsed here for the
                        // tile click checks and must be numeric, or parseInt throws.
                        meDataCount[0] = Integer.parseInt(bean.getGroupCount());
                        meDataCount[1] = Integer.parseInt(bean.getBananaCount());
                        meDataCount[2] = Integer.parseInt(bean.getFriendCount());
                        meDataCount[3] = Integer.parseInt(bean.getAttentionCount());

                        // When the user is already followed, the follow button and its divider
                        // line are hidden.
                        if (1 == bean.getIsAttentionT()) {
                            attentionThere.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                            isAttention = true;
                        }
                        isAttentionT = 1 == bean.getIsAttentionT();

                        if (0 == bean.getIsPrivateChat()) {
                            isPrivateChat = true;
                        }

                        // The hint dialog is shown only while the application-wide flag is still
                        // false.
                        if (!BaseApplication.isFirst_RightHint) {
                            showRightSlideDialog();
                        }

                        // A level of -1 means no level: the badge uses the normal style and shows
                        // "v". Otherwise sex 0 selects the blue style and sex 1 the red style; any
                        // other sex value leaves the layout's default drawables in place.
                        if (bean.getLevel() != -1) {
                            switch (bean.getSex()) {
                                case 0:
                                    levelCount.setBackgroundResource(R.drawable.level_man);
                                    levelCount.setTextColor(Color.parseColor("#00b7ee"));
                                    levelContent.setBackgroundResource(R.drawable.level_text_man);
                                    break;
                                case 1:
                                    levelCount.setBackgroundResource(R.drawable.level_woman);
                                    levelCount.setTextColor(Color.parseColor("#e5004f"));
                                    levelContent.setBackgroundResource(R.drawable.level_text_woman);
                                    break;
                            }
                        } else {
                            levelCount.setBackgroundResource(R.drawable.level_normal);
                            levelCount.setTextColor(Color.parseColor("#ffd200"));
                            levelContent.setBackgroundResource(R.drawable.level_text_normal);
                        }

                        if (bean.getLevel() != -1) {
                            levelCount.setText(bean.getLevel() + "");
                        } else {
                            levelCount.setText("v");
                        }
                        if (!TextUtils.isEmpty(bean.getLevelName())) {
                            levelContent.setText(bean.getLevelName());
                        }
                    }

                    @Override
                    public void endResponse() {
                    }

                }, UserSpaceInfo.class);
    }

    /**
     * Writes the label into topTextView and the count into bottomTextView of a tile. It returns
     * the same layout so callers can chain or reassign it.
     */
    public RelativeLayout setTopItems(RelativeLayout rela, String name, String count) {
        TextView topTextView = (TextView) rela.findViewById(R.id.topTextView);
        TextView bottomTextView = (TextView) rela.findViewById(R.id.bottomTextView);
        topTextView.setText(name);
        bottomTextView.setText(count);
        return rela;
    }

    private void postAttentionData() {
        String url = "https://interface.social-app.example/api/user/addattention.json";
        Map<String, String> map = new HashMap<String, String>();
        // In chat mode the OthersUserId extra may be missing, so the id from the profile response
        // is used; it is "0" if the profile has not loaded. FriendId is always the current user.
        map.put("UserId", getIntent().getBooleanExtra("isChat", false) ? objectUserId + "" : getIntent().getStringExtra("OthersUserId"));
        map.put("FriendId", BaseApplication.userid + "");
        postData(url, "关注失败", map,
                new Y_NetWorkSimpleResponse<Status>() {

                    @Override
                    public void successResponse(Status bean) {
                        // Only the button is hidden here; the divider line stays visible, unlike
                        // when the profile response reports an existing follow.
                        attentionThere.setVisibility(View.GONE);
                        showToast("关注成功!");
                    }

                    @Override
                    public void failResponse(JSONObject response) {
                    }

                    @Override
                    public void endResponse() {
                    }

                });
    }

    /**
     * EventBus calls this on the main thread for each posted BaseEvent. The event's position picks
     * an adapter row, and an event whose row lookup returns null is ignored. For like events, any
     * non-zero isSupport is stored as 1; for example, 2 becomes 1 and 0 stays 0.
     */
    @SuppressWarnings({"NullableProblems", "unused"})
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PostLoveEvent) {
            if (mePostAdapter.getItem(((PostLoveEvent) event).getPosition()) != null) {
                Topic topic = mePostAdapter.getItem(((PostLoveEvent) event).getPosition());
                topic.setIsSupport(((PostLoveEvent) event).getIsSupport() == 0 ? 0 : 1);
                topic.setSupportCount(((PostLoveEvent) event).getSupportCount());
                mePostAdapter.notifyDataSetChanged();
            }
        } else if (event instanceof PostCommentEvent) {
            if (mePostAdapter.getItem(((PostCommentEvent) event).getPosition()) != null) {
                Topic topic = mePostAdapter.getItem(((PostCommentEvent) event).getPosition());
                topic.setCommentCount(((PostCommentEvent) event).getCommentCount());
                mePostAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BananasLoger.debug("------------------------postAdapter-------------------");
        // The adapter may hold a media player for post playback; it is released only if one was
        // created.
        if (mePostAdapter != null && mePostAdapter.mPlayer != null){
            mePostAdapter.mPlayer.release();
        }
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onBackPressed() {
         // When the page was opened with the isPush extra, back opens MainActivity and closes this
         // page instead of returning to the previous screen.
         if (getIntent().getBooleanExtra("isPush", false)) {
            startAct(MainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share API stored in initData so that share flows started
        // from this page can finish.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
