package social.ibananas.cn.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;

/**
 * Etsy StaggeredGridView 加上与 LoadListView 相同的底部视图。
 * 列数等属性在布局中用 app:column_count 等设置。
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    private LoadListViewFooter mFooterView;

    public StaggeredGridView(Context context) {
        super(context);
        initFooter(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        mFooterView = new LoadListViewFooter(context);
        mFooterView.hide();
        // 底部必须在 setAdapter 之前加入
        addFooterView(mFooterView, null, false);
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
}
