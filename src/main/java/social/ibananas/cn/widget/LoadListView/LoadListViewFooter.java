/*
 * Builds in code the footer shared by the list views: a centred row holding a small spinner and a
 * hint text. setState records the code in mState, shows the spinner only for loading and
 * searching, and picks the hint text. Owners read getState to decide whether a load may start.
 * hide and show change only the inner row, so the footer stays attached with zero height.
 */
package social.ibananas.cn.widget.LoadListView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 加载更多的底部视图，LoadListView 和 grid.StaggeredGridView 共用。
 * 状态: 0 查看更多, 2 加载中, 3 没有更多, 4 暂无评论, 5 无搜索结果, 6 搜索失败, 7 搜索中。
 */
public class LoadListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_LOADING = 2;
    public final static int STATE_OVER = 3;
    public final static int STATE_EMPTY = 4;
    public final static int STATE_NO_RESULT = 5;
    public final static int STATE_SEARCH_ERROR = 6;
    public final static int STATE_SEARCHING = 7;

    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private int mState = STATE_NORMAL;

    public LoadListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 15dp of padding above and below the content, converted to pixels for this display.
        int padding = DensityUtils.dp2px(15, context);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(HORIZONTAL);
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner is a 20dp square with 8dp of space before the hint text.
        LayoutParams barParams = new LayoutParams(DensityUtils.dp2px(20, context), DensityUtils.dp2px(20, context));
        barParams.rightMargin = DensityUtils.dp2px(8, context);
        mContentView.addView(mProgressBar, barParams);

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(Color.parseColor("#999999"));
        mContentView.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets the hint text and spinner visibility from the start, instead of showing an empty
        // row.
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        mState = state;
        // Only STATE_LOADING and STATE_SEARCHING show the spinner. Every other code removes it
        // from layout.
        mProgressBar.setVisibility(state == STATE_LOADING || state == STATE_SEARCHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_LOADING:
                mHintView.setText("正在加载...");
                break;
            case STATE_OVER:
                mHintView.setText("没有更多了");
                break;
            case STATE_EMPTY:
                mHintView.setText("还没有评论，快来抢沙发吧");
                break;
            case STATE_NO_RESULT:
                mHintView.setText("没有搜索到相关内容");
                break;
            case STATE_SEARCH_ERROR:
                mHintView.setText("网络不给力，搜索失败");
                break;
            case STATE_SEARCHING:
                mHintView.setText("正在搜索...");
                break;
            // Covers STATE_NORMAL and any unlisted code, such as 1.
            default:
                mHintView.setText("点击加载更多");
                break;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * 隐藏内容，底部高度变为 0
     */
    public void hide() {
        // The footer itself stays in the list and in totalItemCount. Only its content collapses,
        // so show() restores it with no re-adding.
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        mContentView.setVisibility(View.VISIBLE);
    }
}
