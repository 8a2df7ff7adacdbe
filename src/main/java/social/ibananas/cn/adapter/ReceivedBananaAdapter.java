/*
 * Lists received support entries, each with an avatar, name, text, time and a nested picture grid,
 * and lets the user narrow the list to one topic and come back again. Three lists share the data.
 * allSupportIns is a snapshot taken before duplicates are removed, uniqueSupportIns is a copy
 * taken after removal, and supportIns is whichever list is currently shown. LookPostCommentClick
 * swaps supportIns to the snapshot entries of one topic, and changeToBack swaps it back to the
 * deduplicated copy. The row listeners are attached once, when a row is inflated, and they find
 * their row through the position tags that getView refreshes on every bind.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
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
import social.ibananas.cn.entity.PictureList;
import social.ibananas.cn.entity.SupportIn;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.MyExpandGridView;

public class ReceivedBananaAdapter extends BaseAdapter {
	private Context context;
	private List<SupportIn> supportIns;
	/**
	 * Holds every entry as received, duplicates included; it is the source for the per-topic view.
	 */
	private List<SupportIn> allSupportIns;
	/**
	 * Holds the deduplicated entries that changeToBack restores.
	 */
	private List<SupportIn> uniqueSupportIns;
	private int headImgSize;
	/**
	 * Only LookPostCommentClick sets this in this class, and changeToBack does not clear it. While
	 * it is true, each row hides its look-all link.
	 */
	public boolean isLookPostComment;
	private boolean isSendBanana = false;
	//margin
	private int image_margin = 11;

	public ClickToAllPost clickToAllPost;

	/**
	 * The snapshot is copied before removeDupSupport runs on the list, so the topic filter can
	 * still see the entries as they arrived.
	 */
	public ReceivedBananaAdapter(Context context, List<SupportIn> supportIns) {
		this.context = context;
		this.supportIns = supportIns;
		headImgSize = DensityUtils.dp2px(30, context);
		//获取未改变前的supportIns
		allSupportIns = new ArrayList<>();
		allSupportIns.addAll(supportIns);
		StringUtils.removeDupSupport(this.supportIns);
		uniqueSupportIns = new ArrayList<>();
		uniqueSupportIns.addAll(this.supportIns);
	}

	/**
	 * The banana count is hidden only when a row is inflated, so rows created before this call
	 * keep their earlier visibility. The new margin reaches every nested grid, because the grid
	 * adapters are rebuilt on the next bind.
	 */
	public void setIsSendBanana(int image_margin) {
		isSendBanana = true;
		this.image_margin = image_margin;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return supportIns.size();
	}

	@Override
	public SupportIn getItem(int position) {
		return supportIns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private RoundedImageView bananaUserImage;
		private TextView bananaName;
		private TextView tips_content;
		private TextView receivedBanana;
		private TextView bananaTime;
		private TextView lookPostAllComment;
		private MyExpandGridView tipsImg;
	}

	/**
	 * Compares the entry's user id with the logged-in id as a string. A match opens the user's own
	 * page; any other id is passed on to the friend page.
	 */
	private View.OnClickListener UserCenterClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = (Integer) v.getTag();

			if (!supportIns.get(position).getUserId().equals("" + BaseApplication.userid)) {
				Bundle bundle = new Bundle();
				bundle.putString("OthersUserId",supportIns.get(position).getUserId());
				((FrameActivity)context).startAct(FriendHomeActivity.class, bundle);
			}else {
				((FrameActivity)context).startAct(MeDataActivity.class);
			}
		}
	};

	private View.OnClickListener ReadPostClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// This listener sits on the row's root view, so it reads the position from the name
			// view inside that row, which is tagged on each bind. Topic type "2" also adds the
			// isWeb flag.
			int position =(Integer) v.findViewById(R.id.bananaName).getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("position",position);
			bundle.putInt("topicId",supportIns.get(position).getTopicId());
			if ("2".equals(supportIns.get(position).getTopicType())) {
				bundle.putBoolean("isWeb",true);
			}
			((FrameActivity)context).startAct(PostDetailsActivity.class,bundle);
		}
	};

	private View.OnClickListener LookPostCommentClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The callback runs before the list is replaced, so a listener sees the full list
			// still showing.
			if (clickToAllPost != null) {
				clickToAllPost.Clicked();
			}
			// For example, if the snapshot holds topics 5, 7 and 5, clicking a topic-5 row shows
			// both topic-5 entries, even ones that deduplication had merged. Invalidating the data
			// set makes the list rebuild from the new list.
			int position = (Integer) v.getTag();
			int topicId = supportIns.get(position).getTopicId();
			List<SupportIn> topicSupportIns = new ArrayList<>();
			for (int i = 0; i < allSupportIns.size(); i++) {
				if (topicId == allSupportIns.get(i).getTopicId()) {
					topicSupportIns.add(allSupportIns.get(i));
				}
			}
			supportIns = topicSupportIns;
			isLookPostComment = true;
			notifyDataSetInvalidated();
		}
	};


	/**
	 * A touch on the picture grid that misses every picture opens the post, just as a row click
	 * does. The position comes from the tag set on the grid itself.
	 */
	private MyExpandGridView.OnTouchInvalidPositionListener onTouchInvalidPositionListener =
			new MyExpandGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(final int motionEvent, final View v) {
					int position = (Integer) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putInt("position",position);
					bundle.putInt("topicId",supportIns.get(position).getTopicId());
					if ("2".equals(supportIns.get(position).getTopicType())) {
						bundle.putBoolean("isWeb",true);
					}
					((FrameActivity)context).startAct(PostDetailsActivity.class,bundle);
					return false;
				}
			};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up and listeners attached only here; everything below rebinds on every
		// call, which recycled rows need.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.get_banner_item, parent, false);
			viewHolder.bananaUserImage =  (RoundedImageView) convertView.findViewById(R.id.bananaUserImage);
			viewHolder.bananaUserImage.setOnClickListener(UserCenterClick);
			viewHolder.bananaName = (TextView) convertView.findViewById(R.id.bananaName);
			viewHolder.tips_content = (TextView) convertView.findViewById(R.id.tips_content);
			viewHolder.receivedBanana = (TextView) convertView.findViewById(R.id.receivedBanana);
			viewHolder.bananaTime = (TextView) convertView.findViewById(R.id.bananaTime);
			viewHolder.lookPostAllComment = (TextView) convertView.findViewById(R.id.lookPostAllComment);
			viewHolder.lookPostAllComment.setOnClickListener(LookPostCommentClick);
			if (isSendBanana) {
				viewHolder.receivedBanana.setVisibility(View.INVISIBLE);
			}
			viewHolder.tipsImg = (MyExpandGridView) convertView.findViewById(R.id.tipsImg);
			viewHolder.tipsImg.setOnTouchInvalidPositionListener(onTouchInvalidPositionListener);

			convertView.setOnClickListener(ReadPostClick);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//头像
		if (!TextUtils.isEmpty(supportIns.get(position).getHeadUrl())) {
			PicLoadingUtils.initImageLoader(supportIns.get(position).getHeadUrl(), viewHolder.bananaUserImage);
		} else {
			viewHolder.bananaUserImage.setImageResource(R.mipmap.default_head);
		}
		//姓名
		viewHolder.bananaName.setText(supportIns.get(position).getNickName());
		//内容
		if (supportIns.get(position).getContent().length() > 0) {
			viewHolder.tips_content.setText(supportIns.get(position).getContent());
			viewHolder.tips_content.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tips_content.setVisibility(View.INVISIBLE);
		}
		//时间
		viewHolder.bananaTime.setText(supportIns.get(position).getCreatetime());
		//根据数量，设定纵向数量
		if (supportIns.get(position).getPictureList() != null && supportIns.get(position).getPictureList().size() < 2) {
			viewHolder.tipsImg.setNumColumns(1);
		}else if (supportIns.get(position).getPictureList() != null){
			viewHolder.tipsImg.setNumColumns(3);
		}
		// A new PostImageAdapter is built on every bind, and an empty list gives a grid with zero
		// cells.
		if (supportIns.get(position).getPictureList() != null && supportIns.get(position).getPictureList().size() > 0) {
			viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, supportIns.get(position).getPictureList(), supportIns.get(position).getTopicId(),image_margin));
		} else {
			viewHolder.tipsImg.setAdapter(new PostImageAdapter(context, new ArrayList<PictureList>(), supportIns.get(position).getTopicId(),image_margin));
		}
		//查看评论，若是在查看评论,隐藏
		if (isLookPostComment) {
			viewHolder.lookPostAllComment.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.lookPostAllComment.setVisibility(View.VISIBLE);
		}
		// Re-tagging on every bind makes recycled views report the position they now show, not the
		// one they were inflated for.
		viewHolder.bananaName.setTag(position);
		viewHolder.bananaUserImage.setTag(position);
		viewHolder.lookPostAllComment.setTag(position);
		viewHolder.tipsImg.setTag(position);
		return convertView;
	}

	public interface ClickToAllPost {
		void Clicked();
	}

	/**
	 * Restores the deduplicated list after a topic filter and redraws.
	 */
	public void changeToBack() {
		supportIns = uniqueSupportIns;
		notifyDataSetChanged();
	}
}
