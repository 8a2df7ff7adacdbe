/*
 * Runs the settings screens as seed user 1 against a stub server: the night-theme switch saved in
 * preferences, password change, update check, cache clearing with a cool-down, and log out. Each
 * test builds its own screen, and the password test reaches ModifyPwdActivity through settings
 * with Screens.next. The log-out test starts from MeTest.meTab and checks that the me tab then
 * leads to LoginActivity. The first-run sex screen is checked to refuse a confirm when no choice
 * was made.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.ModifyPwdActivity;
import social.ibananas.cn.activity.SelectSexActivity;
import social.ibananas.cn.activity.SettingActivity;
import social.ibananas.cn.utils.BananaMD5;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.SlipButton;
import stubserver.StubServer;

/** Settings: night theme, password, update check, cache, log out; and the first-run sex choice's refusal. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Stopped in tearDown so each test starts on a fresh stub server.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a down and an up touch at (2, 2), 50 ms apart, in place of performClick; the night
     * switch is driven this way.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /**
     * Fills old, new and confirm in that order and then presses OK, so every call is a full submit
     * attempt.
     */
    private static void type(ModifyPwdActivity a, String old, String pwd, String again) {
        ((EditText) a.findViewById(R.id.olderPwdEdit)).setText(old);
        ((EditText) a.findViewById(R.id.newPwdEdit)).setText(pwd);
        ((EditText) a.findViewById(R.id.againPwdEdit)).setText(again);
        a.findViewById(R.id.modifyPwdOk).performClick();
    }

    @Test
    public void nightThemeIsKept() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.setting_sb_allow_Night));
        // The choice is saved under the theme key, and a newly built settings screen shows the
        // switch as on.
        assertTrue(SavePreference.getBoolean(app, "theme"));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SlipButton) again.findViewById(R.id.setting_sb_allow_Night)).getChooseStatus());
    }

    @Test
    public void passwordIsChangedOnlyWithTheOldOne() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.modifyPwd).performClick();
        ModifyPwdActivity pwd = Screens.next(settings);

        // The mismatch is caught on the screen with a toast; the next two attempts go to the
        // server, first with a wrong old password and then with the right one.
        type(pwd, "123456", "654321", "654320");
        assertEquals("新密码和确认密码不一致!", Users.toast());
        type(pwd, "111111", "654321", "654321");
        Wait.until(() -> "修改密码失败".equals(Users.toast()));
        type(pwd, "123456", "654321", "654321");
        Wait.until(pwd::isFinishing);
        assertEquals("密码修改成功!", Users.toast());
        // The server stores the MD5 of the new password, so this compares with BananaMD5 of the
        // same text.
        assertEquals(new BananaMD5().makeMD5("654321"), server.store.user(1).getString("password"));
    }

    @Test
    public void updateCheckAndCacheClearing() throws Exception {
        // An empty file under webViewCache gives the cache clearing something whose removal can be
        // checked.
        File page = new File(app.getFilesDir(), "webViewCache/page.html");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.updateApp).performClick();
        // Against the stub server the update check ends in a dialog with the up-to-date text.
        Wait.until(() -> Users.dialogShows("当前已经是最新版本"));

        settings.findViewById(R.id.clearCache).performClick();
        assertEquals("缓存清理完毕!", Users.toast());
        assertFalse(page.exists());
        // A second clear right after the first is refused by the cool-down toast.
        settings.findViewById(R.id.clearCache).performClick();
        assertEquals("您刚刚清理过缓存，请稍候再试!", Users.toast());
    }

    @Test
    public void logOutThenTheMeTabAsksForLogin() throws Exception {
        MainActivity main = MeTest.meTab("香蕉君");
        main.findViewById(R.id.imv_Setting).performClick();
        SettingActivity settings = Screens.next(main);
        settings.findViewById(R.id.exitLogin).performClick();
        // Log out closes settings and sets islogin to -1 both in the static field and in
        // preferences.
        assertTrue(settings.isFinishing());
        assertEquals(-1, BaseApplication.islogin);
        assertEquals(-1, SavePreference.getInt(app, "islogin"));

        main.findViewById(R.id.meTab).performClick();
        // With islogin at -1 the me tab starts LoginActivity.
        assertTrue(Screens.next(main) instanceof LoginActivity);
    }

    @Test
    public void firstRunSexChoiceNeedsAChoice() throws Exception {
        SelectSexActivity select = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
        // Confirming with no sex chosen shows a toast and keeps the screen open.
        select.findViewById(R.id.selectOkButton).performClick();
        assertEquals("您还没有选择您的性别!", Users.toast());
        assertFalse(select.isFinishing());
    }
}
