/*
 * A ViewPager whose touch interception can be switched off with setTouch, which leaves gestures to
 * its child views while the flag is true. The flag starts out false.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UITabViewPager extends ViewPager {

	private boolean isTouch;

	public UITabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isTouch ? false : super.onInterceptTouchEvent(ev);
	}

	/**
	 * 设置为true时不再拦截触摸事件
	 */
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

}
