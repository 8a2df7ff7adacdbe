/*
 * Shows a list of system notifications, building one row view per item and reusing rows through a
 * holder kept in the view tag. getView stores each row's position as the tag of its title view.
 * One click listener shared by all rows reads that tag back to find the notification and open its
 * web URL. addData appends to the list and setData replaces it, and both then ask the list to
 * redraw.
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

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.NotifyOfSystem;
import social.ibananas.cn.framework.FrameActivity;

public class SystemNotificationAdapter extends BaseAdapter {

    private Context context;
    private List<NotifyOfSystem> notifyOfSystems;
    private View.OnClickListener ReadSystemNotificationClick;

    public SystemNotificationAdapter(Context context, List<NotifyOfSystem> notifyOfSystems) {
        this.context = context;
        this.notifyOfSystems = notifyOfSystems;
        // A single listener instance serves every row, so it cannot capture a position and depends
        // on the tag set in getView; the context must be a FrameActivity or the cast in the click
        // handler fails.
        ReadSystemNotificationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is rewritten on every bind, so a recycled row reports the item it
                // currently shows rather than the one it was first created for.
                int position = (int) v.findViewById(R.id.sysTitle).getTag();
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", SystemNotificationAdapter.this.notifyOfSystems.get(position).getWebUrl());
                // A null or empty URL makes the click do nothing, even though the bundle has
                // already been built.
                if (!TextUtils.isEmpty(SystemNotificationAdapter.this.notifyOfSystems.get(position).getWebUrl())) {
                    ((FrameActivity) context).startAct(WebUrlActivity.class, bundle);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return notifyOfSystems.size();
    }

    @Override
    public NotifyOfSystem getItem(int position) {
        return notifyOfSystems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or replaced.
        return position;
    }

    public void addData(List<NotifyOfSystem> data) {
        // Appends to the list object held now, so that list must be mutable.
        this.notifyOfSystems.addAll(data);
        this.notifyDataSetChanged();
    }

    public void setData(List<NotifyOfSystem> data) {
        // Swaps the reference, so a later addData appends to this new list.
        this.notifyOfSystems = data;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_systemnotification_layout, parent, false);
            viewHolder.sysTime = (TextView) convertView.findViewById(R.id.sysTime);
            viewHolder.sysTitle = (TextView) convertView.findViewById(R.id.sysTitle);
            viewHolder.sysContent = (TextView) convertView.findViewById(R.id.sysContent);
            // The listener is attached only when the row is inflated; a recycled row keeps it.
            convertView.setOnClickListener(ReadSystemNotificationClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.sysTime.setText(notifyOfSystems.get(position).getAddTime());
        viewHolder.sysTitle.setText(notifyOfSystems.get(position).getTitle());
        viewHolder.sysContent.setText(notifyOfSystems.get(position).getContent());
        // For example, a row first bound at position 3 and later reused for position 10 has its
        // title tag changed from 3 to 10.
        viewHolder.sysTitle.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        private TextView sysTime, sysTitle, sysContent;

    }

}
