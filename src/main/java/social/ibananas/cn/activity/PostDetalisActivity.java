/*
 * Shows one group topic: a header with the post, its author and pictures, followed by a paged
 * comment list, a like bar and a comment input with an emoticon pager. initData picks the header
 * layout from the "isWeb" extra and then requests the topic detail and the first comment page.
 * Each request first draws any cached copy, stored under the MD5 of URL plus parameters, and
 * replaces that copy when the network answers. updateUI fills the header and then fetches the
 * supporter list. Liking goes through postLoveData, which posts a PostLoveEvent, and posting a
 * comment reloads comment page 1.
 */
package social.ibananas.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.FaceGVAdapter;
import social.ibananas.cn.adapter.FaceVPAdapter;
import social.ibananas.cn.adapter.PostCommentAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.GroupTopicComment;
import social.ibananas.cn.entity.GroupTopicSupport;
import social.ibananas.cn.entity.ShareData;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.SupportUser;
import social.ibananas.cn.entity.TopicDetail;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.listener.FacePageChangeListener;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.io.IOUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.utils.secarity.MD5Utils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.ExpressionEditText;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.OnTouchWebView;
import social.ibananas.cn.widget.PopUserDataView;
import social.ibananas.cn.widget.PostBottomBar;
import social.ibananas.cn.widget.PostLoveCountView;
import social.ibananas.cn.widget.TitleBarView;

public class PostDetalisActivity extends FrameActivity {

    /**
     * Big-image URLs of the topic's pictures, filled in updateUI. Stays null while the topic has
     * no pictures, and the header image click does nothing in that case.
     */
    private String[] pictureLists;

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    @InjectView(id = R.id.postBottomBar)
    private PostBottomBar postBottomBar;
    private PopUserDataView popUserDataView;
    /**
     * Support count, taken from the topic detail and again from each like or unlike response.
     * getLoveData passes it to postLoveCount together with the supporter list.
     */
    private int loveCount;
    private int creatorId;


    private PostCommentAdapter postCommentAdapter;

    /**
     * List header inflated in initData from one of two layouts. The text and image widgets below
     * are looked up inside it.
     */
    private View mHeadView;

    private TextView postTitle;
    private TextView userName;
    private RoundedImageView userHeadImg;

    private TextView postImageCount;

    /**
     * Exists only in the web layout, so it stays null when "isWeb" is false. postContent and
     * relaLayout exist only in the other layout.
     */
    private OnTouchWebView postWebView;
    private TextView postContent;
    @InjectView(click = true, id = R.id.imageFace)
    private ImageView imageFace;

    private TitleBarView titleBarView;
    private PostLoveCountView postLoveCount;

    /**
     * One-based comment page number, also part of the request and cache key. onLoadMore raises it,
     * the fail and end callbacks lower it again, and refresh and a successful post set it back to
     * 1.
     */
    private int pageIndex;

    private LinearLayout lineLayout;
    private RelativeLayout relaLayout;

    @InjectView(click = true, id = R.id.sendMessage)
    private TextView sendMessage;

    @InjectView(click = true, id = R.id.viewsContainer)
    public View viewsContainer;

    @InjectView(id = R.id.sendMessageRela)
    public RelativeLayout sendMessageRela;

    @InjectView(id = R.id.inputView)
    public ExpressionEditText inputView;

    @InjectView(id = R.id.isAnonymous)
    private CheckBox isAnonymousCheck;

    /**
     * Reply target for the next comment. Opening the bar from the comment button sets both to
     * null, and postMessageData sends each one only when it is non-null and not "0".
     */
    public String commentid;
    public String tocommenterid;
    /**
     * Set to true by updateUI when the loaded topic is anonymous. While true, tapping the author
     * row shows a toast instead of opening a profile.
     */
    private boolean isAnonymous;
    private ImageView postImageView;

    /**
     * Resting height of the header image, used as the base for the pull stretch and as the target
     * of the snap-back.
     */
    private int mPostImageHeight;
    /**
     * Raw screen Y of the last ACTION_DOWN. It stays -1 until the first touch.
     */
    private float mLastY = -1;

    @InjectView(id = R.id.face_viewpager)
    private ViewPager faceViewPager;
    @InjectView(id = R.id.face_dots_container)
    private LinearLayout mDotsLayout;
    /**
     * One grid page per emoticon pager page, built by InitFaceViewPager and handed to
     * FaceVPAdapter.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Asset file names under "face" with the delete icon removed. The pager layout is computed
     * from its size.
     */
    private List<String> staticFacesList;
    //表情栏默认是6列
    private int columns = 6;
    /**
     * With 6 columns and 4 rows a page has 24 cells, and one is kept for the delete key, so each
     * page shows 23 faces.
     */
    private int rows = 4;

    @InjectView(id = R.id.chat_face_container)
    private LinearLayout chat_face_container;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_postdetails);
    }

    @Override
    public void initData() {
        // The emoticon list must be loaded before InitFaceViewPager runs, because getPagerCount
        // and viewPagerItem read staticFacesList.
        super.initData();
        initStaticFaces();
        InitFaceViewPager();
        // Registers this activity with the bottom bar. widgetClick handles the commentTextView,
        // refreshTextView and loveTextView ids.
        postBottomBar.setComment(this);
        postBottomBar.setRefresh(this);
        postBottomBar.setLove(this);
        // The same "isWeb" extra is checked again in initWidget and updateUI, so only the widgets
        // of the chosen layout are touched.
        if (getIntent().getBooleanExtra("isWeb", false)) {
            mHeadView = View.inflate(this, R.layout.postdetails_web_layout, null);
            postWebView = (OnTouchWebView) mHeadView.findViewById(R.id.postWebView);
        } else {
            mHeadView = View.inflate(this, R.layout.postdetails_user_layout, null);
            postContent = (TextView) mHeadView.findViewById(R.id.postContent);
            relaLayout = (RelativeLayout) mHeadView.findViewById(R.id.relaLayout);
        }
        lineLayout = (LinearLayout) mHeadView.findViewById(R.id.lineLayout);
        postTitle = (TextView) mHeadView.findViewById(R.id.postTitle);
        userName = (TextView) mHeadView.findViewById(R.id.userName);
        userHeadImg = (RoundedImageView) mHeadView.findViewById(R.id.userHeadImg);
        postImageCount = (TextView) mHeadView.findViewById(R.id.postImageCount);
        titleBarView = (TitleBarView) mHeadView.findViewById(R.id.titleBarView);
        postImageView = (ImageView) mHeadView.findViewById(R.id.postImageView);
        // The image height is three fifths of the screen width, with integer division done first:
        // a width of 1080 gives 1080 / 5 = 216, times 3 = 648.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenW(this) / 5 * 3);
        lp.addRule(RelativeLayout.BELOW, R.id.titleBarView);
        postImageView.setLayoutParams(lp);
        // The height is read back from the params just set and kept as the resting height for the
        // pull-stretch logic.
        mPostImageHeight = ((RelativeLayout.LayoutParams) postImageView.getLayoutParams()).height;
        postLoveCount = (PostLoveCountView) mHeadView.findViewById(R.id.postLoveCount);
        // The header is added before any adapter exists, since updateUIComment sets the adapter
        // later. Older ListView versions reject headers added after setAdapter.
        loadListView.addHeaderView(mHeadView);
        // Load-more stays off until updateUIComment receives a non-empty first batch.
        loadListView.setPullLoadEnable(false);
        getPostData();
        // pageIndex must be 1 before getCommentData, because it goes into both the request map and
        // the cache key. getPostData does not read it.
        pageIndex = 1;
        getCommentData(false);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.viewsContainer:
                // Tapping the dimmed container closes the keyboard, the input bar and the emoticon
                // panel together.
                KeyBoardUtils.closeKeyBoard(PostDetalisActivity.this);
                sendMessageRela.setVisibility(View.INVISIBLE);
                viewsContainer.setVisibility(View.INVISIBLE);
                chat_face_container.setVisibility(View.GONE);
                break;
            case R.id.lineLayout:
                // creatorId, set in updateUI, is compared with the current user to choose between
                // the own profile and someone else's.
                if (creatorId != BaseApplication.userid) {
                    // An anonymous topic's author cannot be opened. The toast is shown and
                    // navigation stops.
                    if (isAnonymous) {
                        showToast("您无法浏览匿名用户的个人主页!");
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", "" + creatorId);
                    startAct(FriendHomeActivity.class, bundle);
                    break;
                }
                startAct(MeCenterActivity.class);
                break;
            case R.id.imageFace:
                KeyBoardUtils.closeKeyBoard(this);
                // The keyboard is closed first so it and the emoticon panel are not shown at once.
                // The panel itself is toggled between GONE and VISIBLE.
                if (chat_face_container.getVisibility() == View.GONE) {
                    chat_face_container.setVisibility(View.VISIBLE);
                    break;
                }
                chat_face_container.setVisibility(View.GONE);
                break;
            case R.id.sendMessage:
                // Sends only when the input holds more than two characters. For example "ok!" (3)
                // is sent and "ok" (2) shows the toast.
                if (inputView.getText().length() > 2) {
                    postMessageData();
                    KeyBoardUtils.closeKeyBoard(this);
                    sendMessageRela.setVisibility(View.INVISIBLE);
                    viewsContainer.setVisibility(View.INVISIBLE);
                    chat_face_container.setVisibility(View.GONE);
                    break;
                }
                showToast("评论内容不可少于2字");
                break;
            case R.id.commentTextView:
                // A user who is not logged in gets the user data popup, which is created once and
                // reused on later taps.
                if (BaseApplication.islogin != 1) {
                    if (popUserDataView == null) {
                        popUserDataView = new PopUserDataView(this);
                    }
                    popUserDataView.show();
                    break;
                }
                // Opening the bar clears the hint and the reply target, so the comment is
                // addressed to the topic itself. A second tap closes the bar.
                if (sendMessageRela.getVisibility() == View.INVISIBLE) {
                    inputView.setHint("");
                    commentid = null;
                    tocommenterid = null;
                    sendMessageRela.setVisibility(View.VISIBLE);
                    viewsContainer.setVisibility(View.VISIBLE);
                    break;
                }
                KeyBoardUtils.closeKeyBoard(this);
                sendMessageRela.setVisibility(View.INVISIBLE);
                viewsContainer.setVisibility(View.INVISIBLE);
                chat_face_container.setVisibility(View.GONE);
                break;
            case R.id.loveTextView:
                if (BaseApplication.islogin != 1) {
                    if (popUserDataView == null) {
                        popUserDataView = new PopUserDataView(this);
                    }
                    popUserDataView.show();
                    break;
                }
                // getLove reports the current liked state: not liked sends a like, liked sends a
                // cancel.
                if (!postBottomBar.getLove()) {
                    postLoveData(true);
                    break;
                }
                postLoveData(false);
                break;
            case R.id.refreshTextView:
                // Refresh reloads the detail and restarts the comments at page 1, which replaces
                // the adapter contents.
                getPostData();
                pageIndex = 1;
                getCommentData(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image browser receives every big-image URL of the topic.
                if (pictureLists != null) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("imageList", pictureLists);
                    startZoom(ImageBrowserActivity.class, bundle);
                }
            }
        });
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page. The fail and end callbacks in getCommentData step
                // pageIndex back so the same page can be asked for again.
                pageIndex++;
                getCommentData(false);
            }
        });
        lineLayout.setOnClickListener(this);
        // 下拉时拉伸顶部图片, 松手后回弹
        loadListView.setOnTouchListener(new View.OnTouchListener() {
            // Reused on each move so the title bar position can be read without allocating.
            int[] location = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The delta is measured from the down point, not from the previous move,
                        // so the stretch follows the total drag distance.
                        final float deltaY = event.getRawY() - mLastY;
                        titleBarView.getLocationInWindow(location);
                        // Stretches only on a downward drag of more than 5 px while the title
                        // bar's window Y is at least 20.
                        if (deltaY > 5 && location[1] >= 20) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postImageView.getLayoutParams();
                            // The drag is damped by 1.5. A 90 px pull adds 60 px, so 648 becomes
                            // 708.
                            lp.height = mPostImageHeight + (int) (deltaY / 1.5f);
                            postImageView.setLayoutParams(lp);
                        }
                        break;
                    default:
                        // On up, cancel or any other action, a stretched image is animated back:
                        // from 708 the scroller runs dy = -(708 - 648) = -60 over 300 ms.
                        // onResetHeight below applies the heights it reports.
                        if (((RelativeLayout.LayoutParams) postImageView.getLayoutParams()).height != mPostImageHeight) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postImageView.getLayoutParams();
                            loadListView.mScroller.startScroll(0, lp.height, 0, -(lp.height - mPostImageHeight), 300);
                            loadListView.invalidate();
                        }
                        break;
                }
                // Returning false leaves the event to the list so normal scrolling still works.
                return false;
            }
        });
        loadListView.setIxListViewResetHeight(new LoadListView.IXListViewResetHeight() {
            @Override
            public void onResetHeight(int height) {
                // Heights are applied only while the image differs from its resting height.
                if (((RelativeLayout.LayoutParams) postImageView.getLayoutParams()).height != mPostImageHeight) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postImageView.getLayoutParams();
                    lp.height = height;
                    postImageView.setLayoutParams(lp);
                }
            }
        });
        if (getIntent().getBooleanExtra("isWeb", false)) {
            // For the web header the progress dialog is dismissed when the web view reports it
            // stopped loading. updateUI dismisses it only for the text layout.
            postWebView.setStopLoading(new OnTouchWebView.StopLoading() {
                @Override
                public void stopLoading() {
                    dismissProgressDialog();
                }
            });
        }
        inputView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input hides the emoticon panel so the keyboard takes its place.
                // Returning false lets the field still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    chat_face_container.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void getPostData() {
        // The dialog is closed in updateUI for text posts, or by the web view callback for web
        // posts.
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        map.put("TopicId", getIntent().getStringExtra("topicId"));
        final String url = PathParameterUtils.parameter(this, "https://api.example/api/group/gettopicdetail.json", map, true);
        final LocalCache cache = new LocalCache();
        // The key is the MD5 of the URL plus the map's toString. loadCache builds the same
        // formula, so the same user and topic reach the same entry.
        cache.setKey(MD5Utils.md5(url + map.toString()));
        try {
            // A cached copy, if present, is drawn before the request. Any exception while reading
            // it is printed and ignored.
            loadCache(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData(url, "topicDetail",
                new Y_NetWorkSimpleResponse<TopicDetail>() {
                    @Override
                    public void successResponse(TopicDetail bean) {
                        updateUI(bean);
                        // A fresh response overwrites the cache entry with the serialized bean.
                        cache.setResult(FastJSONParser.getJsonString(bean));
                        MeCacheBusiness.getInstance(PostDetalisActivity.this).createOrUpdate(cache);
                    }

                    @Override
                    public void failResponse(JSONObject response) {
                        // On failure, and again in endResponse, the screen is redrawn from the
                        // cached detail when one exists.
                        try {
                            loadCache(url, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void endResponse() {
                        try {
                            loadCache(url, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, TopicDetail.class
        );
    }

    /**
     * Posts请求网络
     */
    private void getCommentData(final boolean isComment) {
        // isComment is true only after the user's own post succeeds, and then the list is moved
        // with setSelection. pageIndex and pageSize 20 are in the map, so each page has its own
        // cache key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        map.put("TopicId", getIntent().getStringExtra("topicId"));
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 20);
        map.put("sort", 1);
        final String url = PathParameterUtils.parameter(this, "https://api.example/api/group/gettopiccommentlist.json", map, true);
        final LocalCache cache = new LocalCache();
        cache.setKey(MD5Utils.md5(url + map.toString()));
        // Only page 1 is drawn from the cache first. Later pages come only from the network.
        if (pageIndex == 1) try {
            loadCacheComment(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getTwoData(url, "topicCommentList", "topicComment",
                new Y_NetWorkResponse<GroupTopicComment>() {

                    @Override
                    public void successResponse(List<GroupTopicComment> datas,
                                                String result) {
                        updateUIComment(datas);
                        cache.setResult(FastJSONParser.getJsonString(datas));
                        MeCacheBusiness.getInstance(PostDetalisActivity.this).createOrUpdate(cache);
                        if (isComment) {
                            loadListView.setSelection(130);
                        }
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        loadListView.loadMoreOver();
                        // Steps the page back so the next onLoadMore asks for the same page again.
                        pageIndex--;
                    }

                    @Override
                    public void endResponse() {
                        loadListView.loadMoreOver();
                        pageIndex--;
                    }
                }, GroupTopicComment.class);
    }

    /**
     * 加载Posts缓存
     */
    private void loadCacheComment(String url, Map<String, Object> map) {
        // Uses the same key formula as getCommentData, so it finds what the success callback
        // stored.
        LocalCache nc = MeCacheBusiness.getInstance(this).queryBykey(MD5Utils.md5(url + map.toString()));
        if (nc != null) {
            List<GroupTopicComment> bean = FastJSONParser.getBeanList(nc.getResult(), GroupTopicComment.class);
            updateUIComment(bean);
        } else {
            // With no cache, an empty list is still passed so the adapter gets created and the
            // header is shown.
            updateUIComment(new ArrayList<GroupTopicComment>());
        }
    }

    /**
     * 刷新界面Post评论
     */
    private void updateUIComment(List<GroupTopicComment> bean) {
        loadListView.stopLoadMore();
        // The first call creates and sets the adapter and enables load-more only when that batch
        // has items. After that, pages above 1 are appended and page 1 replaces the list.
        if (postCommentAdapter == null) {
            postCommentAdapter = new PostCommentAdapter(this, bean);
            loadListView.setAdapter(postCommentAdapter);
            if (bean.size() > 0) {
                loadListView.setPullLoadEnable(true);
            }
        } else {
            if (pageIndex > 1) {
                postCommentAdapter.addItem(bean);
            } else {
                postCommentAdapter.setItem(bean);
            }
        }
    }

    /**
     * 评论发布Post
     */
    public void postMessageData() {
        Map<String, String> map = new HashMap<String, String>();
        // A null or "0" id leaves the key out, which makes this a comment on the topic itself.
        if (commentid != null && !commentid.equals("0")) {
            map.put("CommentId", commentid);
        }
        if (tocommenterid != null && !tocommenterid.equals("0")) {
            map.put("ToCommenterId", tocommenterid);
        }
        map.put("CommenterId", BaseApplication.userid + "");
        map.put("Content", inputView.getText().toString());
        // The checkbox state is sent as "1" or "0".
        map.put("IsAnonymous", isAnonymousCheck.isChecked() ? "1" : "0");
        map.put("TopicId", getIntent().getStringExtra("topicId"));
        String url = "https://api.example/api/group/addtopiccomment.json";
        postData(url, "评论失败", map, new Y_NetWorkSimpleResponse<Status>() {

            @Override
            public void successResponse(Status bean) {
                // On success the input is cleared and page 1 is reloaded with isComment true, so
                // the new comment appears.
                inputView.setText("");
                pageIndex = 1;
                KeyBoardUtils.closeKeybord(inputView, PostDetalisActivity.this);
                showToast("评论成功!香蕉数+1");
                getCommentData(true);
            }

            @Override
            public void endResponse() {
            }

            @Override
            public void failResponse(JSONObject response) {
            }
        });
    }

    /**
     * 点赞,取消点赞
     */
    private void postLoveData(final boolean isLike) {
        Map<String, String> map = new HashMap<String, String>();
        String url;
        // Like and cancel send the same parameters and differ only in endpoint.
        if (isLike) {
            map.put("UserId", BaseApplication.userid + "");
            map.put("TopicId", getIntent().getStringExtra("topicId"));
            url = "https://api.example/api/group/addtopicsupport.json";
        } else {
            map.put("UserId", BaseApplication.userid + "");
            map.put("TopicId", getIntent().getStringExtra("topicId"));
            url = "https://api.example/api/group/canceltopicsupport.json";
        }
        postData(url, "点赞失败!", "topicSupport", GroupTopicSupport.class, map, new Y_NetWorkSimpleResponse<GroupTopicSupport>() {

            @Override
            public void successResponse(GroupTopicSupport bean) {
                // The count arrives as a string. A non-numeric value makes parseInt throw
                // NumberFormatException.
                loveCount = Integer.parseInt(bean.getTopicSupportCount());
                if (isLike) {
                    postBottomBar.setLoveTextView(R.color.goods_free_price, true);
                    // The event carries 1 for like or 0 for unlike, the new count, the caller's
                    // list position (default 0) and the topic id, for any subscriber.
                    EventBus.getDefault().post(new PostLoveEvent(1, Integer.parseInt(bean.getTopicSupportCount()), getIntent().getIntExtra("position", 0), getIntent().getStringExtra("topicId")));
                } else {
                    postBottomBar.setLoveTextView(R.color.post_bottom_text_color, false);
                    EventBus.getDefault().post(new PostLoveEvent(0, Integer.parseInt(bean.getTopicSupportCount()), getIntent().getIntExtra("position", 0), getIntent().getStringExtra("topicId")));
                }
                // Re-fetches supporters so the like view matches the new count.
                getLoveData();
            }

            @Override
            public void endResponse() {

            }

            @Override
            public void failResponse(JSONObject response) {

            }
        });
    }

    /**
     * 点赞数
     */
    private void getLoveData() {
        // Only TopicId is sent, and no cache is used for this list.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TopicId", getIntent().getStringExtra("topicId"));
        String url = PathParameterUtils.parameter(this, "https://api.example/api/group/getsupportlist.json", map, true);
        getTwoData(url, "supportList", "support",
                new Y_NetWorkResponse<SupportUser>() {

                    @Override
                    public void successResponse(List<SupportUser> datas,
                                                String result) {
                        // Success shows the supporter list with the count. Failure and end show
                        // the count alone.
                        postLoveCount.setPostLoveCountView(datas, loveCount);
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        postLoveCount.setPostLoveCountView(loveCount);
                    }

                    @Override
                    public void endResponse() {
                        postLoveCount.setPostLoveCountView(loveCount);
                    }
                }, SupportUser.class);
    }

    /**
     * 加载缓存
     */
    private void loadCache(String url, Map<String, Object> map) {
        LocalCache nc = MeCacheBusiness.getInstance(this).queryBykey(MD5Utils.md5(url + map.toString()));
        if (nc != null) {
            // The cached JSON string is parsed back into a TopicDetail and drawn like a network
            // result.
            TopicDetail bean = FastJSONParser.getBean(nc.getResult(), TopicDetail.class);
            updateUI(bean);
        }
    }

    /**
     * 刷新界面
     */
    private void updateUI(TopicDetail bean) {
        // updateUI can run several times per load (cache, network, fallback), and each run
        // overwrites the header fields.
        loveCount = bean.getSupportCount();
        if (getIntent().getBooleanExtra("isWeb", false)) {
            postWebView.loadUrl(bean.getWebUrl());
        } else {
            dismissProgressDialog();
            // Content of up to 150 characters is centered and longer content is left-aligned.
            // Empty content hides the content block.
            if (bean.getContent().length() > 0) {
                if (bean.getContent().length() <= 150) {
                    postContent.setGravity(Gravity.CENTER);
                } else {
                    postContent.setGravity(Gravity.LEFT);
                }
                postContent.setText(bean.getContent());
            } else {
                relaLayout.setVisibility(View.INVISIBLE);
            }
        }
        creatorId = bean.getCreator();
        // Without a title, the title view is removed and the author row's padding is cleared.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            postTitle.setText(bean.getTitle());
        } else {
            postTitle.setVisibility(View.GONE);
            lineLayout.setPadding(0, 0, 0, 0);
        }
        // Any non-zero anonymous flag shows the anonymous name and the default head image.
        if (bean.getIsAnonymous() != 0) {
            isAnonymous = true;
            userName.setText("匿名");
            userHeadImg.setImageResource(R.mipmap.default_head);
        } else {
            userName.setText(bean.getNickName());
            if (!TextUtils.isEmpty(bean.getHeadUrl())) {
                ImageLoader.getInstance().displayImage(bean.getHeadUrl(), userHeadImg, BaseApplication.imageOptionsDefault);
            }
        }
        if (bean.getGroupName() != null) {
            titleBarView.setText(bean.getGroupName());
        }
        // The first picture becomes the header image, and the label shows the picture count.
        if (bean.getPictureList() != null && bean.getPictureList().size() > 0) {
            ImageLoader.getInstance().displayImage(bean.getPictureList().get(0).getBigImgUrl(), postImageView, BaseApplication.imageOptionsDefault);
            postImageCount.setText(bean.getPictureList().size() + "");
        } else {
            // Without pictures, one of four bundled images is chosen. nextInt(4) yields 0 to 3,
            // matching the array length.
            int[] array = {R.mipmap.d1, R.mipmap.d2, R.mipmap.d3, R.mipmap.d4};
            postImageView.setImageResource(array[new Random().nextInt(4)]);
            postImageCount.setVisibility(View.INVISIBLE);
        }

        // Share data holds the title, content and share URL, plus the first picture when one
        // exists.
        ShareData shareData = new ShareData();
        shareData.setTitle(bean.getTitle());
        shareData.setContent(bean.getContent());
        shareData.setJumpUrl(bean.getShareUrl());
        if (bean.getPictureList() != null && bean.getPictureList().size() > 0) {
            shareData.setPicture(bean.getPictureList().get(0).getBigImgUrl());
            // pictureLists is rebuilt only when pictures exist. Otherwise it keeps its earlier
            // value.
            pictureLists = new String[bean.getPictureList().size()];
            for (int i = 0; i < bean.getPictureList().size(); i++) {
                pictureLists[i] = bean.getPictureList().get(i).getBigImgUrl();
            }
        }
        postBottomBar.setShare(shareData, bean.getId());
        // Only the liked state is set here. A value other than 1 leaves the bar unchanged.
        if (bean.getIsSupport() == 1) {
            postBottomBar.setLoveTextView(R.color.goods_free_price, true);
        }
        // The right-slide hint dialog is shown while the application flag is false.
        if (!BaseApplication.isFirst_RightHint) {
            showRightSlideDialog();
        }
        // Every header update also refreshes the supporter list.
        getLoveData();
    }

    @Override
    public void onBackPressed() {
        // When opened from a push, back goes to MainActivity and finishes, without the input bar
        // check.
        if (getIntent().getBooleanExtra("isPush", false)) {
            startAct(MainActivity.class);
            finish();
        } else {
            // With the input bar open, back closes the bar, keyboard and emoticon panel first. The
            // next back press finishes.
            if (sendMessageRela.getVisibility() == View.VISIBLE) {
                KeyBoardUtils.closeKeyBoard(this);
                sendMessageRela.setVisibility(View.INVISIBLE);
                viewsContainer.setVisibility(View.INVISIBLE);
                chat_face_container.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share service's SSO handler for this request code, when one is
        // registered.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session continues across pauses of up to 120000 ms (two minutes).
        MobclickAgent.setSessionContinueMillis(120000);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.setSessionContinueMillis(120000);
        MobclickAgent.onPause(this);
    }

    private void InitFaceViewPager() {
        // The listener updates the dot row as pages change.
        faceViewPager.setOnPageChangeListener(new FacePageChangeListener(mDotsLayout));
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            // Each page gets a 16 x 16 px dot in the same loop, so dots and pages stay equal in
            // number.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        faceViewPager.setAdapter(mVpAdapter);
        // The first dot starts selected to match the first page.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    // 每页留一格给删除键
    private int getPagerCount() {
        // Each page holds 23 faces. For example 50 faces: 50 % 23 = 4, not 0, so 50 / 23 + 1 = 3
        // pages, while 46 faces give exactly 2.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's id is its page index.
        iv.setId(position);
        return iv;
    }

    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Page position takes faces from position*23 up to (position+1)*23, capped at the list
        // size. With 50 faces, page 2 takes subList(46, 50), which is four faces.
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1)
                        * (position + 1)));
        // The delete key is appended last on every page, filling the cell kept free for it.
        subList.add("emotion_del_normal.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    LinearLayout linlayout = (LinearLayout)view;
                    // The file name is read from the item's second child TextView, so this depends
                    // on the grid item layout.
                    String png = ((TextView)linlayout.getChildAt(1)).getText().toString();

                    // A name containing the delete icon's name deletes. Any other name inserts the
                    // face built by IOUtils.getFace. Any exception is printed and the tap is
                    // ignored.
                    if (!png.contains("emotion_del_normal")) {
                        insert(IOUtils.getFace(PostDetalisActivity.this, png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    private void initStaticFaces() {
        try {
            // The list is created before the asset call, so it stays non-null and empty if listing
            // fails.
            staticFacesList = new ArrayList<String>();
            String[] faces = getAssets().list("face");
            Collections.addAll(staticFacesList, faces);
            // The delete icon is not a face; viewPagerItem adds it back once per page.
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insert(CharSequence text) {
        // A selected range is removed first, and the face is then inserted at the cursor.
        int iCursorStart = Selection.getSelectionStart(inputView.getText());
        int iCursorEnd = Selection.getSelectionEnd(inputView.getText());
        if (iCursorStart != iCursorEnd) {
            inputView.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(inputView.getText());
        inputView.getText().insert(iCursor, text);
    }

    private void delete() {
        // Empty text, or a cursor at position 0, deletes nothing.
        if (inputView.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(inputView.getText());
            int iCursorStart = Selection.getSelectionStart(inputView.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // With no selection, a face tag ending at the cursor is removed whole and any
                    // other character is removed alone. With a selection, the whole range is
                    // deleted.
                    if (isDeletePng(iCursorEnd)) {
                        // The string is used only for its length, 23 characters, which is the
                        // length of one face tag.
                        String st = "#[face/aliwx_s001.png]#";
                        inputView.getText().delete(iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        inputView.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    inputView.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    private boolean isDeletePng(int cursor) {
        String st = "#[face/aliwx_s001.png]#";
        // Looks at the text before the cursor. If at least 23 characters precede it, the last 23
        // must match the tag pattern with three digits: "hi#[face/aliwx_s012.png]#" with the
        // cursor at the end matches.
        String content = inputView.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(), content.length());
            String regex = "(\\#\\[face/aliwx_s)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }
}
