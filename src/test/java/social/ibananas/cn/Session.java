package social.ibananas.cn;

import android.content.Context;

import social.ibananas.cn.utils.sp.SavePreference;

/** Test helper: the app's saved state of a device that has activated and logged in as a seed user. */
public final class Session {

    private Session() {
    }

    /**
     * Sets both the saved preferences and the BaseApplication fields, so code reading either one
     * sees the same login.
     */
    public static void loginAs(Context context, int userId, int sex) {
        SavePreference.save(context, "userid", userId);
        SavePreference.save(context, "islogin", 1);
        SavePreference.save(context, "sex", sex);
        BaseApplication.userid = userId;
        BaseApplication.islogin = 1;
        BaseApplication.sex = sex;
    }
}
