/*
 * Binds a list of Topic posts to rows of R.layout.me_bottom_layout and handles each row's actions:
 * opening the post or its group, liking, sharing, deleting, and playing an attached voice clip.
 * One MediaPlayer is shared by all rows. The voice listener looks for a cached .amr file named by
 * the MD5 of the topic id and downloads it first if it is missing. Play then toggles between
 * start, pause and resume and records the result in each Topic's play state, and every state
 * change posts message 0 so ShowStateHandler refreshes the list. Like and delete requests go
 * through the hosting FrameActivity, so the context must be a FrameActivity or the casts throw; a
 * successful delete also rewrites the locally cached list.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.GroupTopicSupport;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.Topic;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.CachingFileUtils;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.widget.ItemBottomView;
import social.ibananas.cn.widget.LeftTextButton;
import social.ibananas.cn.widget.ToastView;
import social.ibananas.cn.widget.UmengAlertDialog;

public class MePostAdapter extends BaseAdapter {

    /**
     * The backing list; a list passed to the constructor or to setData is held directly, not
     * copied, so clearItems and deletions also change the caller's list.
     */
    private List<Topic> topics;

    /**
     * Created in the constructor, so it is bound to the thread that builds the adapter; messages
     * sent from player or download callbacks run notifyDataSetChanged on that thread.
     */
    private Handler handler;

    public MediaPlayer mPlayer;
    /**
     * isPlay stays true while paused, so Play checks isPaused first to tell resume apart from
     * pause.
     */
    private boolean isPaused = false;// 是否处于暂停状态
    private boolean isPlay = false;
    private String SDMainPath = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * Appended to SDMainPath to form the voice cache directory, and also passed to
     * CachingFileUtils as the download target.
     */
    private String fileCachePah = "/bananas/VoiceTemp/cache/";
    /**
     * Id of the topic whose clip was last clicked; -1 means none yet, so the first click always
     * resets the player before playing.
     */
    private int currentPlayID = -1;
    /**
     * Row position of the clip last handed to Play; mPlayReset uses it to set that row's icon back
     * to idle.
     */
    private int playPosition = 0;

    /**
     * Read only when a row is inflated, so setDelGone must be called before rows are created to
     * hide the delete button on every row.
     */
    private boolean isGoneDel;

    /**
     * 声音播放
     */
    private View.OnClickListener vPlayClick;

    private View.OnClickListener PostClick, GroupClick, PraiseClick,
            CommentClick, ShareClick, DelClick;
    /**
     * Callback fired after a successful delete leaves the list with no topics.
     */
    public interface DelEmpty {
        public void Empty();
    }
    // 当当前列表为空时
    public DelEmpty delEmpty;

    /**
     * Used for inflating, image loading and the cast to FrameActivity in most listeners.
     */
    private Context context;

    public MePostAdapter(Context context, List<Topic> hots) {
        this.context = context;
        // A null list becomes an empty one, so getCount never sees null.
        if (hots != null) {
            topics = hots;
        } else {
            topics = new ArrayList<Topic>();
        }

        mPlayer = new MediaPlayer();
        handler = new ShowStateHandler();

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets again.
                mPlayReset(playPosition);
                return false;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback finished: reset the player and set the row's icon back to the idle play
                // button.
                mPlayReset(playPosition);
            }
        });

      /*
     * 播放语音
     */
        vPlayClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tag holds the row position, set in getView on each bind.
                int pos = (Integer) v.getTag();
                // A different topic was clicked, so the previous clip is stopped and its row reset
                // before this one starts; clicking the same topic again falls through to Play,
                // which pauses or resumes.
                if (topics.get(pos).getId() != currentPlayID) {
                    mPlayReset(playPosition);
                }
                currentPlayID = topics.get(pos).getId();
                // Example: topic id 42 gives the file SDMainPath + "/bananas/VoiceTemp/cache/" +
                // md5("42") + ".amr".
                String fileCacheName = BananaMD5Utils.md5(String.valueOf(topics.get(pos)
                        .getId()));
                String cacheFilePath = SDMainPath + fileCachePah + fileCacheName
                        + ".amr";
                File file = new File(cacheFilePath);
                if (file.exists()) {
                    Play(cacheFilePath, pos);
                } else {
                    // The loading state makes getView show the caching icon while the download
                    // runs.
                    topics.get(pos).setPlayState(
                            Topic.PlayState.loading);
                    handler.sendEmptyMessage(0);
                    Download(topics.get(pos).getVoice(),
                            fileCacheName, cacheFilePath, pos);
                }
            }
        };

        PostClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole row is clicked, so the position is read from the title view's tag
                // rather than the row's.
                int position = (Integer) v.findViewById(R.id.postTitle).getTag();
                mPlayReset(playPosition);
                Topic topic = topics.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("topicId", topic.getId());
                // Topic type 2 opens the details screen in web mode.
                if (topic.getTopicType() == 2) {
                    bundle.putBoolean("isWeb", true);
                }
                ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
            }
        };

        GroupClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                mPlayReset(playPosition);
                Bundle bundle = new Bundle();
                bundle.putInt("groupId", topics.get(position).getGroupId());
                bundle.putString("groupName", topics.get(position).getGroupName());
                // Only group type "1" opens GroupPostActivity; any other type just stops playback.
                switch (topics.get(position).getGroupTypeId()) {
                    case "1":
                        ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                        break;
                }
            }
        };

        PraiseClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A flagged account gets a toast and no change.
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                } else {
                    int position = (Integer) v.getTag();
                    // When the user is not logged in the click does nothing.
                    if (BaseApplication.islogin == 1) {
                        // The button's icon and count change at once; the Topic itself is updated
                        // only when the request succeeds, so a later getView redraws from the
                        // model.
                        if (topics.get(position).getIsSupport() == 0) {
                            ((LeftTextButton) v).setEnabled(
                                    R.mipmap.praise_pre,
                                    R.color.home_zan_select, true);
                            ((LeftTextButton) v).setTextView(topics
                                    .get(position).getSupportCount() + 1);
                            // 点赞
                            postData(true, topics.get(position), v);
                        } else {
                            ((LeftTextButton) v).setEnabled(R.mipmap.praise,
                                    R.color.me_bottom_item_time_color, false);
                            ((LeftTextButton) v).setTextView(topics
                                    .get(position).getSupportCount() - 1);
                            // 取消点赞
                            postData(false, topics.get(position), v);
                        }
                    }

                }
            }
        };

        CommentClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPlayReset(playPosition);
                int position = (Integer) v.getTag();
                // Commenting needs a login; otherwise the click opens the same details screen as a
                // row click.
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicId", topics.get(position).getId());
                    if (topics.get(position).getTopicType() == 2) {
                        bundle.putBoolean("isWeb", true);
                    }
                    ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                }
            }
        };


        ShareClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                final Topic topic = topics.get(position);
                ShareContent shareData = new ShareContent();
                shareData.mTitle = topic.getTitle();
                shareData.mText = topic.getContent();
                // The first picture's small image becomes the share media; posts without pictures
                // share text and link only.
                if (topic.getPictureList() != null && topic.getPictureList().size() > 0) {
                    shareData.mMedia = new UMImage(context,
                            topic.getPictureList().get(0).getSmallImgUrl());
                }
                shareData.mTargetUrl = topic.getShareUrl();

                UmengAlertDialog.getInstance(context).setShareData(shareData).setTopicId(topic.getId())
                        .setShareCallBack(new UmengAlertDialog.ShareCallBack() {
                            @Override
                            public void shareSuccess() {
                                // The count is raised locally rather than refetched, then the list
                                // redraws.
                                topic.setShareCount(topic.getShareCount() + 1);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void shareError(String errorMessage) {
                            }

                            @Override
                            public void shareCancel() {
                            }
                        });
            }
        };

        DelClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                } else {
                    // Deletes by topic, not position; postDelData looks the topic up by id again
                    // when the server replies.
                    int position = (Integer) v.getTag();
                    postDelData(topics.get(position));
                }
            }
        };
    }

    class ShowStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled: a full list refresh.
            switch (msg.what) {
                case 0:
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    // 停止播放
    public void mPlayReset(int position) {
        if (mPlayer != null) {
            // The bound guards against a position left over after the list shrank, e.g.
            // playPosition 5 after a delete leaves 3 topics.
            if (position < topics.size()) topics.get(position).setPlayState(
                    Topic.PlayState.play);
            handler.sendEmptyMessage(0);
            // stop then reset returns the player to the idle state, so Play's setDataSource can be
            // called again.
            mPlayer.stop();
            mPlayer.reset();
            isPlay = false;
            isPaused = false;
        }
    }

    private void Download(final String url, final String cachName,
                          final String filePath, final int pos) {
        final CachingFileUtils cachingFileUtils = new CachingFileUtils(context,
                fileCachePah);
        // The file is saved under cachName in fileCachePah, which Play later reads from filePath.
        cachingFileUtils.start(url, cachName);
        cachingFileUtils
                .setdownloadCompletedListener(new CachingFileUtils.OnDownloadCompletedListener() {
                    @Override
                    public void onDownloadCompleted(String fileName) {
                        File file = new File(filePath);
                        // Plays only if the file really landed at the expected path; pos is the
                        // row captured at click time.
                        if (file.exists()) {
                            Play(filePath, pos);
                        }
                    }
                });
    }

    private void Play(String filePath, int pos) {
        playPosition = pos;
        // Three cases by flags: paused resumes, playing pauses, neither loads the file fresh. The
        // Topic state names the button to show next, so pause state means a clip is playing.
        if (isPaused) {
            mPlayer.start();
            topics.get(pos).setPlayState(
                    Topic.PlayState.pause);
            isPaused = false;
        } else if (isPlay) {
            mPlayer.pause();
            topics.get(pos).setPlayState(
                    Topic.PlayState.play);
            isPaused = true;
        } else {
            try {
                mPlayer.setDataSource(filePath);
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                ((FrameActivity) context).showToast("播放失败");
                // A failed load resets flags and icon so the next click tries again from the
                // start.
                mPlayReset(pos);
                return;
            }
            mPlayer.start();
            isPlay = true;
            topics.get(pos).setPlayState(
                    Topic.PlayState.pause);
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Topic getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when topics are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Topic topic = topics.get(position);

        // Listeners are attached only when a row is inflated; they are shared by all rows and find
        // their row through tags reset on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.me_bottom_layout, parent, false);
            viewHolder.postTitle = (TextView) convertView
                    .findViewById(R.id.postTitle);
            viewHolder.postTitle.setOnClickListener(GroupClick);
            viewHolder.postTime = (TextView) convertView
                    .findViewById(R.id.postTime);
            viewHolder.postContent = (TextView) convertView
                    .findViewById(R.id.postContent);
            viewHolder.postImg = (ImageView) convertView
                    .findViewById(R.id.postImg);
            viewHolder.imgVoicePlay = (ImageView) convertView
                    .findViewById(R.id.img_VoicePlay);
            viewHolder.imgVoicePlay.setOnClickListener(vPlayClick);
            viewHolder.textGoddVoiceTime = (TextView) convertView
                    .findViewById(R.id.text_GoddVoiceTime);
            viewHolder.delPost = (ImageView) convertView
                    .findViewById(R.id.delPost);
            viewHolder.delPost.setOnClickListener(DelClick);
            if (isGoneDel) {
                viewHolder.delPost.setVisibility(View.INVISIBLE);
                viewHolder.delPost.setEnabled(false);
            }
            viewHolder.itemBottomView = (ItemBottomView) convertView
                    .findViewById(R.id.itemBottomView);
            viewHolder.itemBottomView.setItemBottomViewClick(PraiseClick,
                    CommentClick, ShareClick);
            convertView.setOnClickListener(PostClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.postTitle.setText(topic.getGroupName());
        // Cuts to the first 50 characters, then strips whitespace, then adds "..."; e.g. 80
        // characters with 5 spaces in the first 50 show as 45 characters plus "...".
        if (topic.getContent().length() > 50) {
            viewHolder.postContent.setText(topic.getContent()
                    .substring(0, 50).replaceAll("\\s", "") + "...");
        } else {
            viewHolder.postContent.setText(topic.getContent()
                    .replaceAll("\\s", ""));
        }

        viewHolder.postTime.setText(topic.getCreatetime());
        if (topic.getIsSupport() == 0) {
            // setZanEnabled is called only when the button's current state differs from the
            // topic's isSupport.
            if (viewHolder.itemBottomView.getZanEnabled()) {
                viewHolder.itemBottomView.setZanEnabled(
                        R.mipmap.praise,
                        R.color.me_bottom_item_time_color, false);
            }
        } else {
            if (!viewHolder.itemBottomView.getZanEnabled()) {
                viewHolder.itemBottomView.setZanEnabled(
                        R.mipmap.praise_pre,
                        R.color.home_zan_select, true);
            }
        }

        // Also passes the position, which the praise, comment and share listeners read back as the
        // clicked view's tag.
        viewHolder.itemBottomView.setItemBottomView(
                topic.getSupportCount(), topic.getCommentCount(),
                topic.getShareCount(), position);

        viewHolder.delPost.setTag(position);
        viewHolder.postTitle.setTag(position);
        if (topic.getVoice() != null && topic.getVoice().length() > 0) {
            viewHolder.imgVoicePlay.setVisibility(View.VISIBLE);
            // A length of 12 shows as 12''; a zero length leaves the duration view unchanged.
            if (topic.getVoiceLength() != 0) {
                viewHolder.textGoddVoiceTime.setText(topic.getVoiceLength()
                        + "''");
                viewHolder.textGoddVoiceTime.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.imgVoicePlay.setVisibility(View.GONE);
            viewHolder.textGoddVoiceTime.setVisibility(View.GONE);
        }

        // Play state maps to the icon: play shows the play button, pause the pause button, and
        // anything else (loading) the caching icon.
        viewHolder.imgVoicePlay
                .setImageResource(topic.getPlayState() == Topic.PlayState.play
                        ? R.mipmap.play_btn_bk
                        : (topic.getPlayState() == Topic.PlayState.pause
                        ? R.mipmap.paused_btn_bk
                        : R.mipmap.caching_state_bkbtn));

        // The first picture's large image is shown; voice-only posts get a plain colored
        // placeholder; posts with neither hide the image.
        if (topic.getPictureList() != null
                && topic.getPictureList().size() > 0) {
            viewHolder.postImg.setVisibility(View.VISIBLE);
            PicLoadingUtils.initImageLoader(topic
                    .getPictureList().get(0).getBigImgUrl(),
                    viewHolder.postImg);

        } else if (topic.getVoice() != null && topic.getVoice().length() > 0) {
            viewHolder.postImg.setVisibility(View.VISIBLE);
            viewHolder.postImg.setImageResource(R.color.post_list_loading_color);
        } else {
            viewHolder.postImg.setVisibility(View.GONE);
        }
        viewHolder.postImg.setTag(position);
        viewHolder.imgVoicePlay.setTag(position);
        return convertView;
    }

    public void addData(List<Topic> datas) {
        // Appends to the current list, which may be a list supplied by the caller.
        topics.addAll(datas);
        notifyDataSetChanged();
    }

    public void setData(List<Topic> datas) {
        // Replaces the list reference; a null list here would make getCount throw.
        topics = datas;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView postTitle;
        private TextView postTime;
        private TextView postContent;
        private ImageView postImg;
        private ImageView imgVoicePlay;
        private TextView textGoddVoiceTime;
        private ImageView delPost;
        private ItemBottomView itemBottomView;// 帖子底部

    }

    private void postData(final boolean isLike, final Topic topic,
                          final View v) {
        // Disabled so repeated taps cannot send a second request while this one is pending; each
        // of the three callbacks enables it again.
        v.setEnabled(false);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("TopicId", topic.getId() + "");

        // Chooses the add or cancel endpoint by isLike; both take the same UserId and TopicId
        // fields.
        String url = isLike ? "https://interface.example/api/group/addtopicsupport.json"
                : "https://interface.example/api/group/canceltopicsupport.json";

        ((FrameActivity) context).postData(url, "topicSupport",
                GroupTopicSupport.class, map,
                new Y_NetWorkSimpleResponse<GroupTopicSupport>() {

                    @Override
                    public void successResponse(GroupTopicSupport bean) {
                        // The server's count replaces the local one, correcting the optimistic
                        // value shown on click.
                        topic.setSupportCount(bean.getTopicSupportCount());
                        topic.setIsSupport(isLike ? 1 : 0);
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
     * Set through setDelMePostCacheKey; its MD5 is the key under which the remaining list is
     * cached after a delete, so it must be set before any delete succeeds.
     */
    private String key;

    private void postDelData(final Topic topic) {
        ((FrameActivity) context).showProgressDialog();
        String url = "https://interface.example/api/group/deletetopic.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("TopicId", topic.getId() + "");
        ((FrameActivity) context).postData(url, "删除帖子失败",
                map, new Y_NetWorkSimpleResponse<Status>() {

                    @Override
                    public void successResponse(Status bean) {
                        // Searches by id because the list may have changed since the click; only
                        // the first match is removed.
                        for (int i = 0; i < topics.size(); i++) {
                            if (topic.getId() == topics.get(i).getId()) {
                                topics.remove(i);
                                ((FrameActivity) context).showToast("删除帖子成功!");
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        ((FrameActivity) context).dismissProgressDialog();
                        // The cached copy of the list is overwritten with the current topics as
                        // JSON so a reload from cache matches the screen.
                        LocalCache cache = new LocalCache();
                        cache.setKey(BananaMD5Utils.md5(key));
                        cache.setResult(FastJSONParser
                                .getJsonString(topics));
                        MeCacheBusiness.getInstance(context).createOrUpdate(cache);
                        // The empty callback fires only when a listener is set and the delete left
                        // no topics.
                        if (delEmpty != null && topics.size() == 0) {
                            delEmpty.Empty();
                        }
                    }

                    @Override
                    public void failResponse(JSONObject response) {
                        ((FrameActivity) context).dismissProgressDialog();
                    }

                    @Override
                    public void endResponse() {
                        ((FrameActivity) context).dismissProgressDialog();
                    }

                });
    }

    public void setDelGone() {
        isGoneDel = true;
    }

    public void setDelMePostCacheKey(String key) {
        this.key = key;
    }

    public void clearItems() {
        // Clears in place, so a list supplied by the caller is emptied too.
        topics.clear();
        notifyDataSetChanged();
    }


}
