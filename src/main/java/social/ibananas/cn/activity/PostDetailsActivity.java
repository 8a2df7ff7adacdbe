/*
 * Shows one group post with its comments and lets the user like it, reply to it, comment on it,
 * share it, report it or play its voice clip. initData builds the header view, restores a saved
 * comment draft and starts the post request and the first comment-page request. getPostData fills
 * the header and the share data, then calls getLoveData for the list of users who liked the post.
 * Comment pages are tracked by pageIndex, and that counter is reset, incremented and rolled back
 * by the refresh, load-more and failure callbacks. Voice playback is driven by the isPlay and
 * isPaused flags, and ShowPlayHandler swaps the play icon to match.
 */
package social.ibananas.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.FaceGVAdapter;
import social.ibananas.cn.adapter.FaceVPAdapter;
import social.ibananas.cn.adapter.PostCommentAdapter;
import social.ibananas.cn.appenum.ReportType;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.ContentList;
import social.ibananas.cn.entity.GoddessPostDetailEntity;
import social.ibananas.cn.entity.GroupTopicComment;
import social.ibananas.cn.entity.GroupTopicSupport;
import social.ibananas.cn.entity.PictureList;
import social.ibananas.cn.entity.ReturnInfo;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.SupportUser;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.GoddessPostRefreshEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.CachingFileUtils;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.io.IOUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.CmtFunPopView;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;
import social.ibananas.cn.widget.OnTouchWebView;
import social.ibananas.cn.widget.PopupPostDetailsView;
import social.ibananas.cn.widget.PostLoveCountView;
import social.ibananas.cn.widget.UmengAlertDialog;

/**
 * Views marked with InjectView are bound by the FrameActivity framework, and those with click =
 * true send their clicks to widgetClick. The other views come from mHeadView or from popups, and
 * they are bound by hand in initData or when the popup is created.
 */
public class PostDetailsActivity extends FrameActivity {

    @InjectView(id = R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(id = R.id.headTitleView)
    private RelativeLayout headTitleView;

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;

    //主页大头像
    @InjectView(id = R.id.userHeadImg, click = true)
    private RoundedImageView userHeadImg;

    //主页用户信息
    @InjectView(id = R.id.userName)
    private TextView userName;
    @InjectView(id = R.id.userBrief)
    private TextView userBrief;
    @InjectView(id = R.id.levelContent)
    private TextView levelContent;

    //回复帖子
    @InjectView(id = R.id.continuePost, click = true)
    private TextView continuePost;

    //play voice
    private static ImageView imgVoicePlay;
    /**
     * Shows the clip length, set in getPostData only when the server reports a positive length.
     */
    private TextView textGoddVoiceTime;

    //匿名
    @InjectView(id = R.id.anonymousCheckBox, click = true)
    private ImageView anonymousCheckBox;

    //遮罩View
    @InjectView(id = R.id.maskView, click = true)
    private View maskView;

    //输入框
    @InjectView(id = R.id.inputView)
    public EditText inputView;

    //发送
    @InjectView(id = R.id.sendMessage, click = true)
    private TextView sendMessage;

    //返回
    @InjectView(id = R.id.backButton, click = true)
    private ImageView backButton;

    //侧边菜单
    @InjectView(id = R.id.moreButton, click = true)
    private ImageView moreButton;

    /**
     * Created lazily the first time the more button is clicked. Its menu items also route to
     * widgetClick, so those cases expect it to be non-null.
     */
    private PopupPostDetailsView popUserPostDetailsView;

    /**
     * Header row added to loadListView above the comments. It holds the post body, the like
     * button, the voice controls and the list of users who liked the post.
     */
    private View mHeadView;


    /**
     * Indexed by the Message.what value sent to playHandler: 0 while idle or paused, 1 while the
     * clip is downloading, 2 while playing.
     */
    private static int[] playState = {R.mipmap.play_btn_13, R.mipmap.caching_state_btn, R.mipmap.play_btn_14};

    //帖子正文
    private TextView postTitle;
    private LinearLayout linearLayout;

    //话题评论列表
    private PostCommentAdapter postCommentAdapter;

    /**
     * Animations applied by setVisibility when the title bar is slid in or out.
     */
    private Animation line_in, line_out;

    @InjectView(id = R.id.viewsContainer, click = true)
    public View viewsContainer;
    //表情键盘
    @InjectView(id = R.id.chat_face_container)
    public LinearLayout chat_face_container;
    @InjectView(id = R.id.face_viewpager)
    private ViewPager faceViewPager;
    @InjectView(id = R.id.face_dots_container)
    private LinearLayout mDotsLayout;
    @InjectView(id = R.id.imageFace, click = true)
    private ImageView imageFace;
    //表情列表
    private List<String> staticFacesList;
    /**
     * One page view per emoji page. Each page holds columns * rows cells, and the last cell of
     * each page is a delete icon, so a page carries 23 emojis.
     */
    private List<View> views = new ArrayList<>();
    private int columns = 6;
    private int rows = 4;

    //弹出举报
    private CmtFunPopView cmtFunPopView;

    //评论排序
    private boolean commentSort = true;

    //是否喜欢
    private ImageView goddessPostLike;

    //点赞人展示
    private PostLoveCountView postLoveCount;

    //是否点赞
    private boolean isSupport;
    /**
     * Like count shown by postLoveCount. It is set from the post data and updated after each
     * successful like or unlike.
     */
    private int loveCount;

    //帖子id
    private int postId;
    /**
     * Id used to name the cached voice file, so each post maps to one cache file name.
     */
    private int voicePostId;
    private String voiceUrl;
    //用户id
    private int postUserId;

    private ShareContent shareContent;
    private UmengAlertDialog umengAlertDialog;

    @InjectView(id = R.id.loadingBgView)
    private View loadingBgView;
    //当前评论数据页数
    private int pageIndex;

    private MediaPlayer mPlayer;

    /**
     * Last raw Y touch position used by the list touch listener to measure how far a swipe has
     * moved. 0 means it has not been set yet.
     */
    private float motion;
    //匿名
    private boolean isAnonymous;

    /**
     * Target of a reply, filled in when a comment in the adapter is tapped. While both are 0,
     * postMessageData comments on the post itself.
     */
    public int commentid, tocommenterid;
    private OnTouchWebView onTouchWebView;
    /**
     * Cache files live at SDMainPath + fileCachePah + md5(voicePostId) + ".amr".
     */
    private String SDMainPath = Environment.getExternalStorageDirectory()
            .toString();
    private String fileCachePah = "/bananas/VoiceTemp/cache/";
    //播放中心Handler对象
    private  Handler playHandler;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_postdetails);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // The handler and player must exist before any click or callback can call Play or
        // mPlayReset.
        playHandler = new ShowPlayHandler();
        mPlayer = new MediaPlayer();
        // Falls back to 0 when no topicId extra is given. The continuePost click checks for 0 to
        // detect a missing post.
        postId = getIntent().getIntExtra("topicId", 0);
        BaseApplication.mShareAPI = UMShareAPI.get(this);
        swipeRefreshLayout.setProgressViewEndTarget(true, DensityUtils.dp2px(150, this));
        line_in = AnimationUtils.loadAnimation(this, R.anim.home_line_in);
        line_out = AnimationUtils.loadAnimation(this, R.anim.home_line_out);
        loadListView.setFooterViewBackgroundColor(Color.WHITE);
        // widgetClick and postMessageData cast this tag to boolean, so it needs a Boolean value
        // before the first click.
        if (anonymousCheckBox.getTag() == null) {
            anonymousCheckBox.setTag(false);
        }
        KeyBoardUtils.closeKeyBoard(this);
        // Restores an unsent comment that onPause or onBackPressed saved. It is converted through
        // IOUtils.handler at size 16, the same size the emoji grid uses for insertions.
        if (SavePreference.getStr(this, "comment").length() > 0) {
            SpannableStringBuilder sb = IOUtils.handler(this, SavePreference.getStr(this, "comment"), 16);
            inputView.setText(sb);
        }
        // staticFacesList must be filled before InitFaceViewPager, because the page count and the
        // page contents are both computed from it.
        initStaticFaces();
        InitFaceViewPager();

        mHeadView = View.inflate(this, R.layout.postdetails_ordinary_layout, null);
        mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        goddessPostLike = (ImageView) mHeadView.findViewById(R.id.goddessPostLike);
        goddessPostLike.setOnClickListener(this);
        imgVoicePlay = (ImageView) mHeadView.findViewById(R.id.img_VoicePlay);
        imgVoicePlay.setOnClickListener(this);
        textGoddVoiceTime = (TextView) mHeadView.findViewById(R.id.text_GoddVoiceTime);
        postLoveCount = (PostLoveCountView) mHeadView.findViewById(R.id.postLoveCount);
        linearLayout = (LinearLayout) mHeadView.findViewById(R.id.linearLayout);
        postTitle = (TextView) mHeadView.findViewById(R.id.postTitle);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The header has to be added before the adapter is set in the first comment response, so
        // it sits above the comment rows.
        loadListView.addHeaderView(mHeadView);
        // Load-more stays off until a comment page returns at least 20 items.
        loadListView.setPullLoadEnable(false);
        showProgressDialog();
        // true means a failure here shows a toast and closes the activity. Later refreshes pass
        // false and keep the screen open.
        getPostData(true);
        pageIndex = 1;
        getPostCommentData(false);
    }

    /**
     * Returns the player to its idle state, so the next Play call sets a new data source and
     * prepares again. It also sets the icon back to playState[0].
     */
    private void mPlayReset() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            playHandler.sendEmptyMessage(0);
            isPlay = false;
            isPaused = false;
        }
    }

    /**
     * Together with isPlay this gives three states: idle (both false), playing (isPlay only) and
     * paused (both true).
     */
    private boolean isPaused = false;
    private boolean isPlay = false;

    /**
     * Starts fetching the clip into the voice cache folder. Once the download finishes, it plays
     * the file only if the file now exists at filePath.
     */
    private void Download(String url, String cachName, final String filePath) {
        CachingFileUtils cachingFileUtils = new CachingFileUtils(this, fileCachePah);
        cachingFileUtils.start(url, cachName);
        cachingFileUtils.setdownloadCompletedListener(new CachingFileUtils.OnDownloadCompletedListener() {
            @Override
            public void onDownloadCompleted(String fileName) {
                File file = new File(filePath);
                if (file.exists()) {
                    Play(filePath);
                }
            }
        });
    }

    /**
     * Cycles through the playback states on each call. From paused it resumes, from playing it
     * pauses, and from idle it loads filePath, prepares it synchronously and starts it.
     */
    private void Play(String filePath) {
        if (isPaused) {
            mPlayer.start();
            playHandler.sendEmptyMessage(2);
            isPaused = false;
        } else {
            if (isPlay) {
                mPlayer.pause();
                playHandler.sendEmptyMessage(0);
                isPaused = true;
            } else {
                try {
                    // A data source can only be set on an idle player, which is why every path
                    // back to this branch goes through mPlayReset.
                    mPlayer.setDataSource(filePath);
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("播放失败");
                    // Resets the flags and the icon so that a later tap can try loading again.
                    mPlayReset();
                    return;
                }
                mPlayer.start();
                isPlay = true;
                playHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Pull-to-refresh reloads the post and restarts the comments from page 1, with the
        // first-load flag off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getPostData(false);
                getPostCommentData(false);
            }
        });


        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                // The page counter moves forward before the request goes out. The failure
                // callbacks move it back so the same page can be retried.
                pageIndex++;
                getPostCommentData(false);
            }
        });
        faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dot children are in page order, so the selected page index is also the index of
                // the dot to highlight.
                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                    mDotsLayout.getChildAt(i).setSelected(false);
                }
                mDotsLayout.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        inputView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the input field shows the input area and hides the emoji keyboard.
                // Returning false lets the EditText handle the touch itself, so the cursor and the
                // soft keyboard still work.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewsContainer.setVisibility(View.VISIBLE);
                    chat_face_container.setVisibility(View.GONE);
                }
                return false;
            }
        });
        loadListView.setIxListViewTouchEvent(new LoadListView.IXListViewTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent motionEvent) {
                // Seeds the reference point when no ACTION_DOWN has been seen yet.
                if (motion == 0) {
                    motion = motionEvent.getRawY();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    motion = motionEvent.getRawY();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // The title bar changes only after a swipe of more than 100 pixels, and then
                    // the reference resets. Example: with down at 800, a move to 690 gives 800 >
                    // 790, so the bar hides and motion becomes 690. A move to 905 then gives 690 <
                    // 805, so the bar shows again.
                    if (motion > motionEvent.getRawY() + 100) {
                        setVisibility(false);
                        motion = motionEvent.getRawY();
                    } else if (motion < motionEvent.getRawY() - 100) {
                        setVisibility(true);
                        motion = motionEvent.getRawY();
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.backButton://回退
                finish();
                break;
            case R.id.viewsContainer:
                KeyBoardUtils.closeKeyBoard(this);
                viewsContainer.setVisibility(View.INVISIBLE);
                chat_face_container.setVisibility(View.GONE);
                break;
            case R.id.userHeadImg://用户头像
                // The anonymity check comes first, so an anonymous author's profile stays closed
                // even to logged-in users.
                if (isAnonymous) {
                    showToast("该用户已匿名，您无法查看TA的个人主页!");
                } else {
                    if (BaseApplication.islogin != 1) {
                        startAct(LoginActivity.class);
                    } else {
                        // Opens the friend page for other users and the user's own page when the
                        // viewer is the author.
                        if (postUserId != BaseApplication.userid) {
                            Bundle bundle = new Bundle();
                            bundle.putString("OthersUserId", postUserId + "");
                            startAct(FriendHomeActivity.class, bundle);
                        } else {
                            startAct(MeDataActivity.class);
                        }
                    }
                }
                break;
            case R.id.continuePost://继续回复
                if (BaseApplication.islogin != 1) {
                    startAct(LoginActivity.class);
                } else {
                    if (postId != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("topicId", postId);
                        bundle.putBoolean("isRefresh", true);
                        startAct(PostCreateActivity.class, bundle);
                    } else {
                        showToast("帖子被外星人绑架了...");
                    }
                }
                break;
            case R.id.moreButton://更多操作
                if (popUserPostDetailsView == null) {
                    popUserPostDetailsView = new PopupPostDetailsView(this);
                    popUserPostDetailsView.setOnClickListener(this);
                }
                popUserPostDetailsView.showBottom(maskView);
                break;
            case R.id.anonymousCheckBox://匿名
                // Flips the Boolean tag and picks the icon from the new value. postMessageData
                // reads the same tag to decide the IsAnonymous field.
                anonymousCheckBox.setTag(!(boolean) anonymousCheckBox.getTag());
                anonymousCheckBox.setImageResource(((boolean) anonymousCheckBox.getTag()) ? R.mipmap.anonymous_pre : R.mipmap.anonymous_normal);
                break;
            case R.id.sendMessage://发送评论
                if (BaseApplication.islogin != 1) {
                    startAct(LoginActivity.class);
                } else {
                    // Comments shorter than 2 characters are rejected locally and never sent.
                    if (inputView.getText().length() >= 2) {
                        postMessageData();
                        KeyBoardUtils.closeKeyBoard(this);
                        chat_face_container.setVisibility(View.GONE);
                    } else {
                        showToast("评论内容不可少于2字");
                    }
                }
                break;
            case R.id.imageFace:
                KeyBoardUtils.closeKeyBoard(this);
                viewsContainer.setVisibility(View.VISIBLE);
                // Keeps the input area visible and toggles only the emoji panel between GONE and
                // VISIBLE.
                chat_face_container.setVisibility(chat_face_container.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                break;

            case R.id.img_VoicePlay://语音播放
                // Hashing the post id gives a file name that is stable for each post, so a clip
                // downloaded once is played from the cache on later taps.
                String fileCacheName = BananaMD5Utils.md5(String.valueOf(voicePostId));
                String cacheFilePath = SDMainPath + fileCachePah + fileCacheName + ".amr";
                File file = new File(cacheFilePath);
                if (file.exists()) {
                    Play(cacheFilePath);
                } else {
                    // Shows the downloading icon straight away. Download calls Play once the file
                    // is on disk.
                    playHandler.sendEmptyMessage(1);
                    Download(voiceUrl, fileCacheName, cacheFilePath);
                }
                break;
            case R.id.attentionTextView://关注他
                if (BaseApplication.islogin != 1) {
                    startAct(LoginActivity.class);
                } else {
                    popUserPostDetailsView.dismiss();
                    postAttentionData();
                }
                break;
            case R.id.cmtTextView://帖子举报
                if (BaseApplication.islogin != 1) {
                    startAct(LoginActivity.class);
                } else {
                    popUserPostDetailsView.dismiss();
                    // The report popup opens only once the report reasons in
                    // Const.REPORT_REASON_LIST are set.
                    if (Const.REPORT_REASON_LIST == null) {
                    } else {
                        if (cmtFunPopView == null) {
                            cmtFunPopView = new CmtFunPopView(this, postId, ReportType.postId);
                        }
                        cmtFunPopView.showBottom(maskView);
                    }
                }
                break;
            case R.id.shareTextView://帖子分享
                popUserPostDetailsView.dismiss();
                // shareContent is set only by a successful post load, so sharing does nothing
                // until then. The dialog is built once and reused.
                if (umengAlertDialog == null && shareContent != null) {
                    umengAlertDialog = new UmengAlertDialog(this);
                    umengAlertDialog.setTopicId(postId).setShareData(shareContent);
                }
                if (shareContent != null) {
                    umengAlertDialog.show();
                }
                popUserPostDetailsView.dismiss();
                break;
            case R.id.commentSort://评论排序
                popUserPostDetailsView.dismiss();
                // The sort flips before the reload, and the menu text is updated to name the order
                // the next tap will switch to.
                commentSort = !commentSort;
                popUserPostDetailsView.setCommentSort(commentSort ? "评论倒序" : "评论正序");
                pageIndex = 1;
                getPostCommentData(false);
                break;
            case R.id.refreshTextView://重新刷新
                popUserPostDetailsView.dismiss();
                pageIndex = 1;
                getPostData(false);
                getPostCommentData(false);
                break;
            case R.id.goddessPostLike://是否喜欢
                // Liking is refused for any non-zero isReport value, before the login check is
                // made.
                if (BaseApplication.isReport == 0) {
                    if (BaseApplication.islogin != 1) {
                        startAct(LoginActivity.class);
                    } else {
                        postLoveData(v);
                    }
                } else {
                    showToast("您已被封号24小时,不能进行任何操作！");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取文章详细内容
     */
    private void getPostData(final boolean isFirstInto) {
        // The spinner is turned off by each of the three response callbacks.
        swipeRefreshLayout.setRefreshing(true);
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("TopicId", postId);
        String url = PathParameterUtils.parameter(this, "https://interface.example/api/group/gettopicdetail2.json", map, false);
        getData(url, "topicDetail", new Y_NetWorkSimpleResponse<GoddessPostDetailEntity>() {

            @Override
            public void successResponse(GoddessPostDetailEntity bean) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Shows the continue-post button only for the author, and never for web-type posts
                // opened with the isWeb extra.
                if (bean.getCreator() == BaseApplication.userid) {
                    if (getIntent().getBooleanExtra("isWeb", false)) {
                    } else {
                        continuePost.setVisibility(View.VISIBLE);
                    }
                }

                // The voice controls stay visible only when the post has a non-empty voice URL.
                // The length label appears only when the reported length is positive.
                if (bean.getVoice() != null && bean.getVoice().length() > 0) {
                    imgVoicePlay.setVisibility(View.VISIBLE);
                    voicePostId = bean.getId();
                    voiceUrl = bean.getVoice();
                    if (bean.getVoiceLength() > 0) {
                        textGoddVoiceTime.setVisibility(View.VISIBLE);
                        textGoddVoiceTime.setText(bean.getVoiceLength() + "''");
                    }
                } else {
                    imgVoicePlay.setVisibility(View.GONE);
                    textGoddVoiceTime.setVisibility(View.GONE);
                }

                // postId is overwritten with the server's id. Later requests, share dialogs and
                // events use this value.
                postId = bean.getId();
                postUserId = bean.getCreator();
                loveCount = bean.getSupportCount();
                shareContent = new ShareContent();
                shareContent.mTitle = bean.getNickName();
                // Share text and the optional image come from the first content entry, so this
                // relies on contentList having at least one entry.
                shareContent.mText = bean.getContentList().get(0).getContent();
                shareContent.mTargetUrl = bean.getShareUrl();
                if (bean.getContentList().get(0).getPictureList() != null && bean.getContentList().get(0).getPictureList().size() > 0) {
                    shareContent.mMedia = new UMImage(PostDetailsActivity.this, bean.getContentList().get(0).getPictureList().get(0).getSmallImgUrl());
                }

                if (bean.getTitle() != null && bean.getTitle().length() > 1) {
                    postTitle.setText(bean.getTitle());
                    postTitle.setVisibility(View.VISIBLE);
                } else {
                    postTitle.setVisibility(View.GONE);
                }
                // The same anonymity flag hides the avatar and name here and blocks the avatar
                // click in widgetClick.
                isAnonymous = bean.getIsAnonymous() != 0;
                if (bean.getIsAnonymous() == 0) {
                    PicLoadingUtils.initImageLoader(bean.getHeadUrl(), userHeadImg);
                } else {
                    userHeadImg.setImageResource(R.mipmap.default_head);
                }
                if (bean.getIsAnonymous() == 0) {
                    userName.setText(bean.getNickName());
                } else {
                    userName.setText("匿名");
                }

                if (bean.getDescription() != null && bean.getDescription().length() > 1) {
                    userBrief.setText(bean.getDescription());
                } else {
                    userBrief.setText("该用户没有填写用户介绍...");
                }
                levelContent.setText(bean.getLevelName());
                // Sex 0 and 1 choose different badge backgrounds. A level of -1 then replaces
                // either with the normal background.
                switch (bean.getSex()) {
                    case 0:
                        levelContent.setBackgroundResource(R.drawable.level_man_text_1);
                        break;
                    case 1:
                        levelContent.setBackgroundResource(R.drawable.level_woman_text_1);
                        break;
                }
                if (bean.getLevel() == -1) {
                    levelContent.setBackgroundResource(R.drawable.level_normal_text_1);
                }

                goddessPostLike.setImageResource(bean.getIsSupport() == 1 ? R.mipmap.goddess_liked : R.mipmap.goddess_like);
                isSupport = bean.getIsSupport() == 1;
                // Entry 0 clears linearLayout and each later entry appends a divider with its
                // time. A refresh therefore rebuilds the body instead of appending to it.
                if (bean.getContentList() != null && bean.getContentList().size() > 0) {
                    for (int i = 0; i < bean.getContentList().size(); i++) {
                        addPostContentView(i, bean.getContentList().get(i));
                    }
                }
                // For web posts the WebView replaces the content views just built. The loading
                // overlay is then hidden by the WebView's stop-loading callback instead of here.
                if (getIntent().getBooleanExtra("isWeb", false)) {
                    addPostContentView(bean.getWebUrl());
                }

                if (getIntent().getBooleanExtra("isWeb", false)) {

                } else {
                    dismissProgressDialog();
                    loadingBgView.setVisibility(View.GONE);
                }
                // A short post gets a 150dp bottom padding. It counts as short when it has one
                // entry, no pictures and under 50 characters, for example a single 30-character
                // line with no images.
                if (bean.getContentList().size() < 2 && (bean.getContentList().get(0).getPictureList() == null || bean.getContentList().get(0).getPictureList().size() < 1) && bean.getContentList().get(0).getContent().length() < 50) {
                    linearLayout.setPadding(DensityUtils.dp2px(20, PostDetailsActivity.this), DensityUtils.dp2px(20, PostDetailsActivity.this), DensityUtils.dp2px(20, PostDetailsActivity.this), DensityUtils.dp2px(150, PostDetailsActivity.this));
                }
                // The likers request runs after loveCount is set, so both of its outcomes can show
                // the up-to-date count.
                getLoveData();
            }

            @Override
            public void failResponse(JSONObject response) {
                // Only the first load closes the activity on failure. Refreshes just stop the
                // spinner.
                if (isFirstInto) {
                    showToast("网络不通畅，或帖子获取失败");
                    finish();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void endResponse() {
                if (isFirstInto) {
                    showToast("网络不通畅，或帖子获取失败");
                    finish();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, GoddessPostDetailEntity.class);
    }

    private void addPostContentView(String webUrl) {
        // Clears any text or image views and padding so the WebView fills the body area alone.
        linearLayout.removeAllViews();
        linearLayout.setPadding(0, 0, 0, 0);
        onTouchWebView = new OnTouchWebView(this, null);
        onTouchWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        onTouchWebView.loadUrl(webUrl);
        linearLayout.addView(onTouchWebView);
        if (onTouchWebView != null) {
            // Hides the progress dialog and the loading overlay once the WebView reports that
            // loading stopped.
            onTouchWebView.setStopLoading(new OnTouchWebView.StopLoading() {
                @Override
                public void stopLoading() {
                    dismissProgressDialog();
                    loadingBgView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void addPostContentView(int position, final ContentList contentList) {
        // Entry 0 starts from an empty layout. Later entries are appended with a divider that
        // shows their creation time.
        if (position != 0) {
            View continuePostView = View.inflate(this, R.layout.continue_post_title_layout, null);
            TextView continuePostTime = (TextView) continuePostView.findViewById(R.id.continuePostTime);
            continuePostTime.setText(contentList.getCreatetime());
            linearLayout.addView(continuePostView);
        } else {
            linearLayout.removeAllViews();
        }
        TextView postContent = (TextView) View.inflate(this, R.layout.postdetails_content_layout, null);
        postContent.setText(StringUtils.remove2Wrap(contentList.getContent()));
        linearLayout.addView(postContent);
        if (contentList.getPictureList() != null && contentList.getPictureList().size() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, DensityUtils.dp2px(10, this));
            // All big-image URLs of the entry are collected, so the browser opens with the whole
            // set and starts at the tapped index.
            final String[] pictureLists = new String[contentList.getPictureList().size()];
            for (int i = 0; i < contentList.getPictureList().size(); i++) {
                pictureLists[i] = contentList.getPictureList().get(i).getBigImgUrl();
            }
            for (int i = 0; i < contentList.getPictureList().size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(lp);
                imageView.setAdjustViewBounds(true);
                PicLoadingUtils.initImageLoader(contentList.getPictureList().get(i).getBigImgUrl(), imageView);
                // Copied to a final local so each click listener keeps its own picture index.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("imageList", pictureLists);
                        bundle.putInt("imageIndex", finalI);
                        bundle.putInt("imageId", postId);
                        startZoom(ImageBrowserActivity.class, bundle);
                    }
                });
                linearLayout.addView(imageView);
            }
        }
    }

    /**
     * 获取文章评论内容
     */
    private void getPostCommentData(final boolean isComment) {
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("TopicId", postId);
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 20);
        // pageSize is fixed at 20. The same number is the threshold that turns load-more on.
        map.put("sort", commentSort ? 1 : 0);
        String url = PathParameterUtils.parameter(this, "https://interface.example/api/group/gettopiccommentlist.json", map, true);
        getTwoData(url, "topicCommentList", "topicComment", new Y_NetWorkResponse<GroupTopicComment>() {
            @Override
            public void successResponse(List<GroupTopicComment> datas, String result) {
                // Page 1 replaces the adapter, which resets the list after a refresh, a sort
                // change or a new comment. Later pages append to the existing adapter.
                if (pageIndex == 1) {
                    postCommentAdapter = new PostCommentAdapter(PostDetailsActivity.this, datas);
                    postCommentAdapter.setUpdateUIKeyboard(new PostCommentAdapter.UpdateUIKeyboard() {
                        @Override
                        public void update(int commentId, int toCommentId, String nickName) {
                            // A tap on a comment sets the reply target and puts the target's
                            // nickname in the input hint. postMessageData then sends these ids.
                            commentid = commentId;
                            tocommenterid = toCommentId;
                            chat_face_container.setVisibility(View.GONE);
                            inputView.setHint(nickName);
                        }
                    });

                    postCommentAdapter.setPopView(maskView);
                    loadListView.setAdapter(postCommentAdapter);
                } else {
                    postCommentAdapter.addItem(datas);
                }
                // Only set after this user posts a comment. The new comment count is read from the
                // raw JSON result and broadcast with the list position from the intent, so the
                // screen that opened this one can update its own row.
                if (isComment) {
                    loadListView.setSelection(130);
                    EventBus.getDefault().post(new PostCommentEvent(JSON.parseObject(result).getIntValue("commentCount"), getIntent().getIntExtra("position", 0), postId));
                }
                // A full page of 20 suggests more may follow. Any shorter page turns load-more
                // off.
                loadListView.setPullLoadEnable(datas.size() >= 20);
            }

            @Override
            public void failResponse(JSONObject result) {
                loadListView.loadMoreOver();
                try {
                    // Code 1010 on page 1 is treated as an empty list: the adapter is created if
                    // needed, cleared, and the footer shows the empty state.
                    if (result.getString("code").equals("1010")) {
                        if (pageIndex == 1) {
                            if (postCommentAdapter == null) {
                                postCommentAdapter = new PostCommentAdapter(PostDetailsActivity.this, new ArrayList<GroupTopicComment>());
                                loadListView.setAdapter(postCommentAdapter);
                            }
                            postCommentAdapter.clearItems();
                            loadListView.setPullLoadEnable(false);
                            loadListView.setFooterViewState(LoadListViewFooter.STATE_EMPTY);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Undoes the increment from onLoadMore. On a page-1 failure this leaves pageIndex
                // at 0 until the next refresh resets it to 1.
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
     * 获取点赞数据
     */
    private void getLoveData() {
        Map<String, Object> map = new HashMap<>();
        map.put("TopicId", postId);
        String url = PathParameterUtils.parameter(this, "https://interface.example/api/group/getsupportlist.json", map, true);
        getTwoData(url, "supportList", "support", new Y_NetWorkResponse<SupportUser>() {
            @Override
            public void successResponse(List<SupportUser> datas, String result) {
                // Shows the liker list with the count. Both failure callbacks below fall back to
                // showing the count alone.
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
     * 喜欢请求
     *
     * @param v
     */
    private void postLoveData(final View v) {
        // The button stays disabled until one of the callbacks re-enables it, which stops
        // duplicate like requests while one is in flight.
        v.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + BaseApplication.userid);
        map.put("TopicId", "" + postId);
        // The current isSupport state picks the endpoint: cancel when already liked, add
        // otherwise.
        String url = isSupport ? "https://interface.example/api/group/canceltopicsupport.json" : "https://interface.example/api/group/addtopicsupport.json";
        postData(url, "topicSupport", GroupTopicSupport.class, map, new Y_NetWorkSimpleResponse<GroupTopicSupport>() {
            @Override
            public void successResponse(GroupTopicSupport bean) {
                // isSupport still holds the old state here, so the icon and the event both
                // describe the new state. Example: when isSupport is true the icon becomes unliked
                // and the event carries 0. The flag is flipped only after that.
                goddessPostLike.setImageResource(isSupport ? R.mipmap.goddess_like : R.mipmap.goddess_liked);
                EventBus.getDefault().post(new PostLoveEvent(isSupport ? 0 : 1, bean.getTopicSupportCount(), getIntent().getIntExtra("position", 0), postId));
                isSupport = !isSupport;
                loveCount = bean.getTopicSupportCount();
                getLoveData();
                v.setEnabled(true);
            }

            @Override
            public void failResponse(JSONObject response) {
                v.setEnabled(true);
            }

            @Override
            public void endResponse() {
                v.setEnabled(true);
            }
        });
    }

    /**
     * 发送其他评论请求
     */
    public void postMessageData() {
        Map<String, String> map = new HashMap<>();
        // Reply ids are sent only when a comment was chosen as the target. Otherwise the comment
        // goes to the post itself.
        if (commentid != 0) {
            map.put("CommentId", "" + commentid);
        }
        if (tocommenterid != 0) {
            map.put("ToCommenterId", "" + tocommenterid);
        }
        map.put("CommenterId", "" + BaseApplication.userid);
        map.put("Content", inputView.getText().toString());
        // The anonymity tag was set to a Boolean in initData, so this cast always has a value to
        // unbox.
        map.put("IsAnonymous", (boolean) anonymousCheckBox.getTag() ? "1" : "0");
        map.put("TopicId", "" + postId);
        //评论请求地址
        String url = "https://interface.example/api/group/addtopiccomment.json";
        postData(url, "returnInfo", ReturnInfo.class, map, new Y_NetWorkSimpleResponse<ReturnInfo>() {
            @Override
            public void successResponse(ReturnInfo bean) {
                inputView.setText("");
                // Clears the reply target and the hint, so the next comment goes to the post
                // again.
                commentid = tocommenterid = 0;
                inputView.setHint("说点什么吧...");
                pageIndex = 1;
                KeyBoardUtils.closeKeybord(inputView, PostDetailsActivity.this);
                if (bean.getExp() > 0 || bean.getBananaCount() > 0) {
                    showToast("评论发表成功!\n香蕉数+" + bean.getBananaCount() + "\\经验+" + bean.getExp());
                }
                // Removes the saved draft, so initData does not restore text that has already been
                // posted.
                SavePreference.save(PostDetailsActivity.this, "comment", "");
                // true scrolls the list and broadcasts the new comment count once page 1 reloads.
                getPostCommentData(true);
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
     * 关注请求
     */
    private void postAttentionData() {
        String url = "https://interface.example/api/user/addattention.json";
        Map<String, String> map = new HashMap<>();
        // UserId carries the post author and FriendId carries the logged-in user.
        map.put("UserId", "" + postUserId);
        map.put("FriendId", "" + BaseApplication.userid);
        postData(url, "关注失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API, which needs them to finish share flows started from
        // this activity.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听提交帖子、刷新帖子事件
     *
     * @param event
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof GoddessPostRefreshEvent) {
            GoddessPostRefreshEvent refreshEvent = (GoddessPostRefreshEvent) event;
            // Events with refresh type 0 are ignored. Any other type reloads the post and the
            // comments from page 1.
            if (refreshEvent.getRefreshType() != 0) {
                swipeRefreshLayout.setRefreshing(true);
                pageIndex = 1;
                getPostData(false);
                getPostCommentData(false);
            }
        }
    }

    /**
     * 初始化表情
     */
    private void InitFaceViewPager() {
        // 获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            // Each page gets a matching 16x16 indicator dot, and the dot index equals the page
            // index.
            views.add(viewPagerItem(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        faceViewPager.setAdapter(mVpAdapter);
        // Highlights the first dot to match the pager's starting page.
        mDotsLayout.getChildAt(0).setSelected(true);

    }

    /**
     * 获取翻页数
     *
     * @return
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        // Ceiling division by 23, the emoji slots per page after one cell is kept for the delete
        // icon. Example: 50 faces gives 50 % 23 = 4, so 50 / 23 + 1 = 3 pages.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    /**
     * 创建表情页指示点
     *
     * @param position
     * @return
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // Sets the view id to its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 初始化显示表情的viewpager
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<>();
        subList.addAll(staticFacesList.subList(
                position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emotion_del_normal.png");
        // The slice is capped at the list size, so the last page may be short. Example: with 50
        // faces, page 2 takes items 46 to 49 plus the delete icon. The delete icon is always the
        // final cell.
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The face file name is read from the cell's second child TextView, which
                    // FaceGVAdapter is expected to fill with the name.
                    String png = ((TextView) ((LinearLayout) view)
                            .getChildAt(1)).getText().toString();
                    // The delete cell is recognised by its file name. Every other cell inserts its
                    // face at size 16.
                    if (!png.contains("emotion_del_normal")) {
                        insert(IOUtils.getFace(PostDetailsActivity.this, png, 16));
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

    /**
     * 初始化表情列表staticFacesList
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<>();
            // The delete image is in the same assets folder, so it is taken out of the list here
            // and added back only as the last cell of each page.
            String[] faces = getAssets().list("face");

            // 将Assets中的表情名称转为字符串一一添加进staticFacesList
            Collections.addAll(staticFacesList, faces);
            // 去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向输入框里添加表情
     *
     * @param text
     */
    private void insert(CharSequence text) {
        // A selected range is removed first, so the emoji replaces the selection instead of being
        // inserted beside it.
        int iCursorStart = Selection.getSelectionStart(inputView.getText());
        int iCursorEnd = Selection.getSelectionEnd(inputView.getText());
        if (iCursorStart != iCursorEnd) {
            inputView.getText().replace(iCursorStart, iCursorEnd, "");
        }
        // The selection end is read again after the removal, because the replace moved the cursor.
        int iCursor = Selection.getSelectionEnd(inputView.getText());
        inputView.getText().insert(iCursor, text);
    }

    /**
     * 删除图标执行事件，光标前是表情时整段删除
     */
    private void delete() {
        // Nothing happens on an empty field or when the cursor is at position 0.
        if (inputView.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(inputView.getText());
            int iCursorStart = Selection.getSelectionStart(inputView.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // With no selection, a face token that ends right at the cursor is removed
                    // whole, and its length is taken from the sample token. Otherwise a single
                    // character is removed.
                    if (isDeletePng(iCursorEnd)) {
                        String st = "#[face/aliwx_s001.png]#";
                        inputView.getText().delete(
                                (iCursorEnd - st.length()), iCursorEnd);
                    } else {
                        inputView.getText().delete(
                                iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    inputView.getText().delete(iCursorStart, iCursorEnd);
                }
            }

        }
    }

    private boolean isDeletePng(int cursor) {
        String st = "#[face/aliwx_s001.png]#";
        // Only the text before the cursor is checked, so a token after the cursor is never
        // removed.
        String content = inputView.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(),
                    content.length());
            // Matches the fixed token form with any three digits, which lets every numbered face
            // share the same length check.
            String regex = "(\\#\\[face/aliwx_s)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }

    /**
     * 更改headView的显示与隐藏
     *
     * @param isVisibility
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            // Each branch acts only when the bar is in the opposite state, so repeated calls
            // during one swipe do not restart the animation.
            if (headTitleView.getVisibility() == View.INVISIBLE) {
                headTitleView.clearAnimation();
                headTitleView.setVisibility(View.VISIBLE);
                headTitleView.startAnimation(line_in);
            }
        } else {
            if (headTitleView.getVisibility() == View.VISIBLE) {
                headTitleView.clearAnimation();
                headTitleView.setVisibility(View.INVISIBLE);
                headTitleView.startAnimation(line_out);
            }
        }
    }

    //释放资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here and never reused afterwards. onStop has already reset it on
        // the usual path out of the activity.
        mPlayer.release();
        EventBus.getDefault().unregister(this);
        if (onTouchWebView != null) {
            onTouchWebView.destroy();
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback whenever the activity leaves the screen and sets the icon back to idle.
		mPlayReset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the draft only when the input is non-empty. A saved draft is cleared only after a
		// successful post.
		if (inputView.getText().length() > 0) {
            SavePreference.save(PostDetailsActivity.this, "comment", inputView.getText().toString());
        }
		if (onTouchWebView != null) {
			// Reloading the WebView on pause restarts its page, which halts any media playing in
			// it.
			onTouchWebView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		if (inputView.getText().length() > 0) {
			SavePreference.save(PostDetailsActivity.this, "comment", inputView.getText().toString());
		}
		// When the screen was opened from a push notification, back goes to MainActivity instead
		// of the previous task entry.
		if (getIntent().getBooleanExtra("isPush", false)) {
			startAct(MainActivity.class);
			finish();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * The nested class is static, so it cannot reach instance fields. That is why imgVoicePlay and
	 * playState are declared static in the activity.
	 */
	static class ShowPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.what must be 0, 1 or 2, the valid indexes of playState.
            imgVoicePlay.setImageResource(playState[msg.what]);
        }
    }
}
