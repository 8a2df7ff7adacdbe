/*
 * Setup and click hooks for an activity; no call order is fixed here.
 */
package social.ibananas.cn.framework;

import android.view.View;

public interface Y_FrameActivity {
	void setTheme();
	void setRootView();
	void initWidget();
	void initData();
	void widgetClick(View v);
}
