/*
 * Lists followed users and lets each one be unfollowed from its row. The cancel button posts the
 * request through the hosting FrameActivity. On success the user is removed from both this
 * adapter's list and MeAttentionActivity's list, so the context must be that activity.
 * setcancle_fans hides the button instead of wiring it, and setData swaps in a new list and
 * redraws.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.MeAttentionActivity;
import social.ibananas.cn.entity.Attention;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.CircleImageView;

public class MeAttentionAdapter extends BaseAdapter {

	private boolean isEnabled = true;

	/** 列表数据 */
	private List<Attention> attentions;

	/** 上下文 */
	private Context context;

	/** 头像大小 */
	private int headImgSize;

	public MeAttentionAdapter(Context context, List<Attention> attentions) {
		this.attentions = attentions;
		this.context = context;
		headImgSize = DensityUtils.dp2px(45, context);
	}
	
    /**
     * The flag is read only when a row is inflated, so it must be set before the first rows are
     * created; rows made earlier keep their button.
     */
    public void setcancle_fans() {
    	isEnabled = false;
    }

	@Override
	public int getCount() {
		return attentions.size();
	}

	@Override
	public Attention getItem(int position) {
		return attentions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attention attention = attentions.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attention_item, parent, false);
			viewHolder.fans_head_portrait = (CircleImageView) convertView
					.findViewById(R.id.fans_head_portrait);
			viewHolder.fans_name = (TextView) convertView
					.findViewById(R.id.fans_name);
			viewHolder.fans_signature = (TextView) convertView
					.findViewById(R.id.fans_signature);
			viewHolder.cancle_fans = (TextView) convertView
					.findViewById(R.id.cancle_fans);
			viewHolder.intimacyText = (TextView) convertView
					.findViewById(R.id.intimacyText);
			if (isEnabled) {
				viewHolder.cancle_fans.setOnClickListener(CancelOnClick);
			} else {
				viewHolder.cancle_fans.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the length helper returns a non-empty string, the entity's nickname is overwritten
		// with it plus "...", so the shortened name stays in the list data and is what the success
		// toast later shows.
		String nickName = StringUtils.getInputStrLength(attention.getNickName(), 24);
		if (!"".equals(nickName)) {
			attention.setNickName(nickName + "...");
		}
		viewHolder.fans_name.setText(attention.getNickName());
		viewHolder.fans_signature.setText(attention.getDescription());
		viewHolder.intimacyText.setText(attention.getIntimacy() + "");
		// 加载头像
	    if (!TextUtils.isEmpty(attention.getHeadUrl())) {
			PicLoadingUtils.initImageLoader(attention.getHeadUrl(),
					viewHolder.fans_head_portrait);
	    } else {
			viewHolder.fans_head_portrait
				.setImageResource(R.mipmap.default_head);
	    }
		// The tag carries the entity itself rather than an index, so the listener and the success
		// handler remove that exact object.
		viewHolder.cancle_fans.setTag(attention);
		return convertView;
	}

	public void setData(List<Attention> attentions) {
		this.attentions = attentions;
		notifyDataSetChanged();
	}

	private View.OnClickListener CancelOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final Attention attention = (Attention) view.getTag();
			postCancelAttentionData(attention);
		}
	};

	private class ViewHolder {
		CircleImageView fans_head_portrait;
		TextView fans_name;
		TextView fans_signature;
		TextView cancle_fans,intimacyText;
	}

	/************************* 网络请求 *************************/
	/**
	 * 取消关注
	 * 
	 * @param attention
	 *            要取消关注的好友
	 */
	private void postCancelAttentionData(final Attention attention) {
		String url = "https://api.example/api/user/cancelattention.json";

		Map<String, String> map = new HashMap<String, String>();
		// The followed user's id goes out as UserId and the logged-in user's id as FriendId.
		map.put("UserId", attention.getUserId());
		map.put("FriendId", BaseApplication.userid + "");

		((FrameActivity) context).postData(url, "取消关注出错", map,
				new Y_NetWorkSimpleResponse<Status>() {

					@Override
					public void endResponse() {

					}

					@Override
					public void failResponse(JSONObject response) {

					}

					@Override
					public void successResponse(Status bean) {
						((FrameActivity) context).showToast("取消关注 "
								+ attention.getNickName() + " 成功!");
						// The lists change only on success; the failure and end callbacks leave
						// them as they were.
						attentions.remove(attention);
						((MeAttentionActivity) context).attentions.remove(attention);
						notifyDataSetChanged();
					}
				});
	}
}
