/*
 * Shows users who can be mentioned, each with an "@" toggle whose label, colour and background
 * follow the user's isSelect flag. A click on the row or on the toggle flips the flag and hands
 * the user to InvitationUserActivity, so the context must be that activity. The activity's return
 * value becomes the final selection. The changeState methods sync selection from outside by user
 * id, and keep the last id list so the callback registered in initData can reapply it.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.InvitationUserActivity;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.framework.SimpleAdapter;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.CircleImageView;

public class InvitationUserAdapter extends SimpleAdapter<InvitationUser> {

	/** 用户头像大小 */
	private int userHeadSize;

	/** 要更新的好友ID */
	private List<Integer> userIdList;

	/** 所在类型 */
	private int type;
	
	public InvitationUserAdapter(Context context,
			List<InvitationUser> data) {
		super(context, data);
	}

	@Override
	public void initData() {
		userHeadSize = DensityUtils.dp2px(45, context);
		// Reapplies the stored id list whenever the base adapter fires its update callback;
		// nothing happens until a changeState call has stored a list.
		setUpdateData(new updateData() {
			@Override
			public void updateData() {
				if(userIdList !=null){
					changeState(userIdList);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InvitationUser invitationUser = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invitation_user_layout, parent, false);
			viewHolder.invitation_head_portrait = (CircleImageView) convertView
					.findViewById(R.id.invitation_head_portrait);
			viewHolder.invitation_name = (TextView) convertView
					.findViewById(R.id.invitation_name);
			viewHolder.invitation_signature = (TextView) convertView
					.findViewById(R.id.invitation_signature);
			viewHolder.invitation_at = (TextView) convertView
					.findViewById(R.id.invitation_at);
			// The adapter itself handles both toggle and row clicks, and onClick tells them apart
			// by view id.
			viewHolder.invitation_at.setOnClickListener(this);
			viewHolder.levelCount = (TextView) convertView
					.findViewById(R.id.levelCount);
			viewHolder.levelContent = (TextView) convertView
					.findViewById(R.id.levelContent);
			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.invitation_name.setText(invitationUser.getNickName());

		/** 判断是否已选中该用户 */
		viewHolder.invitation_at.setText(invitationUser.isSelect() ? 
			"取消@" : "@TA");
		viewHolder.invitation_at.setTextColor(invitationUser.isSelect() ? 
			context.getResources().getColor(R.color.white) : 
				context.getResources().getColor(R.color.group_navigation));
		viewHolder.invitation_at.setBackgroundResource(
				invitationUser.isSelect() ? R.drawable.group_cancel_layout
				: R.drawable.group_add_layout);
    viewHolder.invitation_signature.setText(invitationUser
    		.getDescription());

     //设置头像
    if (!TextUtils.isEmpty(invitationUser.getHeadUrl())) {
			PicLoadingUtils.initImageLoader(invitationUser.getHeadUrl(),
					viewHolder.invitation_head_portrait);
		} else {
			viewHolder.invitation_head_portrait
					.setImageResource(R.mipmap.default_head);
		}
    
    //设置用户等级信息
    viewHolder.levelCount
		.setText(invitationUser.getLevel() != -1 ? invitationUser
    		.getLevel() + "" : "v");
    viewHolder.levelContent.setText(invitationUser.getLevelName());

    if (invitationUser.getLevel() != -1) {
		// Only sex values 0 and 1 choose a style here.
		switch (invitationUser.getSex()) {
		case 0:
			viewHolder.levelCount.setBackgroundResource(R.drawable.level_man_1);
			viewHolder.levelCount
					.setTextColor(Color.parseColor("#00b7ee"));
			viewHolder.levelContent
					.setBackgroundResource(R.drawable.level_man_text_1);
			break;
		case 1:
			viewHolder.levelCount.setBackgroundResource(R.drawable.level_woman_1);
			viewHolder.levelCount
					.setTextColor(Color.parseColor("#e5004f"));
			viewHolder.levelContent
					.setBackgroundResource(R.drawable.level_woman_text_1);
			break;
		}
	} else {
		viewHolder.levelCount.setBackgroundResource(R.drawable.level_normal_1);
		viewHolder.levelCount.setTextColor(Color.parseColor("#ffd200"));
		viewHolder.levelContent
				.setBackgroundResource(R.drawable.level_normal_text_1);
	}

		// onClick reads this tag to find the item, both when the toggle is tapped and, through a
		// lookup, when the row root is.
		viewHolder.invitation_at.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Views with any other id fall through to index 0.
		int position = 0;
		switch (v.getId()) {
		case R.id.relaLayout:
			position = (Integer) v.findViewById(R.id.invitation_at).getTag();
			break;
		case R.id.invitation_at:
			position = (Integer) v.getTag();
			break;
		default:
			break;
		}
		// The local toggle is provisional: the result of changeInvitation overwrites it, so the
		// activity decides the final state; type comes from setType and is 0 until set.
		data.get(position).setIsSelect(!data.get(position).isSelect());
		data.get(position).setHomeType(type);
		data.get(position).setIsSelect(((InvitationUserActivity)context).changeInvitation(data.get(position)));
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private CircleImageView invitation_head_portrait;
		private TextView invitation_name,invitation_signature, invitation_at,levelCount,levelContent;
	}

	/**
	 * 改变指定ID的选择状态
	 * @param invitationUser
	 * @param userIdList
	 */
	public void changeState(InvitationUser invitationUser,List<Integer> userIdList) {
		// Copies the given user's selection onto every row with the same user id, then keeps the
		// list for later reapplication.
		for(int i = 0; i < data.size(); i++) {
			if (invitationUser.getUserId() == data.get(i).getUserId()) {
				data.get(i).setIsSelect(invitationUser.isSelect());
				notifyDataSetChanged();
			}
		}
		this.userIdList = userIdList;
	}

	/**
	 * 改变指定ID的选择状态
	 * @param userIdList 
	 */
	public void changeState(List<Integer> userIdList) {
		// Only marks matching ids as selected and never clears others; for example, the list [5,
		// 9] selects the rows of users 5 and 9 and leaves the rest as they were.
		for(int i = 0; i < data.size(); i++) {
			for (int j = 0; j < userIdList.size(); j++) {
                   if(userIdList.get(j) == data.get(i).getUserId()) {
                	   data.get(i).setIsSelect(true);
                	   notifyDataSetChanged();
                   }
			}
		}
		this.userIdList = userIdList;
	}

	public void setType(int type) {
		this.type = type;
	}
}
