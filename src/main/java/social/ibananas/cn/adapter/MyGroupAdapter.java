/*
 * Backs a list of the user's groups, one row per group with its image, name and a quit button. The
 * constructor builds the listeners once and every row shares them. Each row tags its views with
 * the data they act on: the image gets the Group and the quit button gets its position, so the
 * shared listeners can find their item. Quitting sends a request through the hosting
 * FrameActivity. On success it broadcasts two events, drops the group and refreshes the list.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.event.MainEvent;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.widget.ToastView;

public class MyGroupAdapter extends BaseAdapter {
    private Context context;
    private List<Group> groups;
    /**
     * Read only when a row view is first inflated: true wires the quit button and false hides it.
     */
    private boolean isEnabled = true;
    private View.OnClickListener CutClick;
    private View.OnClickListener GroupClick;

    public MyGroupAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        // Shared quit handler. The position comes from the tag that getView writes on every bind,
        // and the bounds check ignores a position past the end of the current list, e.g. tag 3
        // when 3 groups are left.
        CutClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (MyGroupAdapter.this.groups.size() > 0 && position < MyGroupAdapter.this.groups.size()) {
                    quitGroupData(position, v);
                }
            }
        };
        // Opens the group's post screen only for groups whose type id is 1; taps on other types do
        // nothing. The context is cast to FrameActivity, so the adapter must be hosted by one.
        GroupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("groupId", ((Group) v.getTag()).getId());
                bundle.putString("groupName", ((Group) v.getTag()).getGroupName());
                if (((Group) v.getTag()).getGroupTypeId() == 1) {
                    ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                }
            }
        };

    }

    /**
     * Call this before rows are inflated, because the flag is only checked when a new row view is
     * created; rows already built keep their button.
     */
    public void setCutGroupTextViewEnabled() {
        this.isEnabled = false;
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Group group = groups.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mygroup_layout, null);
            viewHolder.GroupImageView = (ImageView) convertView.findViewById(R.id.GroupImageView);
            viewHolder.GroupImageView.setOnClickListener(GroupClick);
            viewHolder.GroupTextView = (TextView) convertView.findViewById(R.id.GroupTextView);
            viewHolder.CutGroupTextView = (TextView) convertView.findViewById(R.id.CutGroupTextView);
            if (isEnabled) {
                viewHolder.CutGroupTextView.setOnClickListener(CutClick);
            } else {
                viewHolder.CutGroupTextView.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.GroupTextView.setText(group.getGroupName());
        // Both tags are rewritten on every bind, so a recycled row points at its current group and
        // position rather than the ones it was first built for.
        viewHolder.CutGroupTextView.setTag(position);
        viewHolder.GroupImageView.setTag(group);
        PicLoadingUtils.initImageLoader(group.getGroupImg(), viewHolder.GroupImageView);
        return convertView;
    }

    /**
     * Shows a progress dialog and disables the pressed button while the request runs, so repeated
     * taps cannot send a second quit from the same row.
     */
    private void quitGroupData(final int position, final View v) {
        ((FrameActivity) context).showProgressDialog();
        v.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("UserId", "" + BaseApplication.userid);
        map.put("GroupId", "" + groups.get(position).getId());
        String url = "https://interface.app.example/api/user/quitgroup.json";
        ((FrameActivity) context).postData(url, "取消关注出错", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                v.setEnabled(true);
                ((FrameActivity) context).dismissProgressDialog();
                ToastView.showToast("取消关注成功!", context);
                EventBus.getDefault().post(new MainEvent(2, null));
                // The count is taken before the removal below, so it equals the number of groups
                // left: with 3 groups it sends 2.
                EventBus.getDefault().post(new MePostEvent(4, null, groups.size() - 1));
                // Removes by the position captured when the request started, then refreshes so the
                // rows are rebound with their new positions.
                groups.remove(position);
                notifyDataSetChanged();
            }

            // The failure and end callbacks both dismiss the dialog and re-enable the button, so
            // the row is usable again after an error.
            @Override
            public void failResponse(JSONObject response) {
                ((FrameActivity) context).dismissProgressDialog();
                v.setEnabled(true);
            }

            @Override
            public void endResponse() {
                ((FrameActivity) context).dismissProgressDialog();
                v.setEnabled(true);
            }
        });
    }

    public class ViewHolder {
        private ImageView GroupImageView;
        private TextView GroupTextView;
        private TextView CutGroupTextView;
    }

}
