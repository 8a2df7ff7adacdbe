/*
 * A ScrollView that lets a horizontally scrolling child keep sideways drags. It stores the
 * touch-down point, and on each move it declines to take over when the horizontal distance from
 * that point is greater than the vertical one; otherwise the ScrollView decides as usual.
 */
package social.ibananas.cn.frameworkold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * HorizontalScrollView 嵌套在ScrollView 滚动时拦截
 */
public class UIScrollViewNestHorizontalScrollView extends ScrollView {
    /**
     * Set only on ACTION_DOWN, so move distances are measured from the down point, not from the
     * previous move.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    public UIScrollViewNestHorizontalScrollView(Context context) {
        super(context);
    }

    public UIScrollViewNestHorizontalScrollView(Context context,
                                                AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float dx_move, xDiff_move, yDiff_move;
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                dx_move = x - mLastMotionX;
                xDiff_move = Math.abs(dx_move);
                yDiff_move = Math.abs(y - mLastMotionY);

                // 横向滑动时不拦截，交给内部HorizontalScrollView处理
                if (xDiff_move > yDiff_move) {
                    return false;
                }
        }

        // A move that is not mainly horizontal reaches here too, since that case has no break.
        return super.onInterceptTouchEvent(ev);
    }
}
