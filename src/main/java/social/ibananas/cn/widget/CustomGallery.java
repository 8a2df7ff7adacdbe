/*
 * A Gallery that changes items without animation, ignores flings, and lets its content decide its
 * height.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 自定义画廊视图类。
 */
public class CustomGallery extends Gallery {
	
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each constructor sets the animation duration to zero, so a selection change jumps
		// straight to the new item instead of sliding.
		this.setAnimationDuration(0);
	}

	public CustomGallery(Context context) {
		super(context);
		this.setAnimationDuration(0);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setAnimationDuration(0);
	}

	/**
	 * 让高度尽可能大。
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height bound is MAX_VALUE shifted right by two, which keeps it inside the size bits
		// of a MeasureSpec; with AT_MOST, the children decide the height.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}

	/**
	 * 停止惯性滚动。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * 左移处理。
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

}
