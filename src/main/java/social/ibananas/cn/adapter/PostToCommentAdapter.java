/*
 * Lists the replies under a post, one row each, showing the commenter, the person replied to and
 * the text through a PostCommentView. Each bind stores the row's position as a tag on that view. A
 * tap reads the tag back, closes the keyboard and fills the reply target fields on the hosting
 * PostDetailsActivity, so the next message sent answers that reply. The context must be a
 * PostDetailsActivity, because the click handler casts it to that type.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.entity.PostToComment;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.widget.PostCommentView;

public class PostToCommentAdapter extends BaseAdapter {

    private Context context;
    private List<PostToComment> postToComments;
    private View.OnClickListener commentClick;

    public PostToCommentAdapter(final Context context, List<PostToComment> postToComments) {
        this.context = context;
        this.postToComments = postToComments;

        // One listener is shared by every row. It can be shared because each row names its own
        // entry through the position tag set in getView.
        commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer written by getView on every bind, so a recycled row
                // reports the position it currently shows, not the one it was inflated for.
                int position = (Integer) v.findViewById(R.id.commentText).getTag();
                PostToComment postToComment = PostToCommentAdapter.this.postToComments.get(position);
                KeyBoardUtils.closeKeyBoard((PostDetailsActivity) context);
                ((PostDetailsActivity) context).commentid = postToComment.getToId() + "";
                ((PostDetailsActivity) context).tocommenterid = postToComment.getToCommenterId() + "";
                ((PostDetailsActivity) context).sendMessageRela.setVisibility(View.VISIBLE );
                ((PostDetailsActivity) context).inputView.setHint("回复@" + postToComment.getToCommenterName());
            }
        };
    }

    @Override
    public int getCount() {
        return postToComments.size();
    }

    @Override
    public PostToComment getItem(int position) {
        return postToComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.post_tocomment_layout, parent, false);
            viewHolder.postCommentView = (PostCommentView) convertView.findViewById(R.id.commentText);
            convertView.setOnClickListener(commentClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.postCommentView.setText(postToComments.get(position).getToCommenterName(), postToComments.get(position).getToCommentToName(),postToComments.get(position).getToContent());

        // This must run on every bind and not only on inflation, or a reused row would make a tap
        // reply to an earlier entry.
        viewHolder.postCommentView.setTag(position);
        return convertView;
    }

    public class ViewHolder {
        private PostCommentView postCommentView;
    }
}
