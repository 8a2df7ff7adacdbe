/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout in this project (support-v4 r7,
 * which the project uses, does not have it): a small working replacement, not the library's code.
 *
 * A FrameLayout around one scrolling child. Pulling down while the child is at its top, farther
 * than the trigger distance (64dp), starts a refresh: it shows a small spinner at the top and
 * calls OnRefreshListener.onRefresh(). setRefreshing(true/false) shows or hides the spinner
 * without calling the listener, as in the library.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private ProgressBar progress;
    private int progressTop;
    private int color;
    private boolean hasColor;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private boolean dragging;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            showProgress();
        } else if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /** The spinner is drawn offset px from the top (scale is not used). */
    public void setProgressViewEndTarget(boolean scale, int offset) {
        progressTop = offset;
        if (progress != null) {
            ((LayoutParams) progress.getLayoutParams()).topMargin = offset;
            progress.requestLayout();
        }
    }

    /** The spinner takes the first colour. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            color = getResources().getColor(colorResIds[0]);
            hasColor = true;
            tint();
        }
    }

    private void showProgress() {
        if (progress == null) {
            progress = new ProgressBar(getContext());
            progress.setIndeterminate(true);
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = progressTop;
            addView(progress, params);
            tint();
        }
        progress.setVisibility(View.VISIBLE);
        progress.bringToFront();
    }

    private void tint() {
        // Below API 21 the spinner keeps its default colour in this stub, while the library's
        // spinner takes the scheme colours on every version.
        if (progress != null && hasColor && Build.VERSION.SDK_INT >= 21) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progress) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!refreshing && ev.getY() - downY > triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return true;
    }
}
