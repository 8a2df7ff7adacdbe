/*
 * Shows the comments on a post. Each row has the author's avatar, name and time, a level badge, an
 * optional quoted reply target, the content and a like button. The constructor builds four
 * listeners that all rows share, and each finds its comment through the position that getView
 * writes into view tags. A row tap passes reply details to the UpdateUIKeyboard callback, a long
 * press opens a report popup anchored on the view given to setPopView, an avatar tap opens a
 * profile, and the like button toggles support through a network request. Users whose isReport
 * flag is 1 get a toast instead of replying, reporting or liking.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.appenum.ReportType;
import social.ibananas.cn.entity.GroupTopicComment;
import social.ibananas.cn.entity.TopicCommentSupport;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.io.IOUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.CmtFunPopView;
import social.ibananas.cn.widget.PostCommentView;
import social.ibananas.cn.widget.ToastView;

/**
 * 帖子评论适配器
 */
public class PostCommentAdapter extends BaseAdapter {
    /**
     * Optional receiver for reply requests; while it is null, a row tap only closes the keyboard.
     */
    private UpdateUIKeyboard updateUIKeyboard;
    private Context context;
    private List<GroupTopicComment> groupTopicComments;

    private View.OnClickListener commentClick;

    /**
     * Anchor for the report popup; set it through setPopView before any long press can happen.
     */
    private View popView;
    private CmtFunPopView cmtFunPopView;
    private View.OnLongClickListener cmtFunClick;
    private View.OnClickListener commentLikeClick;
    private View.OnClickListener userCenterClick;

    public PostCommentAdapter(Context context, List<GroupTopicComment> groupTopicComments) {
        if (groupTopicComments != null) {
            this.groupTopicComments = groupTopicComments;
        } else {
            this.groupTopicComments = new ArrayList<>();
        }
        this.context = context;
        // Row tap: closes the keyboard, then passes the comment id, the author id and a reply
        // prompt built from the author's nickname, so the host can aim its input at this comment.
        commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                    return;
                }
                // The listener sits on the row root, so it looks down to the content view whose
                // tag getView set to the row position.
                int position = (Integer) v.findViewById(R.id.commentContent).getTag();
                GroupTopicComment groupTopicComment = PostCommentAdapter.this.groupTopicComments.get(position);
                KeyBoardUtils.closeKeyBoard((FrameActivity) context);
                if (updateUIKeyboard != null) {
                    updateUIKeyboard.update(groupTopicComment.getId(), groupTopicComment.getCreator(), "回复@" + groupTopicComment.getNickName());
                }
            }
        };
        userCenterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar tap: a comment with any non-zero anonymous flag is refused. The user's
                // own comments open their own data screen, and anyone else's open the author's
                // home page, keyed by creator id.
                int position = (int) v.getTag();
                GroupTopicComment groupTopicComment = PostCommentAdapter.this.groupTopicComments.get(position);
                if (groupTopicComment.getIsAnonymous() != 0) {
                    ((FrameActivity) context).showToast("您无法浏览匿名用户的个人主页!");
                    return;
                }
                if (groupTopicComment.getCreator() != BaseApplication.userid) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", "" + groupTopicComment.getCreator());
                    ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                } else {
                    ((FrameActivity) context).startAct(MeDataActivity.class);
                }
            }
        };
        cmtFunClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                    return false;
                }
                int position = (Integer) v.findViewById(R.id.commentContent).getTag();
                GroupTopicComment groupTopicComment = PostCommentAdapter.this.groupTopicComments.get(position);
                // No popup is shown while the report reason list is null.
                if (Const.REPORT_REASON_LIST != null) {
                    // Built per long press so the popup acts on the pressed comment
                    cmtFunPopView = new CmtFunPopView((FrameActivity) context, groupTopicComment.getId(), ReportType.commentId);
                    cmtFunPopView.showBottom(popView);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        };
        commentLikeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                    return;
                }
                int position = (int) v.getTag();
                GroupTopicComment groupTopicComment = PostCommentAdapter.this.groupTopicComments.get(position);
                // The displayed count is worked out from the current state before the server
                // replies: a comment with 5 likes that the user already supports shows 4, and an
                // unsupported one shows 6.
                int supportCount = groupTopicComment.getSupportCount();
                if (groupTopicComment.getIsSupport() == 1) {
                    supportCount--;
                } else {
                    supportCount++;
                }
                // The model is only changed in the success callback, so the lines below draw the
                // old flag inverted: a comment that was supported is redrawn grey with the plain
                // praise icon.
                postCommentLikeData(groupTopicComment.getIsSupport() == 1, groupTopicComment, v);
                ((ImageView) v.findViewById(R.id.likeImage)).setImageResource(groupTopicComment.getIsSupport() == 1 ? R.mipmap.praise : R.mipmap.praise_pre);
                ((TextView) v.findViewById(R.id.likeText)).setTextColor(Color.parseColor(groupTopicComment.getIsSupport() == 1 ? "#a2a2a2" : "#ec693c"));
                ((TextView) v.findViewById(R.id.likeText)).setText(supportCount == 0 ? "" : "" + supportCount);
            }
        };
    }

    public void setUpdateUIKeyboard(UpdateUIKeyboard updateUIKeyboard) {
        this.updateUIKeyboard = updateUIKeyboard;
    }

    @Override
    public int getCount() {
        return groupTopicComments.size();
    }

    @Override
    public GroupTopicComment getItem(int position) {
        return groupTopicComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the held list, which is the caller's own list when one was passed to the
     * constructor.
     */
    public void addItem(List<GroupTopicComment> groupTopicComments) {
        this.groupTopicComments.addAll(groupTopicComments);
        notifyDataSetChanged();
    }

    /**
     * Replaces the held list without the constructor's null substitution, so the argument must not
     * be null.
     */
    public void setItem(List<GroupTopicComment> groupTopicComments) {
        this.groupTopicComments = groupTopicComments;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        GroupTopicComment groupTopicComment = groupTopicComments.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.postcomment_layout, parent, false);
            viewHolder.userHeadImg = (RoundedImageView) convertView.findViewById(R.id.userHeadImg);
            viewHolder.userHeadImg.setOnClickListener(userCenterClick);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewHolder.commentContent = (TextView) convertView.findViewById(R.id.commentContent);
            viewHolder.commentText = (PostCommentView) convertView.findViewById(R.id.commentText);
            viewHolder.levelCount = (TextView) convertView.findViewById(R.id.levelCount);
            viewHolder.levelContent = (TextView) convertView.findViewById(R.id.levelContent);
            viewHolder.likeText = (TextView) convertView.findViewById(R.id.likeText);
            viewHolder.likeButton = (RelativeLayout) convertView.findViewById(R.id.likeButton);
            viewHolder.likeButton.setOnClickListener(commentLikeClick);
            viewHolder.likeImage = (ImageView) convertView.findViewById(R.id.likeImage);
            // The row-level tap and long press are attached only at inflation. The avatar and like
            // button have their own click listeners, so taps on them are handled there rather than
            // by the row.
            convertView.setOnClickListener(commentClick);
            convertView.setOnLongClickListener(cmtFunClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A level of -1 shows the letter v, and the branch below gives it the normal badge
        // drawables instead of the sex-specific ones.
        if (groupTopicComment.getLevel() != -1) {
            viewHolder.levelCount.setText(groupTopicComment.getLevel() + "");
        } else {
            viewHolder.levelCount.setText("v");
        }

        if (!TextUtils.isEmpty(groupTopicComment.getLevelName())) {
            viewHolder.levelContent.setText(groupTopicComment.getLevelName());
        }
        if (groupTopicComment.getLevel() != -1) {
            // Sex 0 and 1 select the male or female badge drawables and text colour; other values
            // set no badge styling on this bind.
            switch (groupTopicComment.getSex()) {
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
        // A comment with a non-zero anonymous flag shows fixed placeholders for its name, time and
        // avatar. A named author with no avatar URL gets the default head image.
        if (groupTopicComment.getIsAnonymous() == 0) {
            viewHolder.userName.setText(groupTopicComment.getNickName());
            viewHolder.createTime.setText(groupTopicComment.getCreatetime());
            if (!TextUtils.isEmpty(groupTopicComment.getHeadUrl())) {
                PicLoadingUtils.initImageLoader(groupTopicComment.getHeadUrl(), viewHolder.userHeadImg);
            } else {
                viewHolder.userHeadImg.setImageResource(R.mipmap.default_head);
            }
        } else {
            viewHolder.userName.setText("匿名");
            viewHolder.createTime.setText("未知");
            viewHolder.userHeadImg.setImageResource(R.mipmap.default_head);
        }
        // The quoted reply line appears only when the comment answers someone, and the target's
        // name is replaced by a placeholder when that target was anonymous.
        if (!TextUtils.isEmpty(groupTopicComment.getToCommenterName())) {
            viewHolder.commentText.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = IOUtils.handler(context, groupTopicComment.getToContent(), 16);
            viewHolder.commentText.setText(groupTopicComment.getToIsAnonymous() == 0 ? groupTopicComment.getToCommenterName() : "匿名", sb);
        } else {
            viewHolder.commentText.setVisibility(View.GONE);
        }
        // The quoted text and the main content both pass through the same IOUtils.handler call
        // with 16 before being displayed.
        SpannableStringBuilder sb = IOUtils.handler(context, groupTopicComment.getContent(), 16);
        viewHolder.commentContent.setText(sb);
        // Like state comes from the model: a supported comment gets the highlighted colour and the
        // praise_pre icon, and a count of 0 shows no number at all.
        viewHolder.likeText.setTextColor(Color.parseColor(groupTopicComment.getIsSupport() == 1 ? "#ec693c" : "#a2a2a2"));
        viewHolder.likeText.setText(groupTopicComment.getSupportCount() == 0 ? "" : groupTopicComment.getSupportCount() + "");
        viewHolder.likeImage.setImageResource(groupTopicComment.getIsSupport() == 1 ? R.mipmap.praise_pre : R.mipmap.praise);
        // These three tags carry the position for the shared listeners. They are rewritten on each
        // bind so recycled rows point at the comment they now show.
        viewHolder.commentContent.setTag(position);
        viewHolder.userHeadImg.setTag(position);
        viewHolder.likeButton.setTag(position);
        return convertView;
    }

    /**
     * Clears the held list in place, so a list the caller passed in is emptied as well.
     */
    public void clearItems() {
        groupTopicComments.clear();
        notifyDataSetChanged();
    }

    public void setPopView(View view) {
        this.popView = view;
    }

    /**
     * isLike means the comment is currently supported, so true picks the cancel endpoint and false
     * the add endpoint. The button stays disabled until a callback runs, which blocks a second
     * toggle while one is in flight.
     */
    private void postCommentLikeData(final boolean isLike, final GroupTopicComment groupTopicComment, final View v) {
        v.setEnabled(false);
        String url;
        if (isLike) {
            url = "https://interface.app.example/api/group/canceltopiccommentsupport.json";
        } else {
            url = "https://interface.app.example/api/group/addtopiccommentsupport.json";
        }
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("TopicCommentId", groupTopicComment.getId() + "");
        ((FrameActivity) context).postData(url, "topicCommentSupport", TopicCommentSupport.class, map, new Y_NetWorkSimpleResponse<TopicCommentSupport>() {
            @Override
            public void successResponse(TopicCommentSupport bean) {
                // Stores the server's count and flips the flag, so the next tap or rebind works
                // from the confirmed state.
                groupTopicComment.setSupportCount(bean.getTopicCommentSupportCount());
                groupTopicComment.setIsSupport(isLike ? 0 : 1);
                v.setEnabled(true);
            }

            @Override
            public void failResponse(JSONObject response) {
                // On failure the model keeps its old state, so the next rebind redraws the like as
                // it was before the tap.
                v.setEnabled(true);
            }

            @Override
            public void endResponse() {
                v.setEnabled(true);
            }
        });
    }

    /**
     * Implemented by the host screen to prepare its input for a reply; commentId and creatorId
     * identify the comment being answered and its author.
     */
    public interface UpdateUIKeyboard {
        void update(int commentId, int creatorId, String replyText);
    }

    public class ViewHolder {
        private RoundedImageView userHeadImg;
        private TextView userName;
        private TextView commentContent;
        private PostCommentView commentText;
        private RelativeLayout likeButton;
        private TextView createTime;
        private ImageView likeImage;
        private TextView likeText;
        private TextView levelCount;
        private TextView levelContent;
    }



}
