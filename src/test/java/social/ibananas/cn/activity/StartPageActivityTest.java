/*
 * Checks what the start page's button opens once activation has been answered by StubServer: a new
 * device is given a user id and sent to the sex choice, while a device the server already knows
 * goes straight to MainActivity. Each test builds StartPageActivity, waits for activation to
 * settle, taps the start button and builds the activity it started. setUp and tearDown give each
 * test its own server, started before and stopped after.
 */
package social.ibananas.cn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Wait;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/** The start job: activation, then the start button opens the screen the server's answer calls for. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shared by both tests: waits up to Wait.until's 15 seconds for activation to save either the
     * user_sex flag or a non-negative sex, then taps start and returns the built next activity, or
     * null if none was started.
     */
    private Activity startAndTapStart() throws Exception {
        final StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Wait.until(() -> SavePreference.getBoolean(start, "user_sex") || SavePreference.getInt(start, "sex") >= 0);
        start.findViewById(R.id.img_StartMain).performClick();
        return Screens.next(start);
    }

    @Test
    public void newDeviceIsActivatedAndChoosesItsSexFirst() throws Exception {
        Activity screen = startAndTapStart();

        // The server's record for this device's IMEI holds the id it handed out, and that same id
        // must be both in BaseApplication and saved under userid.
        int userId = server.store.userByImei(DeviceUtils.getIMEI(app)).getIntValue("userId");
        assertEquals(userId, BaseApplication.userid);
        assertEquals(userId, SavePreference.getInt(app, "userid"));
        assertTrue(screen instanceof SelectSexActivity);

        screen.findViewById(R.id.userSexWoMan).performClick();
        screen.findViewById(R.id.selectOkButton).performClick();
        final Activity select = screen;
        Wait.until(() -> shadowOf(select).peekNextStartedActivity() != null);
        // Choosing woman must reach the server as sex 1 before MainActivity is checked.
        assertEquals(1, server.store.user(userId).getIntValue("sex"));
        assertTrue(Screens.next(select) instanceof MainActivity);

        // the second launch of the device: its sex is known now, so start opens the main screen
        StartPageActivity again = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // On relaunch the user_sex flag has to read false before tapping, since the server now
        // reports a sex for this user.
        Wait.until(() -> !SavePreference.getBoolean(again, "user_sex"));
        again.findViewById(R.id.img_StartMain).performClick();
        assertTrue(Screens.next(again) instanceof MainActivity);
    }

    @Test
    public void knownUserGoesStraightToMain() throws Exception {
        // The phone-state permission and this device id make activation answer with the existing
        // user 1 and a saved sex of 0, which the asserts below check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        Activity screen = startAndTapStart();

        assertEquals(1, BaseApplication.userid);
        assertEquals(0, SavePreference.getInt(app, "sex"));
        assertTrue(screen instanceof MainActivity);
    }
}
