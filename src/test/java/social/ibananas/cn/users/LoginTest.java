/*
 * Exercises the login dialog that LoginActivity shows, starting from user 4 logged out on the stub
 * server. Each test opens the activity, either from the Me tab or directly, takes the dialog from
 * Users.dialog and clicks one of its buttons. It then checks the store, the static fields on
 * BaseApplication and the saved preferences. The picture test puts a file in the album, answers
 * the crop request by writing a cropped file at the path the app reads, and compares the uploaded
 * bytes with that file.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.PhonePictures;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/** Login: the dialog over LoginActivity, opened where the app asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new stub server per test, stopped in tearDown.
     */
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

    /** The profile changes the app announces (MePostEvent), as MainActivity receives them. */
    public static class Announced {
        final List<MePostEvent> events = new ArrayList<>();

        /**
         * EventBus finds this handler by the name onEvent and its parameter type, so the method
         * must stay public with exactly this signature.
         */
        public void onEvent(MePostEvent e) {
            events.add(e);
        }
    }

    private static String name(Dialog d) {
        return ((EditText) d.findViewById(R.id.userName)).getText().toString();
    }

    /**
     * Building the activity shows the dialog; the 300 ms settle lets start-up replies arrive
     * before the test clicks anything.
     */
    private LoginActivity openLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.settle(300);
        return login;
    }

    @Test
    public void randomNameAndSexLogInAndShowOnTheMeTab() throws Exception {
        Users.loggedOut(server, 4, -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meTab).performClick();
        final LoginActivity login = Screens.next(main);
        final Dialog d = Users.dialog();
        // The name field starts empty and is filled from the server, so the test waits for it
        // before reading it.
        Wait.until(() -> name(d).length() > 0);
        String name = name(d);
        Announced announced = new Announced();
        // Registered only around the click, so only events caused by this login are collected.
        EventBus.getDefault().register(announced);

        // The sex button is also the submit: pressing it sends the login and closes the activity.
        // Here it is the woman button, which the store then records as sex 1.
        d.findViewById(R.id.userSexWoMan).performClick();
        Wait.until(login::isFinishing);
        EventBus.getDefault().unregister(announced);
        // Passes with no events as well; any event that is posted must carry the name the dialog
        // offered.
        for (MePostEvent e : announced.events) {
            assertEquals(name, e.getNickName());
        }

        JSONObject u = server.store.user(4);
        assertEquals(name, u.getString("nickName"));
        assertEquals(1, u.getIntValue("sex"));
        // No head was picked, so the head URL must be one of the server's random heads.
        assertTrue(u.getString("headUrl").startsWith("http://files.stub.example/files/seed-rand"));
        assertFalse(d.isShowing());
        assertEquals(1, BaseApplication.islogin);
        assertEquals(1, SavePreference.getInt(app, "islogin"));
        assertEquals(name, SavePreference.getStr(app, "userName"));
        assertEquals(u.getString("headUrl"), BaseApplication.userHead);

        // Tapping the tab again now shows the Me tab with the new name instead of opening the
        // login.
        main.findViewById(R.id.meTab).performClick();
        Wait.until(() -> name.equals(((TextView) main.findViewById(R.id.userName)).getText().toString()));
    }

    @Test
    public void pictureFromTheAlbumIsCroppedAndUploaded() throws Exception {
        Users.loggedOut(server, 4, 0);
        // PhonePictures.are offers this file as the phone's picture, and the album grid clicked
        // below takes position 0.
        String photo = Users.picture(app.getCacheDir() + "/DCIM/me.png").getPath();
        PhonePictures.are(photo);
        LoginActivity login = openLogin();
        Dialog d = Users.dialog();

        d.findViewById(R.id.userHeadImg).performClick();
        Activity album = Screens.next(login);
        GridView grid = album.findViewById(R.id.albumGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Picking the album picture makes the login activity start a crop for a result with
        // Crop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The cropped image is read from this fixed file, not from the result intent, so the test
        // writes the file before delivering RESULT_OK with an empty intent.
        String cropped = Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg";
        Users.picture(cropped);
        shadowOf(login).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        d.findViewById(R.id.settingOkButton).performClick();
        Wait.until(login::isFinishing);

        assertTrue(server.calls.contains("user/updateuserinfoofuploadimg.json"));
        String head = server.store.user(4).getString("headUrl");
        // The store keys files by the last path segment of the head URL, so ".../files/abc.jpg"
        // gives "abc.jpg".
        String file = head.substring(head.lastIndexOf('/') + 1);
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(cropped).toPath()), server.store.files.get(file)));
        // No sex button was pressed and the OK button submitted the form, so sex stays 0 both in
        // memory and in preferences.
        assertEquals(0, BaseApplication.sex);
        assertEquals(0, SavePreference.getInt(app, "sex"));
    }

    @Test
    public void thirdPartySignInRegistersTheAccount() throws Exception {
        Users.loggedOut(server, 4, -1);
        LoginActivity login = openLogin();

        // The third-party button skips the name and sex form and registers the account directly.
        Users.dialog().findViewById(R.id.qqLogin).performClick();
        Wait.until(login::isFinishing);

        JSONObject u = server.store.userByAccount("umeng_qq");
        // The new account takes id 4, the logged-out user's id, and the default nickname.
        assertEquals(4, u.getIntValue("userId"));
        assertEquals("QQ用户", u.getString("nickName"));
        assertEquals(1, BaseApplication.islogin);
        assertEquals("umeng_qq", SavePreference.getStr(app, "account"));
    }

    @Test
    public void emptyNameOrNoHeadIsRefused() throws Exception {
        // With no random heads to offer, the second refusal below is about the missing head.
        server.store.randomHeads.clear();
        Users.loggedOut(server, 4, -1);
        LoginActivity login = openLogin();
        Dialog d = Users.dialog();

        d.findViewById(R.id.userSexMan).performClick();
        // The empty name is refused first, before any request is sent.
        assertEquals("请填写用户名!", Users.toast());
        ((EditText) d.findViewById(R.id.userName)).setText("新人");
        d.findViewById(R.id.userSexWoMan).performClick();
        assertEquals("没有选择头像哦!", Users.toast());
        // After a refusal both sex buttons stay enabled, so the user can try again.
        assertTrue(d.findViewById(R.id.userSexMan).isEnabled());
        assertTrue(d.findViewById(R.id.userSexWoMan).isEnabled());
        // Lets any request that slipped out reach the stub before checking that none did.
        Wait.settle(200);
        assertFalse(server.calls.contains("user/updateuserinfo.json"));
        assertEquals(-1, BaseApplication.islogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginClosesWhenTodaysRewardWasGivenAndNoReportReasonsCome() throws Exception {
        // Marks today's login as already recorded, and the report reasons are emptied. The dialog
        // must still close after the sex button with neither of these to process.
        server.store.user(4).put("lastLogin", stubserver.Store.today());
        server.store.reportReasons.clear();
        Users.loggedOut(server, 4, -1);
        LoginActivity login = openLogin();
        Dialog d = Users.dialog();
        Wait.until(() -> name(d).length() > 0);

        d.findViewById(R.id.userSexMan).performClick();
        Wait.until(login::isFinishing);
        assertEquals(1, BaseApplication.islogin);
        assertFalse(d.isShowing());
    }
}
