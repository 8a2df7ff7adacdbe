/*
 * A ViewPager that, while noScroll is true, neither intercepts nor handles touches, so the user
 * cannot swipe between pages. setCurrentItem still changes pages from code.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的 ViewPager，setCurrentItem 不受影响
 */
public class MyViewPage extends ViewPager {

    // 由网页(JS 线程)和主线程同时访问
    private volatile boolean noScroll = false;

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true 时禁止滑动翻页
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When blocked, super is not called, so touches pass through to the pages' children.
        // Otherwise the normal result applies.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN means the pager gets no more events from that gesture.
        return !noScroll && super.onTouchEvent(ev);
    }
}
