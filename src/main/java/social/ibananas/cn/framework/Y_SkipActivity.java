/*
 * Navigation contract: show and skip each accept an Intent, a target class, or a class plus extras
 * Bundle; implementations define how the two differ.
 */
package social.ibananas.cn.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface Y_SkipActivity {
	void showActivity(Activity aty, Intent it);
	void showActivity(Activity aty, Class<?> pClass);
	void showActivity(Activity aty, Class<?> pClass, Bundle extras);
	void skipActivity(Activity aty, Intent it);
	void skipActivity(Activity aty, Class<?> pClass);
	void skipActivity(Activity aty, Class<?> pClass, Bundle extras);
}
