package social.ibananas.cn.widget.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import social.ibananas.cn.R;
import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;

/**
 * 可加头部的多列网格：每行放 column_count 个格子（布局中 app:column_count 设置），
 * 底部与 LoadListView 相同。
 */
public class StaggeredGridView extends ListView {

    private final int columns;
    private final LoadListViewFooter mFooterView;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        columns = a.getInt(R.styleable.StaggeredGridView_column_count, 2);
        a.recycle();
        setDivider(null);
        mFooterView = new LoadListViewFooter(context);
        mFooterView.hide();
        // 底部必须在 setAdapter 之前加入
        addFooterView(mFooterView, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new RowAdapter(adapter));
    }

    /**
     * 是否显示"加载更多"底部
     */
    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            mFooterView.setState(LoadListViewFooter.STATE_NORMAL);
            mFooterView.show();
        } else {
            mFooterView.hide();
        }
    }

    /**
     * 底部状态，View.GONE 表示隐藏底部
     */
    public void setFooterViewState(int state) {
        if (state == View.GONE) {
            mFooterView.hide();
        } else {
            mFooterView.setState(state);
            mFooterView.show();
        }
    }

    public void setFooterViewBackgroundColor(int color) {
        mFooterView.setBackgroundColor(color);
    }

    /** 把格子按行排好的适配器 */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter cells;

        RowAdapter(ListAdapter cells) {
            this.cells = cells;
            cells.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return (cells.getCount() + columns - 1) / columns;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView == null ? new LinearLayout(getContext()) : (LinearLayout) convertView;
            for (int i = 0; i < columns; i++) {
                int index = position * columns + i;
                View old = i < row.getChildCount() ? row.getChildAt(i) : null;
                // a filler (a plain View) is not one of the adapter's cells, so it is not handed back to it
                View convert = old == null || old.getClass() == View.class ? null : old;
                View cell = index < cells.getCount() ? cells.getView(index, convert, row) : new View(getContext());
                if (cell != old) {
                    if (old != null) {
                        row.removeViewAt(i);
                    }
                    row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            return row;
        }
    }
}
