/*
 * A GridView that measures to the full height of all its rows instead of scrolling, and can report
 * taps on empty grid space to a listener. With a listener set, onTouchEvent tracks whether the
 * gesture stayed a tap and, on release over no item, hands the event to that listener. Without a
 * listener it behaves as a plain GridView.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 可展开的GridView
 */
public class MyExpandGridView extends GridView{

	private float moveDistance = -1;
	
	private boolean isClick;

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;
	public MyExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandGridView(Context context) {
		super(context);
	}

	/**
	 * 设置不滚动  
	 */ 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits. With
		// AT_MOST the grid lays out every row, which suits placing it inside a scrolling parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	public void setOnTouchInvalidPositionListener(
			OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchInvalidPosListener == null) {
			return super.onTouchEvent(event);
		}
		
		if(moveDistance==-1){
			moveDistance =event.getRawY();
		}
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			isClick=true;
			moveDistance=event.getRawY();
		}
		
		//判断是否处于点击事件中
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			// Vertical travel of more than 100 px from the anchor cancels the tap. For example, a
			// down at rawY 500 followed by a move to 650 clears isClick, while a move to 580 keeps
			// it.
			if(event.getRawY()>moveDistance+100||event.getRawY()<moveDistance-100){
				isClick=false;
				moveDistance=event.getRawY();
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
		
			if(!isClick){
				return super.onTouchEvent(event);
			}
			
			if (!isEnabled()) {
				// When the view is disabled, the event is consumed if the view is clickable, but
				// no action is taken.
				return isClickable() || isLongClickable();
			}

			final int motionPosition = pointToPosition((int) event.getX(),
					(int) event.getY());

			if (motionPosition == INVALID_POSITION) {
				// The grid still receives the event first. The listener's return value, with
				// ACTION_UP as the masked action, then decides whether the event was consumed.
				super.onTouchEvent(event);
				return mTouchInvalidPosListener
						.onTouchInvalidPosition(event.getActionMasked(), this);
			}
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * 触摸到无效位置监听器。
	 * 
	 */
	public interface OnTouchInvalidPositionListener {
		
		boolean onTouchInvalidPosition(int motionEvent, View view);
	}
}
