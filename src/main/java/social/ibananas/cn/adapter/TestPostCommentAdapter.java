/*
 * Binds a list of post comments to list rows and turns taps on those rows into actions on the
 * hosting post-detail screen. getView inflates or recycles a row and fills it with the name, time
 * and avatar (or anonymous placeholders), the comment text and an optional nested list of replies.
 * It then stores the row position as a tag on the content text and on the avatar. Two shared click
 * listeners read those tags back to find the comment: a row tap prepares the activity's reply box,
 * and an avatar tap opens the commenter's page. The listeners cast the context to
 * PostDetalisActivity, so the adapter expects to be hosted there.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MeCenterActivity;
import social.ibananas.cn.activity.PostDetalisActivity;
import social.ibananas.cn.entity.PostComment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.MyExpandListView;

public class TestPostCommentAdapter extends BaseAdapter {

    private Context context;
    private List<PostComment> postComments;

    public TestPostCommentAdapter(Context context, List<PostComment> pcs) {
        this.context = context;
        // A null list becomes an empty list, so getCount returns 0 instead of failing. A non-null
        // list is kept by reference, so later changes to it show after notifyDataSetChanged.
        if (pcs != null) {
            this.postComments = pcs;
        } else {
            postComments = new ArrayList<PostComment>();
        }
    }

    @Override
    public int getCount() {
        return postComments.size();
    }

    @Override
    public PostComment getItem(int position) {
        return postComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final PostComment pc = postComments.get(position);
        // The listeners are attached only once, when a row is inflated, and are the same instances
        // for every row. They find their comment from tags that are rewritten on each bind, not
        // from a captured position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.post_comment_layout, parent, false);
            viewHolder.userHeadImg = (RoundedImageView) convertView
                    .findViewById(R.id.userHeadImg);
            viewHolder.userHeadImg.setOnClickListener(UserCenterClick);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.userName);
            viewHolder.createTime = (TextView) convertView
                    .findViewById(R.id.createTime);
            viewHolder.commentContent = (TextView) convertView
                    .findViewById(R.id.commentContent);
            viewHolder.commentTextListView = (MyExpandListView) convertView
                    .findViewById(R.id.commentText);
            convertView.setOnClickListener(CommentClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only isAnonymous 0 shows the real identity. Any other value shows 匿名 and 未知 with the
        // default head, and the avatar URL is never loaded.
        if (pc.getIsAnonymous() == 0) {
            viewHolder.userName.setText(pc.getNickName());
            viewHolder.createTime.setText(pc.getCreatetime());
            ImageLoader.getInstance()
                    .displayImage(pc.getHeadUrl(), viewHolder.userHeadImg,
                            BaseApplication.imageOptionsDefault);
        } else {
            viewHolder.userName.setText("匿名");
            viewHolder.createTime.setText("未知");
            // 默认的用户图像
            viewHolder.userHeadImg.setImageResource(R.mipmap.default_head);
        }
        // A new PostToCommentAdapter is built on every bind. A null or empty reply list hides the
        // nested list with GONE, so a recycled row never shows the previous comment's replies.
        if (pc.getPostToComments() != null && pc.getPostToComments().size() > 0) {
            viewHolder.commentTextListView.setVisibility(View.VISIBLE);
            viewHolder.commentTextListView.setAdapter(new PostToCommentAdapter(
                    context, pc.getPostToComments()));
        } else {
            viewHolder.commentTextListView.setVisibility(View.GONE);
        }
        viewHolder.commentContent.setText(pc.getContent());
        // These tags must be reset on every bind because a recycled row now shows another
        // position. CommentClick reads the tag on commentContent, and UserCenterClick reads the
        // tag on the avatar.
        viewHolder.commentContent.setTag(position);
        viewHolder.userHeadImg.setTag(position);
        return convertView;
    }

    /**
     * Cached on each inflated row through setTag, so rebinding skips findViewById.
     */
    public class ViewHolder {
        private RoundedImageView userHeadImg;
        private TextView userName, createTime, commentContent;
        private MyExpandListView commentTextListView;
    }

    /**
     * A row tap hides the keyboard and writes the comment's id and creator to the activity as
     * strings. It then shows the send bar and its container and hints a reply to the nickname. For
     * example, comment 42 by creator 7 sets commentid "42" and tocommenterid "7".
     */
    private View.OnClickListener CommentClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            KeyBoardUtils.closeKeyBoard((PostDetalisActivity) context);
            // The view here is the row itself, so this finds that row's commentContent child and
            // the position stored on it.
            int position = (Integer) view.findViewById(R.id.commentContent)
                    .getTag();
            PostComment pc = postComments.get(position);
            ((PostDetalisActivity) context).commentid = pc.getId() + "";
            ((PostDetalisActivity) context).tocommenterid = pc.getCreator()+ "";
            ((PostDetalisActivity) context).sendMessageRela
                    .setVisibility(View.VISIBLE);
            ((PostDetalisActivity) context).viewsContainer
                    .setVisibility(View.VISIBLE);
            ((PostDetalisActivity) context).inputView
                    .setHint("回复@" + pc.getNickName());
        }
    };

    /** 点击评论人的头像事件 */
    private View.OnClickListener UserCenterClick = new View.OnClickListener() {

        // The self check runs before the anonymous check, so a user's own anonymous comment still
        // opens MeCenterActivity. Other users' anonymous comments only show a toast. Otherwise
        // FriendHomeActivity receives the creator id as a string under "OthersUserId".
        @Override
        public void onClick(View v) {
            // 点击的用户头像
            int position = (Integer) v.getTag();
            // 评论的数据
            PostComment pc = postComments.get(position);
            // 做判断如果是当前用户直接跳转到MeCenterActivity 否则跳转到FriendHomeActivity
            // 判断如果pc.getCreator()==BaseApplication.userid则进入自己的中心
            if (pc.getCreator() == BaseApplication.userid) {
                ((PostDetalisActivity) context)
                        .startAct(MeCenterActivity.class);
            } else {
                if (pc.getIsAnonymous() != 0) {
                    ((FrameActivity) context).showToast("您无法浏览匿名用户的个人主页!");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", pc.getCreator() + "");
                    ((PostDetalisActivity) context).startAct(
                            FriendHomeActivity.class, bundle);
                }
            }
        }
    };

}
