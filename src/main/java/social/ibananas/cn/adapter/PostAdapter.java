/*
 * Binds GroupTopic posts to list rows of two kinds, ordinary posts and product advertisement rows,
 * and picks the kind by whether a topic carries an advertisement. The constructor and addItem
 * first request a random product; when that succeeds, the product is appended to the batch as an
 * extra topic, and the batch is then added to the adapter's list. setItem instead swaps in a list
 * directly. Voice posts share one MediaPlayer. A click on a row's play icon plays a cached .amr
 * file, or downloads it first, while flags, the current topic id and the playing position track
 * which row is active. State changes are shown by sending message 0 to a handler that refreshes
 * the list, and clicks that open another screen reset playback first.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.entity.GroupTopicSupport;
import social.ibananas.cn.entity.PictureList;
import social.ibananas.cn.entity.PostListAdvertisement;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.CachingFileUtils;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.ItemBottomView;
import social.ibananas.cn.widget.LeftTextButton;
import social.ibananas.cn.widget.ToastView;
import social.ibananas.cn.widget.UmengAlertDialog;

/**
 * Each row's listeners are shared instances and find their topic through an int position stored as
 * a view tag during getView, so tags must be rewritten on every bind because recycled rows move
 * between positions.
 */
public class PostAdapter extends BaseAdapter {
    private Context context;
    private List<GroupTopic> groupTopicList;
    /**
     * Set to the play icon of the row most recently clicked for voice playback.
     */
    private static ImageView playStateImg;
    /**
     * One player serves every row, so starting a different topic must first stop and reset it
     * through mPlayReset.
     */
    public MediaPlayer mPlayer;
    /**
     * isPlay is true once a data source has been prepared and started, and isPaused is true while
     * that source is paused. Play reads them in that order to choose between resume, pause and a
     * fresh start.
     */
    private boolean isPaused = false;
    private boolean isPlay = false;
    /**
     * Root of external storage; with fileCachePah and the hashed topic id it forms the full path
     * of a cached voice file.
     */
    private String SDMainPath = (Environment.getExternalStorageDirectory()).toString();
    /**
     * The same relative folder is handed to CachingFileUtils and used to build the path that is
     * checked for the file, so both must stay in step.
     */
    private String fileCachePah = "/bananas/VoiceTemp/cache/";
    /**
     * Id of the topic last clicked for voice. It starts at -1 so that the first click on a topic
     * with another id resets the player.
     */
    private int currentPlayID = -1;
    /**
     * Created in the constructor, so with the no-argument Handler constructor it delivers refresh
     * messages on the thread whose Looper was current when the adapter was built.
     */
    private Handler handler;
    /**
     * Read when a post row is first inflated, so it must be set before rows are created for the
     * group label view to exist.
     */
    private boolean isShowGroupName;
    /**
     * Row index of the topic last passed to Play; the reset paths use it to put that row's icon
     * back to the play state.
     */
    private int playPosition = 0;


    /**
     * The given list is not shown straight away; the adapter starts empty and fills once the
     * advertisement request answers.
     */
    public PostAdapter(Context context, List<GroupTopic> groupTopicList) {
        this.context = context;
        this.groupTopicList = new ArrayList<>();
        handler = new PostAdapter.ShowStateHandler();

        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // runs this reset and then the completion reset.
                mPlayReset(playPosition);
                return false;
            }
        });


        //当音频播放结束后清空设置信息
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mPlayReset(playPosition);
            }
        });


        // The topics arrive asynchronously inside the request callbacks, so getCount is 0 until a
        // response comes back.
        getPostAdvertisement(groupTopicList);

    }

    /**
     * Returns the row at position to the play icon, queues a list refresh, and stops and clears
     * the player so the next Play call takes the fresh-start branch and sets a new data source.
     * The bounds check skips the icon update when the list has shrunk, for example after setItem
     * installs a shorter list.
     */
    public void mPlayReset(int position) {
        if (mPlayer != null) {
            if (position < groupTopicList.size()) groupTopicList.get(position).setPlayState(GroupTopic.PlayState.play);
            // The refresh goes through the handler, so it runs after this method returns even
            // though the state was changed first.
            handler.sendEmptyMessage(0);
            mPlayer.stop();
            // reset returns the player to its idle state, which setDataSource requires before a
            // new file can be loaded.
            mPlayer.reset();
            isPlay = false;
            isPaused = false;
        }
    }


    /**
     * Starts a download of url into the cache folder under cachName; when CachingFileUtils reports
     * completion, playback starts only if the expected file now exists at filePath.
     */
    private void Download(String url, String cachName, String filePath, int pos) {
        CachingFileUtils cachingFileUtils = new CachingFileUtils(context, fileCachePah);
        cachingFileUtils.start(url, cachName);
        // The listener is attached after start is called, so it relies on the completion being
        // reported later rather than inside start.
        cachingFileUtils.setdownloadCompletedListener(new CachingFileUtils.OnDownloadCompletedListener() {
            @Override
            public void onDownloadCompleted(String fileName) {
                File file = new File(filePath);
                // A failed or misnamed download leaves the row in the loading state, because
                // nothing resets it here.
                if (file.exists()) {
                    Play(filePath, pos);
                }
            }
        });
    }

    /**
     * Toggles playback for the row at pos. If paused, it resumes; if playing, it pauses; otherwise
     * it loads filePath, prepares it synchronously and starts it. PlayState.pause means audio is
     * running and the icon shows a pause button, while PlayState.play means the icon offers play.
     */
    private void Play(String filePath, int pos) {

        playPosition = pos;


        // A click on a different topic has already been reset by the caller, so these two branches
        // only toggle the topic that is already loaded.
        if (isPaused) {
            mPlayer.start();
            groupTopicList.get(pos).setPlayState(GroupTopic.PlayState.pause);
            isPaused = false;
        } else if (isPlay) {
            mPlayer.pause();
            groupTopicList.get(pos).setPlayState(GroupTopic.PlayState.play);
            isPaused = true;
        } else {


            // prepare blocks until the file is ready, which is workable only because the source is
            // a local cached file.
            try {
                mPlayer.setDataSource(filePath);
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                ((FrameActivity) context).showToast("播放失败");
                // The reset clears the flags and restores the icon, and the early return skips
                // start on a player that has no prepared source.
                mPlayReset(pos);
                return;
            }

            mPlayer.start();
            groupTopicList.get(pos).setPlayState(GroupTopic.PlayState.pause);
            isPlay = true;
        }
        // A single refresh covers all three branches, so the icon reflects the new PlayState.
        handler.sendEmptyMessage(0);
    }

    /**
     * 播放声音点击监听
     */
    private View.OnClickListener vPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag that getView set on imgVoicePlay.
            final int pos = (int) v.getTag();

            // The listener is attached to the img_VoicePlay view itself, and findViewById on a
            // view also matches the view's own id, so this returns v.
            playStateImg = (ImageView) v.findViewById(R.id.img_VoicePlay);
            // Switching topics stops the previous one, so at most one row is in a playing or
            // paused state. A repeated click on the same topic falls through to Play's pause or
            // resume toggle.
            if (groupTopicList.get(pos).getId() != currentPlayID) {
                mPlayReset(playPosition);
            }
            currentPlayID = groupTopicList.get(pos).getId();
            // The cache file name is the MD5 of the topic id, so the same topic always maps to the
            // same .amr file and is downloaded only while that file is absent.
            String fileCacheName = BananaMD5Utils.md5(String.valueOf(groupTopicList.get(pos).getId()));

            // For example, topic id 42 gives the storage root, then /bananas/VoiceTemp/cache/,
            // then the MD5 of "42", then ".amr".
            final String cacheFilePath = SDMainPath + fileCachePah + fileCacheName + ".amr";
            File file = new File(cacheFilePath);

            if (file.exists()) {
                Play(cacheFilePath, pos);
            } else {

                // The loading state selects the caching icon in getView until the download
                // completes and Play switches the row to pause.
                groupTopicList.get(pos).setPlayState(GroupTopic.PlayState.loading);
                handler.sendEmptyMessage(0);

                Download(groupTopicList.get(pos).getVoice(), fileCacheName, cacheFilePath, pos);
            }

        }
    };


    /**
     * Message 0 is the only message handled; it redraws all visible rows, which is how every
     * PlayState change becomes visible.
     */
    class ShowStateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * There is no way to turn this off again, and it affects only rows inflated after the call.
     */
    public void setShowGroupName() {
        isShowGroupName = true;
    }


    @Override
    public int getCount() {
        return groupTopicList.size();
    }

    @Override
    public GroupTopic getItem(int position) {
        return groupTopicList.get(position);
    }

    /**
     * Returns a blank GroupTopic, never null, when no id matches. If several topics share the id,
     * the loop keeps overwriting the result, so the last match wins.
     */
    public GroupTopic getByTopicId(int topicId) {
        GroupTopic groupTopic = new GroupTopic();
        for (int i = 0; i < groupTopicList.size(); i++) {
            if (groupTopicList.get(i).getId() == topicId) {
                groupTopic = groupTopicList.get(i);
            }
        }
        return groupTopic;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ordinary posts and advertisement topics use separate holders, and getItemViewType keeps
        // a recycled view of one kind from being handed to the other.
        GroupTopic groupTopic = groupTopicList.get(position);
        ViewHolder viewHolder;
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_post_layout, parent, false);

                    viewHolder.postName = (TextView) convertView.findViewById(R.id.postName);
                    viewHolder.postTime = (TextView) convertView.findViewById(R.id.postTime);
                    viewHolder.postTitle = (TextView) convertView.findViewById(R.id.postTitle);
                    viewHolder.levelCount = (TextView) convertView.findViewById(R.id.levelCount);
                    viewHolder.levelContent = (TextView) convertView.findViewById(R.id.levelContent);
                    viewHolder.postContent = (TextView) convertView.findViewById(R.id.postContent);
                    viewHolder.postImg = (ImageView) convertView.findViewById(R.id.postImg);
                    viewHolder.imgVoicePlay = (ImageView) convertView.findViewById(R.id.img_VoicePlay);
                    viewHolder.imgVoicePlay.setOnClickListener(vPlayClick);
                    viewHolder.textGoddVoiceTime = (TextView) convertView.findViewById(R.id.text_GoddVoiceTime);
                    viewHolder.postUserImage = (RoundedImageView) convertView.findViewById(R.id.postUserImage);
                    viewHolder.postUserImage.setOnClickListener(UserCenterClick);
                    viewHolder.itemBottomView = (ItemBottomView) convertView.findViewById(R.id.itemBottomView);
                    viewHolder.itemBottomView.setItemBottomViewClick(PraiseClick, CommentClick, ShareClick);
                    viewHolder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);

                    // The group label is built in code and added to the row's RelativeLayout. It
                    // is aligned to the right edge with a 10dp top margin and 10dp by 5dp padding,
                    // and only exists on rows inflated while isShowGroupName was true.
                    if (isShowGroupName) {

                        viewHolder.postPostGroup = new TextView(context);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.setMargins(0, DensityUtils.dp2px(10, context), 0, 0);
                        viewHolder.postPostGroup.setLayoutParams(lp);
                        viewHolder.postPostGroup.setPadding(DensityUtils.dp2px(10, context), DensityUtils.dp2px(5, context), DensityUtils.dp2px(10, context), DensityUtils.dp2px(5, context));
                        viewHolder.postPostGroup.setClickable(true);
                        viewHolder.postPostGroup.setGravity(Gravity.CENTER);//文字居中
                        viewHolder.postPostGroup.setTextColor(Color.parseColor("#999999"));
                        viewHolder.postPostGroup.setTextSize(13);
                        viewHolder.postPostGroup.setBackgroundResource(R.drawable.post_item_groupname_layout);
                        viewHolder.postPostGroup.setOnClickListener(GroupClick);
                        viewHolder.relaLayout.addView(viewHolder.postPostGroup);

                    }

                    // The whole-row click opens the post, and PostClick finds the position through
                    // the avatar's tag inside this row.
                    convertView.setOnClickListener(PostClick);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // A non-empty voice URL shows the play icon. The duration label is shown only for
                // a non-zero length, for example 12 gives 12''. With a zero length, the label
                // keeps whatever visibility the recycled view had.
                if (groupTopic.getVoice() != null && groupTopic.getVoice().length() > 0) {
                    viewHolder.imgVoicePlay.setVisibility(View.VISIBLE);

                    if (groupTopic.getVoiceLength() != 0) {
                        viewHolder.textGoddVoiceTime.setText(groupTopic.getVoiceLength() + "''");
                        viewHolder.textGoddVoiceTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.imgVoicePlay.setVisibility(View.GONE);
                    viewHolder.textGoddVoiceTime.setVisibility(View.GONE);
                }

                // play maps to the play button, pause to the paused button, and any other state,
                // such as loading, to the caching image.
                viewHolder.imgVoicePlay.setImageResource(groupTopic.getPlayState() == GroupTopic.PlayState.play ? R.mipmap.play_btn_bk
                        : groupTopic.getPlayState() == GroupTopic.PlayState.pause ? R.mipmap.paused_btn_bk : R.mipmap.caching_state_bkbtn);

                // A level of -1 shows "v" and the normal styling. Otherwise, sex 0 and 1 get their
                // own colours, and other sex values keep the recycled row's background.
                if (groupTopic.getLevel() != -1) {
                    viewHolder.levelCount.setText(groupTopic.getLevel() + "");
                } else {
                    viewHolder.levelCount.setText("v");
                }
                if (!TextUtils.isEmpty(groupTopic.getLevelName())) {
                    viewHolder.levelContent.setText(groupTopic.getLevelName());
                }

                if (groupTopic.getLevel() != -1) {
                    switch (groupTopic.getSex()) {
                        case 0:
                            viewHolder.levelCount.setBackgroundResource(R.drawable.level_man_1);
                            viewHolder.levelCount.setTextColor(Color.parseColor("#00b7ee"));
                            viewHolder.levelContent.setBackgroundResource(R.drawable.level_man_text_1);
                            break;
                        case 1:
                            viewHolder.levelCount.setBackgroundResource(R.drawable.level_woman_1);
                            viewHolder.levelCount.setTextColor(Color.parseColor("#e5004f"));
                            viewHolder.levelContent.setBackgroundResource(R.drawable.level_woman_text_1);
                            break;
                    }
                } else {
                    viewHolder.levelCount.setBackgroundResource(R.drawable.level_normal_1);
                    viewHolder.levelCount.setTextColor(Color.parseColor("#ffd200"));
                    viewHolder.levelContent.setBackgroundResource(R.drawable.level_normal_text_1);
                }


                if (groupTopic.getIsAnonymous() == 0) {
                    viewHolder.postName.setText(groupTopic.getNickName());
                } else {
                    viewHolder.postName.setText("匿名");
                }
                // The 50-character cut is measured before whitespace is stripped. A 60-character
                // text with 5 spaces in its first 50 characters therefore shows 45 visible
                // characters followed by "...".
                if (groupTopic.getContent().length() > 50) {
                    viewHolder.postContent.setText(groupTopic.getContent().substring(0, 50).replaceAll("\\s", "") + "...");
                } else if (groupTopic.getContent().length() > 0) {
                    viewHolder.postContent.setText(groupTopic.getContent().replaceAll("\\s", ""));
                } else {
                    viewHolder.postContent.setText("");
                }
                if (!TextUtils.isEmpty(groupTopic.getTitle())) {
                    viewHolder.postTitle.setVisibility(View.VISIBLE);
                    viewHolder.postTitle.setText(groupTopic.getTitle());
                } else {
                    viewHolder.postTitle.setVisibility(View.GONE);
                }
                viewHolder.postTime.setText(groupTopic.getCreatetime() + "  " + (!TextUtils.isEmpty(groupTopic.getAddress()) ? groupTopic.getAddress() : ""));
                // The counts and this row's position go to the bottom bar, whose praise, comment
                // and share listeners read an int position from the clicked view's tag.
                viewHolder.itemBottomView.setItemBottomView(groupTopic.getSupportCount(), groupTopic.getCommentCount(),
                        groupTopic.getShareCount(), position);

                // The praise button is updated only when its enabled state disagrees with the
                // topic's isSupport, so a bound row shows isSupport 1 as the selected icon and 0
                // as the plain icon.
                if (groupTopic.getIsSupport() == 0) {
                    if (viewHolder.itemBottomView.getZanEnabled()) {
                        viewHolder.itemBottomView.setZanEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!viewHolder.itemBottomView.getZanEnabled()) {
                        viewHolder.itemBottomView.setZanEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }

                // Anonymous posts always get the default avatar, even when a head URL is present.
                if (groupTopic.getHeadUrl() != null && groupTopic.getHeadUrl().length() > 0 && groupTopic.getIsAnonymous() == 0) {
                    PicLoadingUtils.initImageLoader(groupTopic.getHeadUrl(), viewHolder.postUserImage);
                } else {
                    viewHolder.postUserImage.setImageResource(R.mipmap.default_head);
                }

                // This tag is read by both UserCenterClick and PostClick, so it must be set for
                // every bind.
                viewHolder.postUserImage.setTag(position);

                if (isShowGroupName) {
                    viewHolder.postPostGroup.setText(groupTopic.getGroupName());
                    viewHolder.postPostGroup.setTag(position);
                }

                // The first picture wins. A voice-only post gets a coloured placeholder in the
                // image slot, and a post with neither hides the slot.
                if (groupTopic.getPictureList() != null && groupTopic.getPictureList().size() > 0) {
                    viewHolder.postImg.setVisibility(View.VISIBLE);
                    PicLoadingUtils.initImageLoader(groupTopic.getPictureList().get(0).getBigImgUrl(), viewHolder.postImg);
                } else if (groupTopic.getVoice() != null && groupTopic.getVoice().length() > 0) {
                    viewHolder.postImg.setVisibility(View.VISIBLE);
                    viewHolder.postImg.setImageResource(R.color.post_list_loading_color);
                } else {
                    viewHolder.postImg.setVisibility(View.GONE);
                }
                // The voice icon's tag is what vPlayClick uses to pick the topic and the
                // playPosition.
                viewHolder.imgVoicePlay.setTag(position);
                viewHolder.postImg.setTag(position);

                break;
            case 1:
                ViewAdvHolder viewAdvHolder;
                if (convertView == null) {
                    viewAdvHolder = new ViewAdvHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_post_advertisement_layout, parent, false);
                    viewAdvHolder.commodityButton = (RelativeLayout) convertView.findViewById(R.id.commodityButton);
                    viewAdvHolder.commodityImg = (ImageView) convertView.findViewById(R.id.commodityImg);
                    viewAdvHolder.commodityText = (TextView) convertView.findViewById(R.id.commodityText);
                    viewAdvHolder.commodityPrice = (TextView) convertView.findViewById(R.id.commodityPrice);
                    viewAdvHolder.commodityOldPrice = (TextView) convertView.findViewById(R.id.commodityOldPrice);

                    viewAdvHolder.commodityButton.setOnClickListener(advertisementClick);

                    convertView.setTag(viewAdvHolder);
                } else {
                    viewAdvHolder = (ViewAdvHolder) convertView.getTag();
                }
                // Advertisement rows read only the product fields. Both prices get a ￥ prefix, and
                // the position is stored on commodityText for advertisementClick.
                viewAdvHolder.commodityText.setText(groupTopic.getPostListAdvertisement().getProductName());
                viewAdvHolder.commodityPrice.setText("￥" + groupTopic.getPostListAdvertisement().getOemPrice());
                viewAdvHolder.commodityOldPrice.setText("￥" + groupTopic.getPostListAdvertisement().getMarketPrice());
                PicLoadingUtils.initImageLoader(groupTopic.getPostListAdvertisement().getSmallPic(), viewAdvHolder.commodityImg);
                viewAdvHolder.commodityText.setTag(position);
                break;
        }


        return convertView;
    }

    /**
     * New topics appear only once the advertisement request answers, and each batch may gain one
     * product row at its end.
     */
    public void addItem(List<GroupTopic> groupTopicList) {
        getPostAdvertisement(groupTopicList);
    }

    /**
     * Replaces the backing list reference directly, without an advertisement request, so later
     * changes to the caller's list affect the adapter.
     */
    public void setItem(List<GroupTopic> groupTopicList) {
        this.groupTopicList = groupTopicList;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView postName;
        private TextView postPostGroup;
        private TextView postTime;
        private TextView postTitle;

        private TextView levelCount;
        private TextView levelContent;


        private TextView postContent;
        private ImageView postImg;
        private ImageView imgVoicePlay;
        private TextView textGoddVoiceTime;
        private RoundedImageView postUserImage;
        private ItemBottomView itemBottomView;
        private RelativeLayout relaLayout;


    }

    public class ViewAdvHolder {
        private RelativeLayout commodityButton;
        private ImageView commodityImg;
        private TextView commodityText;
        private TextView commodityPrice;
        private TextView commodityOldPrice;

    }

    /**
     * Opens the tapped author's page after stopping any voice playback. Users who are not logged
     * in are sent to login. The current user's own post opens their data screen, and an anonymous
     * author gets a toast instead of a page.
     */
    private View.OnClickListener UserCenterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayReset(playPosition);
            int position = (int) v.getTag();
            if (BaseApplication.islogin != 1) {
                ((FrameActivity) context).startAct(LoginActivity.class);
            } else {
                // The creator is compared as a string with the logged-in user id turned into text.
                if (!groupTopicList.get(position).getCreator().equals(BaseApplication.userid + "")) {
                    if (groupTopicList.get(position).getIsAnonymous() != 0) {
                        ((FrameActivity) context).showToast("您无法浏览匿名用户的个人主页!");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("OthersUserId", groupTopicList.get(position).getCreator());
                        ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                    }
                } else {
                    ((FrameActivity) context).startAct(MeDataActivity.class);
                }
            }


        }
    };


    /**
     * Opens the post details screen for the tapped row and stops any playback first.
     */
    private View.OnClickListener PostClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The row view has no position tag of its own, so the avatar's tag is used.
            int position = (int) v.findViewById(R.id.postUserImage).getTag();
            mPlayReset(playPosition);
            Bundle bundle = new Bundle();
            bundle.putInt("topicId", groupTopicList.get(position).getId());
            // Topic type "2" opens the details screen with isWeb set.
            if ("2".equals(groupTopicList.get(position).getTopicType())) {
                bundle.putBoolean("isWeb", true);
            }

            ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
        }
    };

    /**
     * Praise or unpraise with an optimistic update: the button icon and count change by one
     * straight away, and postData then sends the request and stores the server's count.
     */
    private View.OnClickListener PraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A reported account (isReport 1) is blocked before the login check.
            if (BaseApplication.isReport == 1) {
                ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
            } else {
                int position = (int) v.getTag();
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    // The choice reads the topic's isSupport, which only changes when the request
                    // succeeds. A failed request therefore leaves the button showing the new state
                    // while the topic keeps the old one.
                    if (groupTopicList.get(position).getIsSupport() == 0) {
                        ((LeftTextButton) v).setEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                        ((LeftTextButton) v).setTextView(groupTopicList.get(position).getSupportCount() + 1);
                        postData(true, groupTopicList.get(position), v);
                    } else {
                        ((LeftTextButton) v).setEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                        ((LeftTextButton) v).setTextView(groupTopicList.get(position).getSupportCount() - 1);
                        postData(false, groupTopicList.get(position), v);
                    }
                }
            }
        }
    };

    /**
     * Requires login, then opens the same details screen as a row click, with isWeb for topic type
     * "2".
     */
    private View.OnClickListener CommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            if (BaseApplication.islogin != 1) {
                ((FrameActivity) context).startAct(LoginActivity.class);
            } else {


                Bundle bundle = new Bundle();
                bundle.putInt("topicId", groupTopicList.get(position).getId());
                if (groupTopicList.get(position).getTopicType().equals("2")) {
                    bundle.putBoolean("isWeb", true);
                }
                ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
            }

        }
    };

    /**
     * Builds share content from the topic's title, content and share URL and hands it to the share
     * dialog.
     */
    private View.OnClickListener ShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();

            final GroupTopic groupTopic = groupTopicList.get(position);

            ShareContent shareData = new ShareContent();
            shareData.mTitle = groupTopic.getTitle();
            shareData.mText = groupTopic.getContent();
            if (groupTopic.getPictureList() != null && groupTopic.getPictureList().size() > 0) {
                // Only the first picture's small image is attached; topics without pictures share
                // text and link only.
                shareData.mMedia = new UMImage(context, groupTopicList.get(position).getPictureList().get(0).getSmallImgUrl());
            }
            shareData.mTargetUrl = groupTopic.getShareUrl();
            UmengAlertDialog.getInstance(context).setShareData(shareData).setTopicId(groupTopic.getId()).setShareCallBack(new UmengAlertDialog.ShareCallBack() {
                @Override
                public void shareSuccess() {
                    // Only a successful share bumps the count, on the topic object and on the
                    // tapped button. Errors and cancels change nothing.
                    groupTopic.setShareCount(groupTopicList.get(position).getShareCount() + 1);
                    ((LeftTextButton) v).setTextView(groupTopic.getShareCount());
                }

                @Override
                public void shareError(String message) {

                }

                @Override
                public void shareCancel() {

                }
            });
        }
    };

    /**
     * Playback is reset on every tap, even when the group type is not 1 and no screen opens.
     */
    private View.OnClickListener GroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            mPlayReset(playPosition);
            Bundle bundle = new Bundle();
            bundle.putInt("groupId", groupTopicList.get(position).getGroupId());
            bundle.putString("groupName", groupTopicList.get(position).getGroupName());
            // 只有群组类型为1时才进入群组页面
            if (groupTopicList.get(position).getGroupTypeId() == 1) {
                ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
            }


        }
    };

    // 发帖 点赞, 和 点赞取消 的 调用
    private void postData(final boolean isLike, final GroupTopic groupTopic, final View v) {
        // The button stays disabled until the request ends, so repeated taps cannot send
        // overlapping requests for the same row.
        v.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("TopicId", groupTopic.getId() + "");
        // isLike picks between the add and cancel endpoints. Both take the same UserId and TopicId
        // form fields.
        String url = isLike ? "https://interface.api.example/api/group/addtopicsupport.json"
                : "https://interface.api.example/api/group/canceltopicsupport.json";

        ((FrameActivity) context).postData(url, "topicSupport", GroupTopicSupport.class, map, new Y_NetWorkSimpleResponse<GroupTopicSupport>() {

            @Override
            public void successResponse(GroupTopicSupport bean) {
                // The server's count replaces the locally adjusted number, and isSupport flips
                // only here, on success.
                groupTopic.setSupportCount(bean.getTopicSupportCount());
                groupTopic.setIsSupport(isLike ? 1 : 0);
                v.setEnabled(true);
            }

            @Override
            public void failResponse(JSONObject response) {

                // Each outcome re-enables the button so it is usable again after any response.
                v.setEnabled(true);
            }

            @Override
            public void endResponse() {
                v.setEnabled(true);
            }
        });

    }

    /**
     * Requests one random product. On success, it wraps the product in an otherwise empty
     * GroupTopic and appends it to the given batch before merging. The fail and end callbacks each
     * merge the batch as it is, then refresh.
     */
    private void getPostAdvertisement(final List<GroupTopic> groupTopicList) {
        String url = PathParameterUtils.addParameter(context, "https://interface.api.example/api/product/getrandomproduct.json");
        ((FrameActivity) context).getData(url, "product", new Y_NetWorkSimpleResponse<PostListAdvertisement>() {
            @Override
            public void successResponse(PostListAdvertisement bean) {
                GroupTopic groupTopic = new GroupTopic();
                groupTopic.setPostListAdvertisement(bean);
                // This changes the caller's list as well, because the batch list object itself is
                // modified.
                groupTopicList.add(groupTopic);
                // The advertisement becomes the last entry of this batch, and getItemViewType
                // sends it to the advertisement layout.
                PostAdapter.this.groupTopicList.addAll(groupTopicList);
                notifyDataSetChanged();
            }

            @Override
            public void failResponse(JSONObject response) {
                // A failed request still shows the posts, just without a product row.
                PostAdapter.this.groupTopicList.addAll(groupTopicList);
                notifyDataSetChanged();
            }

            @Override
            public void endResponse() {
                // Each callback that runs adds the whole batch to the adapter's list again.
                PostAdapter.this.groupTopicList.addAll(groupTopicList);
                notifyDataSetChanged();
            }
        }, PostListAdvertisement.class);

    }

    /**
     * Must match the range of getItemViewType, 0 for posts and 1 for advertisements, or the
     * ListView's view recycling breaks.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A topic counts as an advertisement exactly when it carries a PostListAdvertisement, as set
     * in getPostAdvertisement.
     */
    @Override
    public int getItemViewType(int position) {
        return groupTopicList.get(position).getPostListAdvertisement() == null ? 0 : 1;
    }

    /**
     * Stops playback, finds the advertisement through the position tag on the row's commodityText,
     * and opens its product page in the web view screen.
     */
    private View.OnClickListener advertisementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayReset(playPosition);
            // The click lands on commodityButton, so the position is read from the sibling text
            // view that getView tagged.
            int position = (int) v.findViewById(R.id.commodityText).getTag();
            GroupTopic groupTopic = groupTopicList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", groupTopic.getPostListAdvertisement().getProductWebUrl());
            ((FrameActivity) context).startAct(WebUrlActivity.class, bundle);
        }
    };
}
