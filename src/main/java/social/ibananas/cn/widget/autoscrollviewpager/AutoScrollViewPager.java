/*
 * Auto-advances pages with a main-looper Handler. scrollRunnable moves forward one page, then
 * posts itself again after interval. sendScrollMessage always removes any pending post before
 * adding one, so at most one is queued. A touch down pauses a running carousel and the matching up
 * or cancel restarts it. Detaching cancels the timer while isAutoScroll stays set, so reattaching
 * resumes it.
 */
package social.ibananas.cn.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，到最后一页后回到第一页；
 * 手指按下时暂停，抬起后继续。
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean isBorderAnimation = true;
    private boolean isAutoScroll = false;
    private boolean isStopByTouch = false;
    /**
     * The main looper makes the runnable touch the view on the UI thread, whatever thread built
     * the pager.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Rescheduling after each step keeps the loop going until callbacks are removed.
            sendScrollMessage();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        // Calling this twice does not speed the carousel up, since the pending post is replaced.
        sendScrollMessage();
    }

    /**
     * 轮播间隔(毫秒)，轮播中设置时立即按新间隔重新计时
     */
    public void setInterval(long interval) {
        this.interval = interval;
        if (isAutoScroll) {
            sendScrollMessage();
        }
    }

    /**
     * 从最后一页回到第一页时是否使用滑动动画
     */
    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    private void sendScrollMessage() {
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page nothing moves, but the runnable still reschedules.
        // Starting before setAdapter therefore works once pages exist.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        // With 3 pages and the current page 2, nextItem is 3, so it wraps to 0. That jump is
        // animated only when isBorderAnimation is true.
        if (nextItem >= adapter.getCount()) {
            setCurrentItem(0, isBorderAnimation);
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits. A second finger's ACTION_POINTER_DOWN then stays
        // distinct from ACTION_DOWN and does not count as a new press.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Only a running carousel is paused. isStopByTouch ensures that lifting a finger never
        // starts a carousel that was not running.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStopByTouch = true;
            isAutoScroll = false;
            handler.removeCallbacks(scrollRunnable);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
            isStopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            // Needed because onDetachedFromWindow removed the pending post but left isAutoScroll
            // true.
            sendScrollMessage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止计时，避免持有已销毁的界面
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
