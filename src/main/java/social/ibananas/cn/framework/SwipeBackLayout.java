/*
 * Wraps an Activity's content so an edge swipe can drag the whole page. attach moves the content
 * into this layout. onInterceptTouchEvent decides from the down position and the horizontal travel
 * whether a gesture is a swipe, and onTouchEvent then moves the content and decides on release
 * whether to finish or snap back.
 */
package social.ibananas.cn.framework;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 右滑关闭页面：从左边缘向右拖动超过三分之一屏宽时结束Activity
 */
public class SwipeBackLayout extends FrameLayout {

    private final Activity activity;
    private final int touchSlop;
    private final int edge;
    private boolean enableGesture = true;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Width of the left strip, 24 dp converted to pixels; a drag only counts if it starts
        // inside this strip.
        edge = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** 把Activity的内容移到本布局里 */
    public void attach() {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move until it first becomes true. Once this method returns
                // true, the children get a cancel and later events go to onTouchEvent instead.
                dragging = downX < edge && ev.getX() - downX > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View content = getChildAt(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The threshold uses integer division: on a 1080 px wide layout it is 360, so a
                // translation of 400 finishes the Activity while 300 springs back to 0.
                if (content.getTranslationX() > getWidth() / 3) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
