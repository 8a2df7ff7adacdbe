/*
 * Shows a list of fans with avatar, name, description, an intimacy number and a follow toggle
 * button. The button's label, colour and background come from the fan's isAtten value. A click on
 * the button sends either a follow or an unfollow POST through the hosting FrameActivity, chosen
 * by the label text. A successful reply updates the Fans object and the clicked TextView in place.
 * setIsFriend hides the button, but only for rows inflated after it is called.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.entity.Fans;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.SimpleAdapter;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.widget.CircleImageView;

public class FansAdapter extends SimpleAdapter<Fans> {

    /**
     * Set to true only by setIsFriend and never reset. It is read only when a row view is
     * inflated.
     */
    private boolean isFriend;

    public FansAdapter(Context context, List<Fans> data) {
        super(context, data);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written on the button in getView.
        final int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.attention_fans:
                // The current label decides the request: "关注" (follow) sends a follow request, and
                // any other text sends an unfollow request.
                if (((TextView) v).getText().toString().equals("关注")) {
                    postAttentionData((TextView) v, data.get(position));
                } else {
                    postCancelAttentionData((TextView) v, data.get(position));
                }
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fans fans = data.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fans_item, parent, false);
            viewHolder.fans_head_portrait = (CircleImageView) convertView.findViewById(R.id.fans_head_portrait);
            viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
            viewHolder.fans_signature = (TextView) convertView.findViewById(R.id.fans_signature);
            viewHolder.attention_fans = (TextView) convertView.findViewById(R.id.attention_fans);
            viewHolder.attention_fans.setOnClickListener(this);
            // Visibility is fixed at inflation, so a recycled row keeps whatever isFriend was when
            // the row was created.
            viewHolder.attention_fans.setVisibility(isFriend ? View.INVISIBLE : View.VISIBLE);
            viewHolder.intimacyText = (TextView) convertView.findViewById(R.id.intimacyText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fans_name.setText(fans.getNickName());
        viewHolder.fans_signature.setText(fans.getDescription());
        // isAtten 0 means not followed: the follow label, group_navigation colour and add
        // background. Any other value shows the unfollow label in white with the cancel
        // background.
        viewHolder.attention_fans.setTextColor(fans.getIsAtten() == 0 ? context.getResources().getColor(R.color.group_navigation) : context.getResources().getColor(R.color.white));
        viewHolder.attention_fans.setText(fans.getIsAtten() == 0 ? "关注" : "取消关注");
        viewHolder.attention_fans.setBackgroundResource(fans.getIsAtten() == 0 ? R.drawable.group_add_layout : R.drawable.group_cancel_layout);
        // Appending "" makes setText receive a CharSequence, whatever type getIntimacy returns.
        viewHolder.intimacyText.setText(fans.getIntimacy() + "");
        if (!TextUtils.isEmpty(fans.getHeadUrl()))
            PicLoadingUtils.initImageLoader(fans.getHeadUrl(), viewHolder.fans_head_portrait);
        else {
            viewHolder.fans_head_portrait.setImageResource(R.mipmap.default_head);
        }
        // Written on every bind so a recycled button reports its current position.
        viewHolder.attention_fans.setTag(position);
        return convertView;
    }


    private class ViewHolder {
        private CircleImageView fans_head_portrait;
        private TextView fans_name;
        private TextView fans_signature;
        private TextView attention_fans;
        private TextView intimacyText;
    }

    /**
     * 发送关注的Post请求
     */
    private void postAttentionData(final TextView textView, final Fans fans) {
        String url = "https://api.example/api/user/addattention.json";
        Map<String, String> params = new HashMap<String, String>();
        // UserId carries the fan's id and FriendId carries the logged-in user's global id as text.
        params.put("UserId", fans.getUserId());
        params.put("FriendId", BaseApplication.userid + "");
        ((FrameActivity) context).postData(url, "关注失败", params, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                ((FrameActivity) context).showToast("关注" + fans.getNickName() + "成功");
                // On success both the model and the clicked label are updated directly without
                // notifyDataSetChanged, so later binds of this row also draw the unfollow state.
                fans.setIsAtten(1);
                textView.setText("取消关注");
                textView.setBackgroundResource(R.drawable.group_cancel_layout);
            }

            // The failure and end callbacks do nothing, so the label stays unchanged when a
            // request fails; the failure text is only passed as an argument to postData.
            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    /**
     * 发送取消关注的Post请求
     */
    private void postCancelAttentionData(final TextView textView, final Fans fans) {
        String url = "https://api.example/api/user/cancelattention.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", fans.getUserId());
        params.put("FriendId", BaseApplication.userid + "");
        ((FrameActivity) context).postData(url, "取消关注出错", params, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                ((FrameActivity) context).showToast("取消关注 " + fans.getNickName() + " 成功!");
                // Resets isAtten to 0 and restores the label, background and group_navigation
                // colour that getView draws for an unfollowed fan.
                fans.setIsAtten(0);
                textView.setText("关注");
                textView.setBackgroundResource(R.drawable.group_add_layout);
                textView.setTextColor(context.getResources().getColor(R.color.group_navigation));
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    /**
     * One-way switch with no way back to false. Call it before the list is shown so that inflated
     * rows hide the button.
     */
    public void setIsFriend() {
        this.isFriend = true;
    }
}
