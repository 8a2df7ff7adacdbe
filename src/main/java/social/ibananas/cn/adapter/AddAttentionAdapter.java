/*
 * Binds recommended users into list rows and handles following or unfollowing them. getView fills
 * each row from an InvitationUser and stores the row position as the tag of the follow button;
 * onClick reads that tag to open a profile or call postAttentionChange. A successful server call
 * flips the item's isSelect flag and, when set up for AddAtttentionActivity, lets that activity
 * decide the final state. The two changeState methods mark rows as followed from outside and store
 * the id list, which the updateData callback registered in initData applies again.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.SimpleAdapter;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.CircleImageView;

/**
 * 功能：添加关注的适配器
 */
public class AddAttentionAdapter extends SimpleAdapter<InvitationUser> {
    /**
     * Ids of followed users from the last changeState call, applied again on each updateData
     * callback.
     */
    private List<Integer> userIdList;
    /**
     * When true, the context must be an AddAtttentionActivity, because a successful follow change
     * casts the context to that type.
     */
    private boolean isAddAttention;

    public AddAttentionAdapter(Context context, List<InvitationUser> data) {
        super(context, data);
    }

    @Override
    public void initData() {
        // Re-marks rows as followed whenever the base adapter fires its update callback, but only
        // once changeState has supplied an id list.
        setUpdateData(new updateData() {
            @Override
            public void updateData() {
                if (userIdList != null) {
                    changeState(userIdList);
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InvitationUser invitationUser = data.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.addatt_recommenditem_layout, parent, false);
            viewHolder.invitation_head_portrait = (CircleImageView) convertView.findViewById(R.id.invitation_head_portrait);
            viewHolder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
            viewHolder.invitation_name = (TextView) convertView.findViewById(R.id.invitation_name);
            viewHolder.invitation_signature = (TextView) convertView.findViewById(R.id.invitation_signature);
            viewHolder.invitation_att = (TextView) convertView.findViewById(R.id.invitation_att);
            // One adapter instance is the click listener for every row and follow button, so
            // onClick tells them apart by view id.
            viewHolder.invitation_att.setOnClickListener(this);
            viewHolder.levelCount = (TextView) convertView.findViewById(R.id.levelCount);
            viewHolder.levelContent = (TextView) convertView.findViewById(R.id.levelContent);

            convertView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 处理过长的昵称，添加...
        String nickName = StringUtils.getInputStrLength(invitationUser.getNickName(), 24);
        if (!"".equals(nickName)) {
            // The suffix is written into the data item itself, so the shortened name is what later
            // binds and other code read.
            invitationUser.setNickName(nickName + "...");
        }

        viewHolder.invitation_name.setText(invitationUser.getNickName());
        // isSelect drives the label, text colour and background together; true means the current
        // user already follows this person.
        viewHolder.invitation_att.setText(invitationUser.isSelect() ? "已关注" : "+ 关注");
        viewHolder.invitation_att.setTextColor(invitationUser.isSelect() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.me_setting_btn_normal));
        viewHolder.invitation_att.setBackgroundResource(invitationUser.isSelect() ? R.drawable.addattenttion_cel_layout :
                R.drawable.addattenttion_add_layout);
        viewHolder.invitation_signature.setText(invitationUser.getDescription());
        if (!TextUtils.isEmpty(invitationUser.getHeadUrl())) {
            PicLoadingUtils.initImageLoader(invitationUser.getHeadUrl(), viewHolder.invitation_head_portrait);
        } else {
            viewHolder.invitation_head_portrait.setImageResource(R.mipmap.default_head);
        }

        // A level of -1 shows the letter "v" and the neutral style below instead of a number and
        // the gender colours.
        viewHolder.levelCount.setText(invitationUser.getLevel() != -1 ? invitationUser.getLevel() + "" : "v");
        viewHolder.levelContent.setText(invitationUser.getLevelName());

        // 添加特殊效果 - 等级LOGO的配置
        if (invitationUser.getLevel() != -1) {
            switch (invitationUser.getSex()) {
                case 0:
                    // 男士效果
                    viewHolder.levelCount.setBackgroundResource(R.drawable.level_man_1);
                    viewHolder.levelCount.setTextColor(Color.parseColor("#00b7ee"));
                    viewHolder.levelContent.setBackgroundResource(R.drawable.level_man_text_1);
                    break;
                case 1:
                    // 女士效果
                    viewHolder.levelCount.setBackgroundResource(R.drawable.level_woman_1);
                    viewHolder.levelCount.setTextColor(Color.parseColor("#e5004f"));
                    viewHolder.levelContent.setBackgroundResource(R.drawable.level_woman_text_1);
                    break;
                default:
                    break;
            }
        } else {
            // 默认等级特殊效果
            viewHolder.levelCount.setBackgroundResource(R.drawable.level_normal_1);
            viewHolder.levelCount.setTextColor(Color.parseColor("#ffd200"));
            viewHolder.levelContent.setBackgroundResource(R.drawable.level_normal_text_1);
        }

        // Set on every bind, not only at inflation, because a recycled row now stands for a
        // different position.
        viewHolder.invitation_att.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.relaLayout:
                // The position is read from the follow button inside the clicked row, where
                // getView stored it.
                position = (int) v.findViewById(R.id.invitation_att).getTag();
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    // Tapping your own row opens your own data screen instead of a friend's home
                    // page.
                    if (data.get(position).getUserId() != BaseApplication.userid) {
                        Bundle bundle = new Bundle();
                        bundle.putString("OthersUserId", data.get(position).getUserId() + "");
                        ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                    } else {
                        ((FrameActivity) context).startAct(MeDataActivity.class);
                    }
                }
                break;
            case R.id.invitation_att:
                position = (int) v.getTag();

                // A followed user can be unfollowed at once; following needs the self-check first,
                // so user 42 tapping their own row only gets a toast.
                if (data.get(position).isSelect()) {
                    String url = "https://interface3.0.0.1.appsite.example/api/user/cancelattention.json";
                    postAttentionChange(url, position, "取消关注");
                } else {
                    if (BaseApplication.userid != data.get(position).getUserId()) {
                        String url = "https://interface3.0.0.1.appsite.example/api/user/addattention.json";
                        postAttentionChange(url, position, "关注");
                    } else {
                        ((FrameActivity) context).showToast("不能关注自己!");
                    }
                }
                break;
        }
    }

    private void postAttentionChange(String url, final int position, final String showText) {
        int attUserID = data.get(position).getUserId();
        ((FrameActivity) context).showProgressDialog();
        Map<String, String> map = new HashMap<>();
        // "FriendId" carries the current user and "UserId" the user being followed or unfollowed.
        map.put("FriendId", String.valueOf(BaseApplication.userid));
        map.put("UserId", String.valueOf(attUserID));
        ((FrameActivity) context).postData(url, showText + "出错", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                ((FrameActivity) context).dismissProgressDialog();
                ((FrameActivity) context).showToast(showText + "成功!");
                // The flag is flipped only after the server confirms, so a failed request leaves
                // the button as it was.
                data.get(position).setIsSelect(!data.get(position).isSelect());

                if (isAddAttention) {
                    // The flipped item is handed to the activity, whose returned value replaces
                    // the flag just set.
                    data.get(position).setIsSelect(((AddAtttentionActivity) context).changeInvitation(data.get(position)));
                }
                notifyDataSetChanged();
            }

            // Both the failure and end callbacks dismiss the dialog and show the same failure
            // toast.
            @Override
            public void failResponse(JSONObject response) {
                ((FrameActivity) context).dismissProgressDialog();
                ((FrameActivity) context).showToast(showText + "失败!");
            }

            @Override
            public void endResponse() {
                ((FrameActivity) context).dismissProgressDialog();
                ((FrameActivity) context).showToast(showText + "失败!");
            }
        });
    }

    /**
     * Copies the follow state of one user onto every row with the same id, then stores the id list
     * for later update callbacks.
     */
    public void changeState(InvitationUser invitationUser, List<Integer> userIdList) {
        for (int i = 0; i < data.size(); i++) {
            if (invitationUser.getUserId() == data.get(i).getUserId()) {
                data.get(i).setIsSelect(invitationUser.isSelect());
                notifyDataSetChanged();
            }
        }

        this.userIdList = userIdList;
    }

    /**
     * Only sets rows to followed and never clears them: with ids [7, 9] and rows for 5, 7 and 9,
     * rows 7 and 9 become followed and row 5 keeps its old state.
     */
    public void changeState(List<Integer> userIdList) {
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < userIdList.size(); j++) {
                if (userIdList.get(j) == data.get(i).getUserId()) {
                    data.get(i).setIsSelect(true);
                    notifyDataSetChanged();
                }
            }
        }

        this.userIdList = userIdList;
    }

    /**
     * Appends a further page of users after the current rows and redraws.
     */
    public void addItem(List<InvitationUser> addData) {
        data.addAll(addData);
        notifyDataSetChanged();
    }

    public void setIsAddAttentionActivity(boolean isAddAttention) {
        this.isAddAttention = isAddAttention;
    }

    /**
     * Cached row views, stored on the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {

        private CircleImageView invitation_head_portrait;
        private TextView invitation_name;
        private TextView invitation_signature;
        private TextView invitation_att;
        private TextView levelCount;
        private TextView levelContent;
        private RelativeLayout relaLayout;
    }
}
