/*
 * Feeds a list of groups split into a joined section (grouptypes 0) and a recommended section
 * (grouptypes 1), with a section title shown on each row whose types is 1. Tapping a row opens the
 * group's post page. Tapping the add button sends a join request; on success the adapter empties
 * two local cache entries and moves the group from the recommended section into the joined section
 * in place. Each row's Group is stored as the tag of its add button, and both click listeners read
 * it back from there. setMyGroupClearKey and setGroupClearKey must run before any join succeeds,
 * because the success callback writes to both caches.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.string.DensityUtils;

/**
 * @Description (首页{我的小组}的组数据适配器)
 */
public class HomeGroupAdapter extends BaseAdapter {
    private Context context;
    private List<Group> groups;
    private RelativeLayout.LayoutParams lp;
    //小组图片的大小
    private int groupImageSize;
    //(加入小组)的点击事件
    private View.OnClickListener AddGroupOnClick;
    //(点击小组)的点击事件
    private View.OnClickListener GroupClick;
    //空缓存
    private LocalCache groupCache;
    //我的小组的空缓存
    private LocalCache myGroupCache;

    /**
     * A null list is replaced by an empty one so getCount and the join callback can use groups
     * without checks; a non-null list is kept by reference, so the reordering done after a join
     * also changes the caller's list.
     */
    public HomeGroupAdapter(final Context context, List<Group> groups) {
        this.context = context;
        if (groups != null) {
            this.groups = groups;
        } else {
            this.groups = new ArrayList<>();
        }
        this.groupImageSize = DensityUtils.dp2px(50, context);
        this.AddGroupOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag is rebound in getView on every bind, so a recycled row joins
                // the group it shows now.
                postData((Group) v.getTag());
            }
        };

        this.GroupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This listener sits on the whole row, so it finds the add button inside the row
                // to reach the Group; only groups whose groupTypeId is 1 open the post page, and
                // other taps do nothing.
                bundle.putInt("groupId", ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getId());
                bundle.putString("groupName", ((Group) v.findViewById(R.id.groupAddBtn).getTag()).getGroupName());
                if (((Group) v.findViewById(R.id.groupAddBtn).getTag()).getGroupTypeId() == 1) {
                    ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                }
            }
        };

    }

    /**
     * post数据
     *
     * @param group
     */
    private void postData(final Group group) {
        String url = "https://interface.api.example/api/user/joingroup.json";
        // Parameters are sent as strings, so the numeric user and group ids are appended to an
        // empty string.
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + BaseApplication.userid);
        map.put("GroupId", "" + group.getId());

        ((FrameActivity) context).postData(url, "加入小组失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                //清空我的小组缓存
                myGroupCache.setResult("");
                // Stores an empty result under the key set by setMyGroupClearKey, replacing
                // whatever was saved for that key.
                MeCacheBusiness.getInstance(context).createOrUpdate(myGroupCache);
                //清空小组的缓存
                groupCache.setResult("");
                MeCacheBusiness.getInstance(context).createOrUpdate(groupCache);

                // One pass finds the index of the joined group and also whether some row already
                // heads the joined section, meaning types 1 with grouptypes 0.
                int position = 0;
                boolean isMeGroupHead = false;
                for (int i = 0; i < groups.size(); i++) {
                    if (group.getId() == groups.get(i).getId()) {
                        position = i;
                    }

                    if (groups.get(i).getTypes() == 1 && groups.get(i).getGrouptypes() == 0) {
                        isMeGroupHead = true;
                    }
                }

                //移除当前的位置
                groups.remove(position);
                //改变值的类型
                group.setGrouptypes(0);
                //判断推荐小组的头
                if (group.getTypes() == 1) {
                    // The joined group was carrying the recommended section's title, so the title
                    // flag passes to the first remaining row with grouptypes 1; if none remains,
                    // no recommended title is shown.
                    group.setTypes(0);

                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).getGrouptypes() == 1) {
                            groups.get(i).setTypes(1);
                            break;
                        }
                    }
                }
                //判断我加入的小组位置
                if (isMeGroupHead) {
                    // The group goes in at index 1, after the joined title row when that row is
                    // first. For example, with [A joined+title, B recommended+title, C
                    // recommended], joining B removes B, moves the title to C, and inserts B at 1,
                    // giving [A, B, C].
                    groups.add(1, group);
                } else {
                    // With no joined section yet, the group becomes its first row and carries its
                    // title.
                    group.setTypes(1);
                    groups.add(0, group);
                }

                // Redraws so the moved row picks up the joined layout and the section titles
                // follow their new rows.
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
     * 设置我的小组
     *
     * @param groups
     */
    public void setGroups(List<Group> groups) {
        // Unlike the constructor, this stores the list as given, so it must not be null or
        // getCount will throw.
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    /**
     * 添加全部
     *
     * @param groups
     */
    public void addGroup(List<Group> groups) {
        // Appends in place to the current list, which is the caller's own list unless the
        // constructor was given null.
        this.groups.addAll(groups);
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
        // The position serves as the id, so ids change when a join reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Group group = groups.get(position);

        // Listeners are attached only when a row is inflated; recycled rows keep them and act on
        // whichever Group the tag set below holds.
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
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setOnClickListener(GroupClick);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is swapped only when the row is in the other state, because a recycled row
        // keeps the button and count settings of its previous group; a grouptypes other than 0 or
        // 1 leaves the row as it was.
        switch (group.getGrouptypes()) {
            case 0:
                viewHolder.textView.setText("加入的小组");
                if (viewHolder.groupAddBtn.getVisibility() == View.VISIBLE) {
                    viewHolder.groupAddBtn.setVisibility(View.GONE);
                    viewHolder.groupNum.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                viewHolder.textView.setText("小组推荐");
                if (viewHolder.groupNum.getVisibility() == View.VISIBLE) {
                    viewHolder.groupNum.setVisibility(View.GONE);
                    viewHolder.groupAddBtn.setVisibility(View.VISIBLE);
                }
                break;
        }

        // The title text set above is shown only on rows flagged with types 1, so other rows in a
        // section hide it.
        if (group.getTypes() == 1) {
            viewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textView.setVisibility(View.GONE);
        }

        //赋值
        viewHolder.groupAddBtn.setTag(group);
        viewHolder.groupName.setText(group.getGroupName());

        //判断小组是否存在小组描述
        if (!TextUtils.isEmpty(group.getGroupDescription())) {
            viewHolder.groupBrief.setVisibility(View.VISIBLE);
            viewHolder.groupBrief.setText(group.getGroupDescription());

            // Fresh LayoutParams are built on each bind. With a description, the name sits right
            // of relaLayout1 at its default position; without one, it is also centred vertically.
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.relaLayout1);
            viewHolder.groupName.setLayoutParams(lp);
        } else {
            viewHolder.groupBrief.setVisibility(View.GONE);

            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.relaLayout1);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            viewHolder.groupName.setLayoutParams(lp);
        }

        // The number shown is the group's topic count.
        viewHolder.groupNum.setText("" + group.getGroupTopicCount());

        //设置小组图片
        PicLoadingUtils.initImageLoader(group.getGroupSmallImg(), viewHolder.groupImageView);

        return convertView;
    }

    /**
     * 设置我的小组空数据
     */
    public void setMyGroupClearKey(String API, Map<String, Object> map) {
        // The key is the MD5 of the API string followed by the map's toString, so it matches only
        // an entry built from the same string and the same parameter text.
        this.myGroupCache = new LocalCache();
        myGroupCache.setKey(BananaMD5Utils.md5(API + map.toString()));
    }

    /**
     * 设置小组空数据
     */
    public void setGroupClearKey(String API, Map<String, Object> map) {
        this.groupCache = new LocalCache();
        groupCache.setKey(BananaMD5Utils.md5(API + map.toString()));
    }

    private class ViewHolder {
        private RoundedImageView groupImageView;
        private TextView groupName;
        private TextView groupBrief;
        private TextView groupAddBtn;
        private TextView groupNum;
        private TextView textView;
    }
}
