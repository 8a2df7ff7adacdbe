/*
 * Lays out groups as grid tiles whose look depends on grouptypes. Type 0 is a joined group showing
 * its post count and an update dot, 1 shows a join button, 2 is a "view more" tile, and any other
 * value hides the join button but keeps its space. Clicks come back to onClick, which reads the
 * position from the join button's tag. Tapping a tile opens the group's posts or the hot group
 * list; tapping join sends a join request or opens login. A successful join sets the group to type
 * 0 and redraws the tile as joined.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.HotGroupActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.SimpleAdapter;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;

public class GridGroupAdapter extends SimpleAdapter<Group> {

    public GridGroupAdapter(Context context, List<Group> data) {
        super(context, data);
    }

    @Override
    public void onClick(View v) {
        int position;

        switch (v.getId()) {
            case R.id.relaLayout:
                // The tile click reads the position from its joinGroup child's tag, because that
                // is the only view tagged in getView.
                position = (int) v.findViewById(R.id.joinGroup).getTag();
                // For any tile except the more tile, the update flag is cleared and the grid
                // refreshed before navigating, so the update dot disappears even when no screen
                // opens.
                if (data.get(position).getGrouptypes() != 2) {
                    data.get(position).setIsUpdate(false);
                    notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    bundle.putInt("groupId", data.get(position).getId());
                    bundle.putString("groupName", data.get(position).getGroupName());
                    // Only groupTypeId 1 opens GroupPostActivity; any other id just clears the
                    // dot.
                    if (data.get(position).getGroupTypeId() == 1) {
                        ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                    }
                } else {
                    ((FrameActivity) context).startAct(HotGroupActivity.class);
                }

                break;
            case R.id.joinGroup:
                // islogin must equal 1 to join. Otherwise the login screen opens and no request is
                // sent.
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    position = (int) v.getTag();
                    postData(data.get(position));
                }
                break;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_layout, parent, false);
            viewHolder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
            viewHolder.relaLayout.setOnClickListener(this);
            viewHolder.groupImageView = (ImageView) convertView.findViewById(R.id.groupImageView);
            viewHolder.groupPostCount = (TextView) convertView.findViewById(R.id.groupPostCount);
            viewHolder.groupTextView = (TextView) convertView.findViewById(R.id.groupTextView);
            viewHolder.joinGroup = (TextView) convertView.findViewById(R.id.joinGroup);
            viewHolder.joinGroup.setOnClickListener(this);
            viewHolder.msgRemind = convertView.findViewById(R.id.msgRemind);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (data.get(position).getGrouptypes() == 0) {
            viewHolder.joinGroup.setVisibility(View.GONE);
            // The update dot appears only on joined groups whose isUpdate flag is set.
            viewHolder.msgRemind.setVisibility(data.get(position).isUpdate() ? View.VISIBLE : View.GONE);
            viewHolder.groupPostCount.setVisibility(View.VISIBLE);
            viewHolder.groupPostCount.setText(data.get(position).getGroupTopicCount() + "篇帖子");
        } else if (data.get(position).getGrouptypes() == 1) {
            viewHolder.joinGroup.setVisibility(View.VISIBLE);
            viewHolder.msgRemind.setVisibility(View.GONE);
            viewHolder.groupPostCount.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the tile layout.
            viewHolder.joinGroup.setVisibility(View.INVISIBLE);
            viewHolder.msgRemind.setVisibility(View.GONE);
            viewHolder.groupPostCount.setVisibility(View.GONE);
        }

        if (data.get(position).getGrouptypes() != 2) {
            viewHolder.groupTextView.setText(data.get(position).getGroupName());
            PicLoadingUtils.initImageLoader(data.get(position).getGroupSmallImg(), viewHolder.groupImageView);
        } else {
            viewHolder.groupTextView.setText("查看更多");
            PicLoadingUtils.initImageLoader("drawable://" + R.mipmap.group_more, viewHolder.groupImageView);
        }
        // Every bind rewrites the tag, so both click paths see the current position after
        // recycling.
        viewHolder.joinGroup.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout relaLayout;
        private ImageView groupImageView;
        private TextView groupTextView;
        private TextView joinGroup;
        private TextView groupPostCount;
        private View msgRemind;
    }

    /**
     * 发送加入指定小组请求
     */
    private void postData(final Group group) {
        String url = "https://api.example/api/user/joingroup.json";
        Map<String, String> params = new HashMap<String, String>();
        // userid is the global logged-in id and GroupId is the tapped group's id, both sent as
        // text.
        params.put("userid", BaseApplication.userid + "");
        params.put("GroupId", group.getId() + "");
        ((FrameActivity) context).postData(url, "加入小组失败", params, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                // Type 0 marks the group as joined, so the refresh hides the join button and shows
                // the post count. A failed request leaves the tile unchanged because the other
                // callbacks are empty.
                group.setGrouptypes(0);
                GridGroupAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }
}
