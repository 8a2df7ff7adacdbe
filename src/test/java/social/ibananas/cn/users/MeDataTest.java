/*
 * Drives the profile screen, both for the logged-in user 1 and for another user. Own-profile tests
 * open it from the Me tab so the name is loaded first, change fields, then finish the screen and
 * wait for the store, because saving happens on leaving. The location client reads its fix from a
 * system property, which the city tests set and tearDown clears. The head test runs the album,
 * crop and upload path and compares the stored bytes with the cropped file.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.PhonePictures;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/** The profile screen: own profile edited and saved, head picture uploaded; another user's profile read-only. */
@RunWith(RobolectricTestRunner.class)
public class MeDataTest {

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
        // System properties are shared by the whole JVM, so a location set by one test would
        // otherwise reach the next.
        System.clearProperty(AMapLocationClient.PROPERTY);
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reuses MeTest.meTab to wait for the Me tab's profile, then waits until the profile screen
     * has filled the name field before returning.
     */
    private MeDataActivity openFromMeTab() throws Exception {
        MainActivity main = MeTest.meTab("香蕉君");
        main.findViewById(R.id.tv_MeEdit).performClick();
        MeDataActivity me = Screens.next(main);
        Wait.until(() -> "香蕉君".equals(text(me, R.id.userName)));
        return me;
    }

    @Test
    public void editedProfileAndCityAreSavedOnLeaving() throws Exception {
        // The property is set before the screen opens, so a fix is available during start-up, and
        // city and area reach the store without any tap.
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海市,上海市,黄浦区,上海市黄浦区南京东路1号");
        MeDataActivity me = openFromMeTab();
        Wait.until(() -> "上海市".equals(server.store.user(1).getString("city")));
        assertEquals("黄浦区", server.store.user(1).getString("area"));

        ((EditText) me.findViewById(R.id.userName)).setText("香蕉大王");
        ((EditText) me.findViewById(R.id.userBrief)).setText("换个简介");
        GridView tags = me.findViewById(R.id.myLabel);
        tags.getAdapter().getView(2, null, tags).performClick(); // 美食
        me.findViewById(R.id.text_UserBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) Users.dialog();
        // DatePicker months count from 0, so month 6 is July and the field reads 1991-07-15.
        picker.updateDate(1991, 6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback posted to the main looper, so the field is updated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1991-07-15", text(me, R.id.text_UserBirthday));

        // Nothing is saved while the screen is open, so finishing it is what sends the updates
        // checked below.
        me.finish();
        JSONObject u = server.store.user(1);
        Wait.until(() -> "1991-07-15".equals(u.getString("birthday")));
        Wait.until(() -> "香蕉大王".equals(u.getString("nickName")) && "换个简介".equals(u.getString("description")));
        // The chosen tag is appended after the user's two existing tags, joined by commas.
        assertEquals("摄影,旅行,美食", u.getString("tips"));
    }

    @Test
    public void tappingTheCityAgainLeavesOneLocationRunning() throws Exception {
        MeDataActivity me = Robolectric.buildActivity(MeDataActivity.class).setup().get();
        // The tap asks for a location while no fix is available yet; setting the property
        // afterwards supplies one.
        me.findViewById(R.id.cityGps).performClick();
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海市,上海市,黄浦区,上海市黄浦区南京东路1号");
        // Advancing the main looper three minutes lets any repeated location request fire, and
        // exactly one city update must still reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Wait.settle(500);
        assertEquals(1, Collections.frequency(server.calls, "user/updateusercity.json"));
    }

    @Test
    public void headPictureIsCroppedAndUploaded() throws Exception {
        String photo = Users.picture(app.getCacheDir() + "/DCIM/head.png").getPath();
        PhonePictures.are(photo);
        MeDataActivity me = openFromMeTab();

        me.findViewById(R.id.userImageView).performClick();
        Activity album = Screens.next(me);
        GridView grid = album.findViewById(R.id.albumGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        String cropped = Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg";
        Users.picture(cropped);
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload starts as soon as the crop result comes back, with no further button.
        Wait.until(() -> ShadowToast.showedToast("上传头像成功!"));
        String head = server.store.user(1).getString("headUrl");
        assertTrue(Arrays.equals(Files.readAllBytes(new java.io.File(cropped).toPath()),
                server.store.files.get(head.substring(head.lastIndexOf('/') + 1))));
        assertEquals(head, BaseApplication.userHead);
        // The head URL is kept both in memory and under the preference key "userhead".
        assertEquals(head, SavePreference.getStr(app, "userhead"));
    }

    @Test
    public void anotherUsersProfileIsReadOnlyAndLeavesOwnDataAlone() throws Exception {
        // Seeds the own name first, so the final check shows that loading user 2 left it
        // unchanged.
        SavePreference.save(app, "userName", "香蕉君");
        MeDataActivity other = Robolectric.buildActivity(MeDataActivity.class,
                new Intent(app, MeDataActivity.class).putExtra("OthersUserId", "2")).setup().get();
        Wait.until(() -> "小美".equals(text(other, R.id.userName)));
        assertEquals("喜欢烘焙", text(other, R.id.userBrief));
        // Both the name field and the picture are disabled on another user's profile.
        assertFalse(other.findViewById(R.id.userName).isEnabled());
        assertFalse(other.findViewById(R.id.userImageView).isEnabled());
        assertEquals("香蕉君", SavePreference.getStr(app, "userName"));
    }
}
