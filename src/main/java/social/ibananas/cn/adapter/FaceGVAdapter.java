/*
 * Grid adapter for emoji. Each cell is built in code once and reused, and shows an image from
 * assets/face/ decoded every time the cell is bound. The file name is kept in a hidden TextView in
 * the same cell so a click handler can read which face was tapped.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 表情网格适配器。每格是一个 LinearLayout：第 0 个子view显示 assets/face/ 下的图片，
 * 第 1 个子view是隐藏的 TextView，保存图片文件名(点击时读取)。
 */
public class FaceGVAdapter extends BaseAdapter {

    /**
     * File names relative to assets/face/; position n in the grid is the nth name.
     */
    private List<String> list;
    private Context mContext;

    public FaceGVAdapter(List<String> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is built only when there is nothing to reuse; the holder stored in its tag
        // avoids looking up the children again.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // dp2px converts 6dp of padding and a 30dp image size to pixels for the current screen
            // density.
            int padding = DensityUtils.dp2px(6, mContext);
            layout.setPadding(padding, padding, padding, padding);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.iv = new ImageView(mContext);
            int size = DensityUtils.dp2px(30, mContext);
            layout.addView(holder.iv, new LinearLayout.LayoutParams(size, size));
            holder.tv = new TextView(mContext);
            // GONE keeps the name in the cell without taking up space.
            holder.tv.setVisibility(View.GONE);
            layout.addView(holder.tv);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = list.get(position);
        // The name is set before the image loads, so the cell still carries the right name even if
        // decoding fails.
        holder.tv.setText(name);
        InputStream in = null;
        try {
            in = mContext.getAssets().open("face/" + name);
            holder.iv.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the image on failure stops a reused cell from showing the previous face.
            holder.iv.setImageBitmap(null);
        } finally {
            // The stream is closed on both the success and the failure path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
