/*
 * Lists comment notifications, each with an avatar, name, post text, the comment text rendered as
 * spans, and a nested picture grid, and lets the user narrow the list to one topic and come back
 * again. allNotificationOfComments keeps every entry as it arrived, uniqueNotificationOfComments
 * keeps the entries after duplicate removal, and notificationOfComments points at whichever list
 * is shown. LookPostCommentClick replaces the shown list with the snapshot entries of one topic,
 * and changeToBack restores the deduplicated copy. Listeners are attached once per inflated row
 * and find their entry through the position tags that getView refreshes on each bind.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.entity.NotificationOfComment;
import social.ibananas.cn.entity.PictureList;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.io.IOUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.MyExpandGridView;

public class ReviewAdapter extends BaseAdapter {
	private Context context;
	private List<NotificationOfComment> notificationOfComments;
	/**
	 * Holds every entry, duplicates included, and is the only source for the per-topic filter.
	 */
	private List<NotificationOfComment> allNotificationOfComments;
	/**
	 * Holds the post-deduplication entries that changeToBack switches back to.
	 */
	private List<NotificationOfComment> uniqueNotificationOfComments;
	/**
	 * Only the look-all click sets this here, and changeToBack leaves it as it is. While it is
	 * true, each row hides its look-all link.
	 */
	public boolean isLookPostComment;
	public ClickToAllPost clickToAllPost;

	public ReviewAdapter(Context context, List<NotificationOfComment> notificationOfComments) {
		this.context = context;
		this.notificationOfComments = notificationOfComments;
		//缓存未改变的数据
		allNotificationOfComments = new ArrayList<>();
		// The copy is taken before removeDupNotificationOfComment runs, so later filtering by
		// topic still sees entries that deduplication merged.
		allNotificationOfComments.addAll(notificationOfComments);
		//重复处理
		StringUtils.removeDupNotificationOfComment(this.notificationOfComments);
		//重复处理后的数据
		uniqueNotificationOfComments = new ArrayList<>();
		uniqueNotificationOfComments.addAll(this.notificationOfComments);
	}

	@Override
	public int getCount() {
		return notificationOfComments.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationOfComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		RoundedImageView fans_head_portrait;
		TextView fans_name;
		TextView tips_content;
		TextView review_content;
		MyExpandGridView tipsImg;
		TextView lookPostAllComment;
	}

	private View.OnClickListener UserCenterClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = (Integer) v.getTag();

			// The logged-in id is turned into a string so it can be compared with the entry's
			// string user id. A match opens the user's own page, and any other id goes to the
			// friend page.
			if (!notificationOfComments.get(position).getUserId().equals("" + BaseApplication.userid)) {
				Bundle bundle = new Bundle();
				bundle.putString("OthersUserId",notificationOfComments.get(position).getUserId());
				((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
			}else {
				((FrameActivity)context).startAct(MeDataActivity.class);
			}
		}
	};

	private View.OnClickListener ReadPostClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Set on the whole row, so the listener finds the name view inside the clicked row to
			// read the position tagged in getView. Topic type "2" marks the post as a web post.
			int position =(Integer) v.findViewById(R.id.fans_name).getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("position",position);
			bundle.putInt("topicId",notificationOfComments.get(position).getTopicId());
			if ("2".equals(notificationOfComments.get(position).getTopicType())) {
				bundle.putBoolean("isWeb",true);
			}
			((FrameActivity)context).startAct(PostDetailsActivity.class,bundle);
		}
	};

	private View.OnClickListener LookPostCommentClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The callback runs first, while the full list is still the one shown.
			if (clickToAllPost != null) {
				clickToAllPost.Clicked();
			}
			int position = (Integer) v.getTag();
			// For example, if the snapshot holds topics 3, 3 and 8 and the clicked row has topic
			// 3, the filtered list has two entries. Invalidating the data set rebuilds the rows
			// from that list.
			int topicId = notificationOfComments.get(position).getTopicId();
			List<NotificationOfComment> topicComments = new ArrayList<>();
			for (int i = 0; i < allNotificationOfComments.size(); i++) {
				if (topicId == allNotificationOfComments.get(i).getTopicId()) {
					topicComments.add(allNotificationOfComments.get(i));
				}
			}
			notificationOfComments = topicComments;
			isLookPostComment = true;
			notifyDataSetInvalidated();
		}
	};

	/**
	 * A touch on empty grid space opens the post just as a row click would, using the position
	 * tagged on the grid.
	 */
	private MyExpandGridView.OnTouchInvalidPositionListener onTouchInvalidPositionListener =
			new MyExpandGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(final int motionEvent, final View v) {
					int position = (Integer) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putInt("position",position);
					bundle.putInt("topicId", notificationOfComments.get(position).getTopicId());
					if ("2".equals(notificationOfComments.get(position).getTopicType())) {
						bundle.putBoolean("isWeb",true);
					}
					((FrameActivity)context).startAct(PostDetailsActivity.class,bundle);
					return false;
				}
			};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Lookups and listener setup happen only on inflation; recycled rows go straight to the
		// bind steps below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.review_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.fans_head_portrait = (RoundedImageView) convertView.findViewById(R.id.fans_head_portrait);
			viewHolder.fans_head_portrait.setOnClickListener(UserCenterClick);
			viewHolder.lookPostAllComment = (TextView) convertView.findViewById(R.id.lookPostAllComment);
			viewHolder.lookPostAllComment.setOnClickListener(LookPostCommentClick);
			viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
			viewHolder.tips_content = (TextView) convertView.findViewById(R.id.tips_content);
			viewHolder.review_content =  (TextView) convertView.findViewById(R.id.review_context);
			viewHolder.tipsImg = (MyExpandGridView) convertView.findViewById(R.id.tipsImg);
			viewHolder.tipsImg.setOnTouchInvalidPositionListener(onTouchInvalidPositionListener);
			convertView.setOnClickListener(ReadPostClick);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(notificationOfComments.get(position).getHeadUrl())) {
			PicLoadingUtils.initImageLoader(notificationOfComments.get(position).getHeadUrl(), viewHolder.fans_head_portrait);
		} else {
			viewHolder.fans_head_portrait.setImageResource(R.mipmap.default_head);
		}
		//名字
		viewHolder.fans_name.setText(notificationOfComments.get(position).getNickName());
		//内容
		if (notificationOfComments.get(position).getContent().length() > 0) {
			viewHolder.tips_content.setText(notificationOfComments.get(position).getContent());
			viewHolder.tips_content.setVisibility(View.VISIBLE);
		}else {
			viewHolder.tips_content.setVisibility(View.INVISIBLE);
		}
		//评论处理
		SpannableStringBuilder sb = IOUtils.handler(context, notificationOfComments.get(position).getOperationContent(), 16);
		viewHolder.review_content.setText(sb);

		//根据图片数量，设定纵向列数
		if (notificationOfComments.get(position).getPictureList() != null && notificationOfComments.get(position).getPictureList().size() < 2) {
			viewHolder.tipsImg.setNumColumns(1);
		}else if (notificationOfComments.get(position).getPictureList() != null){
			viewHolder.tipsImg.setNumColumns(3);
		}

		//图片显示
		if (notificationOfComments.get(position).getPictureList() != null && notificationOfComments.get(position).getPictureList().size() > 0) {
			// Unlike ReceivedBananaAdapter, the cell margin here is fixed at 11 and has no setter.
			viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, notificationOfComments.get(position).getPictureList(), notificationOfComments.get(position).getTopicId(),11));
		} else {
			viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, new ArrayList<PictureList>(), notificationOfComments.get(position).getTopicId(),11));
		}

		//查看评论，若是在查看评论,隐藏
		if (isLookPostComment) {
			viewHolder.lookPostAllComment.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.lookPostAllComment.setVisibility(View.VISIBLE);
		}
		// Tags are reset on every bind so recycled views point at the entry they now display.
		viewHolder.fans_head_portrait.setTag(position);
		viewHolder.fans_name.setTag(position);
		viewHolder.lookPostAllComment.setTag(position);
		viewHolder.tipsImg.setTag(position);
		return convertView;
	}


	public interface ClickToAllPost {
		void Clicked();
	}

	/**
	 * Switches back to the deduplicated list after a topic filter and redraws the rows.
	 */
	public void changeToBack() {
		notificationOfComments = uniqueNotificationOfComments;
		notifyDataSetChanged();
	}

}
