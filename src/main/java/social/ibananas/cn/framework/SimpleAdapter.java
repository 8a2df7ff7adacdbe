/*
 * Base list adapter that holds a context and a list of items, and answers count, item and id from
 * that list; subclasses supply the row views and click handling. Every data change goes through
 * refresh, which first runs the optional updateData callback and then notifies the list view.
 */
package social.ibananas.cn.framework;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class SimpleAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context context;
    protected List<T> data;
    private updateData updateData;

    /** 数据变化后重新应用选中状态等 */
    public interface updateData {
        void updateData();
    }

    public SimpleAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        // initData runs inside the super constructor, so a subclass override sees its own fields
        // still at their default values.
        initData();
    }

    public void initData() {
    }

    public void setUpdateData(updateData updateData) {
        this.updateData = updateData;
    }

    public void setData(List<T> data) {
        this.data = data;
        refresh();
    }

    public void addData(List<T> data) {
        this.data.addAll(data);
        refresh();
    }

    public void addItem(List<T> data) {
        addData(data);
    }

    private void refresh() {
        if (updateData != null) {
            updateData.updateData();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
