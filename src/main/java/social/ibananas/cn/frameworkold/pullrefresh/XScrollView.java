/*
 * A ScrollView whose only child is a vertical LinearLayout holding a pull-down header, the
 * caller's children and a footer that is added on first use. At the top of the content, a downward
 * drag grows the header by the finger travel divided by 1.8. Releasing with the header at full
 * height starts a refresh through OnRefreshListener.onRefresh, and stopRefresh shrinks the header
 * and stores the time through RefreshTime. After the finger lifts, a Handler checks the scroll
 * position every 5 ms until the content is within 50 px of the bottom, and then calls onLoadMore
 * if loading more is enabled. Callers end each cycle with stopRefresh or stopLoadMore; pull
 * refresh starts out disabled.
 */
package social.ibananas.cn.frameworkold.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import social.ibananas.cn.R;

/**
 * @desc 下拉刷新ScrollView
 */
public class XScrollView extends ScrollView {
    /**
     * Length in milliseconds of the animation that brings the header back.
     */
    private final static int SCROLL_DURATION = 400;
    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private final static float OFFSET_RATIO = 1.8f;
    // 滚动返回头部
    private static final int SCROLLBACK_HEADER = 0;
    // 显示时间
    private TextView mHeaderTimeView;
    /**
     * Key handed to RefreshTime; it is still null while the constructor runs, so the first header
     * time text uses the fallback key.
     */
    private String dateKey;
    // 头部
    private XListViewHeader mHeaderView;
    private View mHeaderViewContent;
    // 底部
    private XListViewFooter mFooterView;

    private LinearLayout mScrollLayout;
    /**
     * -1 means no drag position is being tracked; it is set again on the next event and cleared on
     * ACTION_UP.
     */
    private float mLastY = -1;
    private Scroller mScroller;// used for scroll back
    /**
     * Only SCROLLBACK_HEADER is ever assigned; computeScroll moves the header only when it holds
     * that value.
     */
    private int mScrollBack;
    private boolean mEnablePullRefresh = true;
    /**
     * Pull distance needed to trigger a refresh, and the height the header settles at while
     * refreshing.
     */
    private int mHeaderViewHeight;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    private OnRefreshListener onRefreshListener = null;
    private int scrollLastY = 0;
    /**
     * Each message runs scrollStop; the Handler is bound to the looper of the thread that builds
     * the view, and its messages are removed on detach.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollStop();
        }
    };

    public XScrollView(Context context) {
        super(context);
        initView(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        // The Scroller only computes the animated header heights; computeScroll applies them each
        // frame.
        mScroller = new Scroller(context, new DecelerateInterpolator());

        LinearLayout.LayoutParams layoutParamsFW = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 总的滚动布局
        mScrollLayout = new LinearLayout(context);
        // 设置布局参数
        mScrollLayout.setLayoutParams(layoutParamsFW);
        // 设置为上下滚动
        mScrollLayout.setOrientation(LinearLayout.VERTICAL);

        // 头部
        mHeaderView = new XListViewHeader(context);
        mHeaderTimeView = (TextView) mHeaderView
                .findViewById(R.id.xlistview_header_time);
        // 设置上一次刷新时间
        mHeaderTimeView.setText(RefreshTime.beforeUpdateDate(context, dateKey));
        mHeaderViewContent = mHeaderView
                .findViewById(R.id.xlistview_header_content);
        // This can be 0 before the first layout; the global layout listener reads it again once
        // the header is measured.
        mHeaderViewHeight = mHeaderView.getHeaderHeight();
        mHeaderView.setGravity(Gravity.BOTTOM);
        mScrollLayout.addView(mHeaderView, layoutParamsFW);

        // 添加总
        addView(mScrollLayout);

        // 注册头部回调事件，获取headerHeight
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mHeaderViewHeight = mHeaderView.getHeaderHeight();
                        // Unregisters after the first layout, so the height is read only once.
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        // 默认不能下拉刷新
        setPullRefreshEnable(false);
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        // The refresh time is stored even when no refresh was running.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        // 修改刷新时间
        RefreshTime.currentUpdateData(getContext(), dateKey);
    }

    /**
     * 显示头部
     *
     * @param delta
     */
    private void updateHeaderHeight(float delta) {
        // 滚动布局大小
        int newHeight = (int) delta + mHeaderView.getVisiableHeight();
        // A negative delta shrinks the header. While not refreshing, state 1 is set once the
        // visible height reaches full header height and state 0 below it.
        mHeaderView.setVisiableHeight(newHeight);
        // 设置下拉刷新
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() >= mHeaderViewHeight) {
                mHeaderView.setState(1);
            } else {
                mHeaderView.setState(0);
            }
        }
    }

    /**
     * 重置Header高度
     */
    private void resetHeaderHeight() {
        // While refreshing and taller than the header, it animates down to exactly header height,
        // e.g. from 150 to 100 with a delta of -50. When not refreshing, or when shorter than the
        // header, it collapses to 0, e.g. from 60 by -60. When refreshing at exactly header
        // height, no animation starts.
        int height = mHeaderView.getVisiableHeight();
        if (height >= mHeaderViewHeight && mPullRefreshing) {
            if (height > mHeaderViewHeight || !mPullRefreshing) {
                mScrollBack = SCROLLBACK_HEADER;
                mScroller.startScroll(0, height, 0, -(height - mHeaderViewHeight),
                        SCROLL_DURATION);
            }
        } else {
            mScrollBack = SCROLLBACK_HEADER;
            mScroller.startScroll(0, height, 0, height * -1, SCROLL_DURATION);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN if a child took it, so the start position is
        // taken from whatever arrives first.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        int rawX = (int) ev.getRawX();
        // 是否结束滚动刷新
        scrollLastY = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 下拉距离
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, with the header showing or the finger moving down and no refresh
                // running, the move is consumed so the content does not scroll. When pull refresh
                // is disabled it is still consumed, but the header is not resized.
                if (getScrollY() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)
                        && !mPullRefreshing) {
                    // 没有启动刷新，并且滑动，滑动高度
                    if (mEnablePullRefresh && !mPullRefreshing) {
                        updateHeaderHeight(deltaY / OFFSET_RATIO);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastY = -1;
                // A release past the threshold sets state 2 and notifies the listener;
                // resetHeaderHeight then trims any extra pull back to header height.
                if (!mPullRefreshing && mEnablePullRefresh
                        && mHeaderView.getVisiableHeight() >= mHeaderViewHeight) {
                    mPullRefreshing = true;
                    mHeaderView.setState(2);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                if (mEnablePullRefresh) {
                    resetHeaderHeight();
                }
                // scrollLastY is reset to 0 on every event, so this posts the bottom check
                // whenever the raw x of the release is not 0.
                if (scrollLastY != rawX) {
                    // 正在滚动自动刷新
                    handler.sendEmptyMessage(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 结束滚动刷新
     */
    private void scrollStop() {
        // The child here is mScrollLayout. Within 50 px of its bottom, loading more starts only if
        // it is enabled, not already running, and the header is fully collapsed; otherwise the
        // check posts itself again after 5 ms.
        View childView = getChildAt(0);
        int scrollViewMeasuredHeight = childView.getMeasuredHeight();
        if ((getScrollY() + getHeight()) >= (scrollViewMeasuredHeight - 50)) {
            if (mEnablePullLoad && !mPullLoading
                    && mHeaderView.getVisiableHeight() <= 0) {
                // 底部开始更多刷新
                startLoadMore();
            }
        } else {
            // 重新检查是否滚动刷新
            handler.sendMessageDelayed(handler.obtainMessage(), 5);
        }
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame sets the header height and postInvalidate asks for
        // the next frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The scroll check reposts itself; its messages go with the view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshScrollListener) {
        onRefreshListener = onRefreshScrollListener;
    }

    /**
     * 添加子View
     *
     * @param child
     * @param index
     */
    public void addChildView(View child, int index) {
        // The index counts the header as position 0, and the footer too once it has been added.
        mScrollLayout.addView(child, index);
    }

    /**
     * 添加子View
     *
     * @param child
     */
    public void addChildView(View child) {
        // Appends at the end of the layout, so once the footer exists, later children land below
        // it.
        mScrollLayout.addView(child);
    }

    /**
     * 设置能否下拉刷新
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        // Disabling hides the header content and collapses the header to 0.
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) {
            mHeaderViewContent.setVisibility(View.INVISIBLE);
            mHeaderView.setVisiableHeight(0);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置能否进行加载更多
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling clears any loading state, resets the footer to state 0 and lets a tap on the
        // footer start loading too. Disabling hides the footer and drops the tap listener.
        addLoadMore();
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(0);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore() {
        // mPullLoading blocks scrollStop from starting another load until stopLoadMore clears it.
        addLoadMore();
        mPullLoading = true;
        mFooterView.setState(2);
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore();
        }
    }

    /**
     * 隐藏加载更多
     */
    public void hideLoadMore() {
        // Creates the footer if needed, then hides it and turns loading off.
        addLoadMore();
        mEnablePullLoad = false;
        mFooterView.hide();
    }

    /**
     * 显示加载更多
     */
    public void showLoadMore() {
        addLoadMore();
        mEnablePullLoad = true;
        mFooterView.show();
    }

    /**
     * 添加加载更多view
     */
    private void addLoadMore() {
        if (mFooterView == null) {
            // 不存在
            mFooterView = new XListViewFooter(getContext());
            mScrollLayout.addView(mFooterView);
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        // Does nothing if the footer was never created or no load is running.
        if (mFooterView != null) {
            if (mPullLoading) {
                mPullLoading = false;
                mFooterView.setState(0);
            }
        }
    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // Starts a refresh from code: pull refresh is enabled, and the header jumps to full height
        // in state 2 without an animation.
        setPullRefreshEnable(true);
        mPullRefreshing = true;
        // 设置上一次刷新时间
        mHeaderTimeView.setText(RefreshTime.beforeUpdateDate(getContext(), dateKey));
        mHeaderView.setVisiableHeight(mHeaderViewHeight);
        mHeaderView.setState(2);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * This affects only later stopRefresh and startRefresh calls; the header text shown at
     * construction has already been read with a null key.
     */
    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

}
