/*
 * Binds a list of SupportIn items into rows that show a sender's avatar, name, time, text and a
 * picture grid, labelled as an invitation to view a post. Clicks come back through this adapter's
 * onClick, which reads the row position from view tags written at the end of getView. Tapping the
 * row or an empty spot in the picture grid opens PostDetailsActivity with the position and topic
 * id. Tapping the avatar opens either the current user's own page or the other user's home page.
 * The grid listener is built in initData and handed to each grid when a row is inflated.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.entity.SupportIn;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.SimpleAdapter;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.widget.MyExpandGridView;

public class AtPeopleAdapter extends SimpleAdapter<SupportIn> {
    /**
     * Callback for touches that land outside any picture cell. It is attached only to grids in
     * newly inflated rows, so it must be assigned in initData before the first row is created.
     */
    private MyExpandGridView.OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public AtPeopleAdapter(Context context, List<SupportIn> data) {
        super(context, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relaLayout:
                // The row position is stored as the tag of the name view, so it is read from that
                // child rather than from the clicked view itself.
                int position = (int) v.findViewById(R.id.bananaName).getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putInt("topicId", data.get(position).getTopicId());
                // Topic type "2" adds isWeb=true to the bundle; every other type leaves the key
                // absent.
                if ("2".equals(data.get(position).getTopicType())) {
                    bundle.putBoolean("isWeb", true);
                }
                ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                break;
            case R.id.bananaUserImage:
                int p = (int) v.getTag();
                // The item's userId string is compared with the global user id turned into text.
                // For example, userid 42 matches only "42", which opens the user's own data page
                // instead of a friend home page.
                if (!data.get(p).getUserId().equals(BaseApplication.userid + "")) {
                    Bundle b = new Bundle();
                    b.putString("OthersUserId", data.get(p).getUserId());
                    ((FrameActivity) context).startAct(FriendHomeActivity.class, b);
                } else {
                    ((FrameActivity) context).startAct(MeDataActivity.class);
                }
                break;

        }
    }

    @Override
    public void initData() {
        onTouchInvalidPositionListener = new MyExpandGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent, View v) {
                // The grid's tag holds the row position set in getView, so a touch on an empty
                // area opens the same post as a row click.
                int position = (int) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putInt("topicId", data.get(position).getTopicId());
                if ("2".equals(data.get(position).getTopicType())) {
                    bundle.putBoolean("isWeb", true);
                }
                ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                // Returns false after starting the activity; the bundle built here is identical to
                // the one built for a row click.
                return false;
            }
        };
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SupportIn message = data.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.get_banner_item, parent, false);
            viewHolder.bananaUserImage = (RoundedImageView) convertView.findViewById(R.id.bananaUserImage);
            viewHolder.bananaUserImage.setOnClickListener(this);
            viewHolder.bananaName = (TextView) convertView.findViewById(R.id.bananaName);
            viewHolder.tips_content = (TextView) convertView.findViewById(R.id.tips_content);
            viewHolder.receivedBanana = (TextView) convertView.findViewById(R.id.receivedBanana);
            // The fixed label ("invites you to view the post") is set once at inflation, since no
            // bind changes it.
            viewHolder.receivedBanana.setText("邀请你来看帖子");
            viewHolder.bananaTime = (TextView) convertView.findViewById(R.id.bananaTime);
            viewHolder.lookPostAllComment = (TextView) convertView.findViewById(R.id.lookPostAllComment);
            // The all-comments link is hidden once when the row is created, and this adapter never
            // shows it again.
            viewHolder.lookPostAllComment.setVisibility(View.GONE);
            viewHolder.tipsImg = (MyExpandGridView) convertView.findViewById(R.id.tipsImg);
            viewHolder.tipsImg.setOnTouchInvalidPositionListener(onTouchInvalidPositionListener);
            convertView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null or empty head URL falls back to the bundled default avatar, which also replaces
        // any image left behind by a recycled row.
        if (!TextUtils.isEmpty(message.getHeadUrl())) {
            PicLoadingUtils.initImageLoader(message.getHeadUrl(), viewHolder.bananaUserImage);
        } else {
            viewHolder.bananaUserImage.setImageResource(R.mipmap.default_head);
        }

        viewHolder.bananaName.setText(message.getNickName());
        if (message.getContent().length() > 0) {
            viewHolder.tips_content.setVisibility(View.VISIBLE);
            viewHolder.tips_content.setText(message.getContent());
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout when the content is
            // empty.
            viewHolder.tips_content.setVisibility(View.INVISIBLE);
        }

        viewHolder.bananaTime.setText(message.getCreatetime());
        // Fewer than two pictures gives one column and two or more give three, so four pictures
        // lay out as rows of 3 and 1. A null list leaves the column count from the recycled row
        // unchanged.
        if (message.getPictureList() != null && message.getPictureList().size() < 2) {
            viewHolder.tipsImg.setNumColumns(1);//每行显示多少列
        } else if (message.getPictureList() != null) {
            viewHolder.tipsImg.setNumColumns(3);
        }

        // A new PostImageAdapter is created on every bind. A null or empty list gets an empty
        // ArrayList, so the grid drops pictures left by a recycled row.
        if (message.getPictureList() != null && message.getPictureList().size() > 0) {
            viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, message.getPictureList(), message.getTopicId(), 11));
        } else {
            viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, new ArrayList<>(), message.getTopicId(), 11));
        }


        // Tags are rewritten on every bind, recycled or not, so the click handlers resolve the
        // current position rather than the one the view was first inflated for.
        viewHolder.bananaName.setTag(position);
        viewHolder.bananaUserImage.setTag(position);
        viewHolder.tipsImg.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView bananaUserImage;
        private TextView bananaName;
        private TextView receivedBanana;
        private TextView bananaTime;
        private TextView tips_content;
        private TextView lookPostAllComment;
        private MyExpandGridView tipsImg;
    }
}
