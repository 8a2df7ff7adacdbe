/*
 * Adds a load-more footer to a ListView. A load starts when the user scrolls the footer into view
 * or clicks it while loading is enabled and the footer is in its normal state. mPullLoading blocks
 * further loads until the caller reports the result with stopLoadMore or loadMoreOver. The view
 * registers itself as the real scroll listener, and any listener set from outside is stored and
 * called after this class's own handling. Callers enable loading with setPullLoadEnable(true),
 * then answer each onLoadMore with one of the two result calls.
 */
package social.ibananas.cn.widget.LoadListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 带"加载更多"底部的 ListView：滑到底部或点击底部时回调 IXListViewListener.onLoadMore()。
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private IXListViewTouchEvent mTouchEvent;
    private LoadListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private int mScrollState = SCROLL_STATE_IDLE;

    public LoadListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // setOnScrollListener is overridden to store an outside listener, so the super call is the
        // only way to make this view receive scroll events.
        super.setOnScrollListener(this);
        mFooterView = new LoadListViewFooter(context);
        // The footer stays hidden until setPullLoadEnable(true) or setFooterViewState shows it.
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the over, empty or search-state footers do nothing, because only
                // STATE_NORMAL starts a load.
                if (mEnablePullLoad && !mPullLoading && mFooterView.getState() == LoadListViewFooter.STATE_NORMAL) {
                    startLoadMore();
                }
            }
        });
        // 底部不作为列表项，点击不会触发 OnItemClickListener
        addFooterView(mFooterView, null, false);
    }

    /**
     * 是否启用加载更多；关闭时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clearing the flag here lets a new setup start loads again, even if an earlier load never
        // got stopLoadMore or loadMoreOver.
        mPullLoading = false;
        if (enable) {
            mFooterView.setState(LoadListViewFooter.STATE_NORMAL);
            mFooterView.show();
        } else {
            mFooterView.hide();
        }
    }

    /**
     * 一页数据已返回
     */
    public void stopLoadMore() {
        // Only acts while a load is running, so after loadMoreOver the footer stays on STATE_OVER.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(LoadListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * 加载失败或已到最后一页
     */
    public void loadMoreOver() {
        mPullLoading = false;
        mFooterView.setState(LoadListViewFooter.STATE_OVER);
    }

    /**
     * 显示底部并设为给定状态(4 暂无评论, 5 无搜索结果, 6 搜索失败, 7 搜索中)
     */
    public void setFooterViewState(int state) {
        // View.GONE works as a hide request. It cannot collide with footer states, which use 0..7.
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

    /**
     * 个人主页/我的帖子列表使用的底部背景
     */
    public void setFooterIsMeFragment() {
        mFooterView.setBackgroundColor(Color.parseColor("#F0F0F0"));
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setIxListViewTouchEvent(IXListViewTouchEvent touchEvent) {
        mTouchEvent = touchEvent;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchEvent != null) {
            // Sees every event before the list handles it, including events a child goes on to
            // consume. The callback cannot cancel the event.
            mTouchEvent.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startLoadMore() {
        // The flag and state are set before the callback. If onLoadMore calls stopLoadMore or
        // loadMoreOver synchronously, its result is then not overwritten.
        mPullLoading = true;
        mFooterView.setState(LoadListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Remembered so onScroll can tell a user scroll from the onScroll calls that layout passes
        // make while idle.
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滑动到底部(底部视图可见)时自动加载下一页
        if (mScrollState != SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && mFooterView.getState() == LoadListViewFooter.STATE_NORMAL
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the footer. With 20 rows plus the footer, 21, showing 15 to
            // 20 gives 15 + 6 >= 21, so a load starts.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 加载更多回调
     */
    public interface IXListViewListener {
        /**
         * Called on the UI thread once per load. Until stopLoadMore or loadMoreOver is called, no
         * further load starts.
         */
        void onLoadMore();
    }

    /**
     * 列表触摸事件回调(用于滑动时隐藏/显示标题栏)
     */
    public interface IXListViewTouchEvent {
        void onTouchEvent(MotionEvent motionEvent);
    }
}
