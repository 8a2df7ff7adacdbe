/*
 * A ScrollView that passes sideways drags to its children: it records where a touch went down and
 * does not intercept a move that has gone further sideways than up or down.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 横向滑动时不拦截触摸事件的ScrollView
 * 
 */
public class ScrollHeadViewListView extends ScrollView {
	private float mLastMotionX;// 手指点击滑动的坐标X
	private float mLastMotionY;// 手指点击滑动的坐标Y
	private boolean isScroll = false;

	public ScrollHeadViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			isScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float dx_move = x - mLastMotionX;
			final float xDiff_move = Math.abs(dx_move);
			final float yDiff_move = Math.abs(y - mLastMotionY);
			// Distances are measured from the down point, not from the last move. With dx 30 and
			// dy 10 it returns false, so the child keeps the gesture; with dx 10 and dy 30 it
			// falls through to normal ScrollView handling.
			if(xDiff_move > yDiff_move){
				isScroll = false;
				return false;
			}
			break;
			
		}
		return super.onInterceptTouchEvent(ev);
	}
	public boolean click(float xDiff, float yDiff) {
		// Counts a touch as a click only when both differences are under one pixel.
		return (xDiff < 1 && yDiff < 1) ? true : false;
	}
	

}
