/*
 * Lists groups with a join button that reflects isJoin. Tapping a row either opens the group's
 * posts or, in select mode, sends the chosen group out through EventBus and closes the screen.
 * Joining requires login. A successful join starts a fetch of the user's own group list, whose
 * size is broadcast as a MePostEvent with code 4. It also marks the group as joined and redraws
 * the list. Each row's Group is held as the tag of its add button and read back by both listeners.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.event.PostCreateEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;

public class HotGroupAdapter extends BaseAdapter {
    private Context context;
    private List<Group> groups;
    //(加入小组)的点击事件
    private View.OnClickListener AddGroupOnClick;
    //(点击小组)的点击事件
    private View.OnClickListener GroupClick;
    //标记返回小组id
    private int select_return = 0;

    /**
     * The list is stored as given with no null check, so callers must pass a non-null list.
     */
    public HotGroupAdapter(final Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;

        this.AddGroupOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any islogin value other than 1 sends the user to the login screen instead of
                // joining.
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    Group group = (Group) v.getTag();
                    // Only isJoin 0 sends a request, so once a join succeeds and isJoin becomes 1,
                    // further taps show a toast instead.
                    if (group.getIsJoin() == 0) {
                        postData(group);
                    } else {
                        ((FrameActivity) context).showToast("您已经加入过该小组了哦!");
                    }
                }
            }
        };
        this.GroupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("groupId", ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getId());
                bundle.putString("groupName", ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getGroupName());

                // select_return picks the mode. With 0, groups with groupTypeId 1 open the post
                // page. With 1, a PostCreateEvent with the group's id and name is posted and the
                // hosting activity finishes. Other values do nothing beyond building the bundle.
                switch (select_return) {
                    case 0:
                        if (((Group) v.findViewById(R.id.groupAddBtn).getTag()).getGroupTypeId() == 1) {
                            ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                        }
                        break;
                    case 1:
                        EventBus.getDefault().post(new PostCreateEvent(
                                ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getId(),
                                ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getGroupName()));
                        ((FrameActivity) context).finish();
                        break;
                }
            }
        };
    }

    /**
     * 标记返回小组id
     *
     * @param select_return
     */
    public void setSelect_return(int select_return) {
        // Setting 1 switches row taps to the event-and-finish path; 0, the default, keeps normal
        // navigation.
        this.select_return = select_return;
    }

    /**
     * 添加全部
     *
     * @param groups
     */
    public void addGroup(List<Group> groups) {
        // Appends in place to the current list, which is the caller's list unless setGroups
        // replaced it.
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Group group = groups.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_layout, parent, false);
            //小组图片
            viewHolder.groupImageView = (RoundedImageView) convertView.findViewById(R.id.groupImageView);
            //小组名
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            //小组简介
            viewHolder.groupBrief = (TextView) convertView.findViewById(R.id.groupBrief);
            //小组的添加按钮
            viewHolder.groupAddBtn = (TextView) convertView.findViewById(R.id.groupAddBtn);
            viewHolder.groupAddBtn.setOnClickListener(AddGroupOnClick);
            //小组的人数
            viewHolder.groupNum = (TextView) convertView.findViewById(R.id.groupNum);
            // The count view is hidden at inflation and never made visible in this adapter, so the
            // user count set below stays hidden.
            viewHolder.groupNum.setVisibility(View.GONE);

            convertView.setOnClickListener(GroupClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set background, text and colour, so a recycled row never keeps the
        // previous group's join style.
        if (group.getIsJoin() == 0) {
            viewHolder.groupAddBtn.setBackgroundResource(R.drawable.group_add_layout);
            viewHolder.groupAddBtn.setText("加入");
            viewHolder.groupAddBtn.setTextColor(context.getResources().getColor(R.color.group_navigation));
        } else {
            // A colour of 0 is fully transparent, which removes the button background for joined
            // groups.
            viewHolder.groupAddBtn.setBackgroundColor(0);
            viewHolder.groupAddBtn.setText("已加入");
            viewHolder.groupAddBtn.setTextColor(context.getResources().getColor(R.color.me_brief_color));
        }

        //赋值
        viewHolder.groupAddBtn.setTag(group);
        viewHolder.groupName.setText(group.getGroupName());
        viewHolder.groupBrief.setText(group.getGroupDescription());
        viewHolder.groupNum.setText("" + group.getGroupUserCount());
        //设置小组图片
        PicLoadingUtils.initImageLoader(group.getGroupImg(), viewHolder.groupImageView);

        return convertView;
    }

    /**
     * Both parameters are sent as strings; the user id comes from the application-wide
     * BaseApplication.userid.
     */
    private void postData(final Group group) {
        String url = "https://interface.api.example/api/user/joingroup.json";
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + BaseApplication.userid);
        map.put("GroupId", "" + group.getId());

        ((FrameActivity) context).postData(url, "加入小组失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                //添加我的小组
                postMyGroupCount();

                //修改小组的状态
                group.setIsJoin(1);
                // Redraws so the row's button switches to the joined style at once; the group
                // count fetch started above runs separately.
                notifyDataSetChanged();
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
     * 把用户现在的小组数 (他自己的小组列表的长度, 不是本列表的) 用 MePostEvent 4 发出
     */
    private void postMyGroupCount() {
        // The count broadcast is the size of the user's own group list from the server, not the
        // size of this adapter's list.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", BaseApplication.userid);
        String url = PathParameterUtils.parameter(context, "https://interface.api.example/api/user/getmygrouplist.json", map, true);
        ((FrameActivity) context).getTwoData(url, "groupList", "group", new Y_NetWorkResponse<Group>() {
            @Override
            public void successResponse(List<Group> datas, String result) {
                // The event carries code 4, null and the list size; an empty list sends 0.
                EventBus.getDefault().post(new MePostEvent(4, null, datas.size()));
            }

            @Override
            public void failResponse(JSONObject result) {
            }

            @Override
            public void endResponse() {
            }
        }, Group.class);
    }

    private class ViewHolder {
        private RoundedImageView groupImageView;
        private TextView groupName;
        private TextView groupBrief;
        private TextView groupAddBtn;
        private TextView groupNum;
    }
}
