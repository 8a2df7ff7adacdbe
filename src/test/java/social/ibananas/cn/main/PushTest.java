/*
 * Checks that a broadcast for an opened push notification starts AnimationActivity flagged as a
 * push. That activity finishes at once and starts the screen chosen by the type in the extraMap
 * JSON. Each test logs in user 1, with a stub server set as proxy. The helper open drives one
 * notification through both hops and returns the final intent.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.activity.AnimationActivity;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import stubserver.StubServer;

/** A push notification opened by the user leads, through AnimationActivity, to the screen the push names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // The stub server answers the app's network calls for this test; tearDown stops it, so
        // each test gets a fresh one.
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // User 1 is logged in, which is why the web page URL below expects userid=1 to be
        // appended.
        Session.loginAs(app, 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a notification carrying these extras; returns the screen AnimationActivity starts. */
    private Intent open(String extraMap) {
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra("title", "香蕉社区").putExtra("summary", "有新消息").putExtra("extraMap", extraMap));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent animation = shadowOf(app).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), animation.getComponent().getClassName());
        assertTrue(animation.getBooleanExtra("isPush", false));
        AnimationActivity a = Robolectric.buildActivity(AnimationActivity.class, animation).setup().get();
        // The splash screen finishes once it has handed off, and the intent it starts must still
        // carry isPush.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isPush", false));
        return next;
    }

    @Test
    public void openedNotificationsLeadToTheScreenTheyName() throws Exception {
        // Ids arrive as JSON strings: types 1 and 2 turn them into int extras, while type 4 passes
        // its id on as a string.
        Intent post = open("{\"type\":\"1\",\"id\":\"4\",\"topicType\":\"2\"}");
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("topicId", 0));
        assertTrue(post.getBooleanExtra("isWeb", false));

        Intent group = open("{\"type\":\"2\",\"id\":\"3\"}");
        assertEquals(GroupPostActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(3, group.getIntExtra("groupId", 0));

        Intent user = open("{\"type\":\"4\",\"id\":\"2\"}");
        assertEquals(FriendHomeActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("2", user.getStringExtra("OthersUserId"));

        // Type 5 carries no id and leads to the main screen.
        assertEquals(MainActivity.class.getName(), open("{\"type\":\"5\"}").getComponent().getClassName());

        Intent page = open("{\"type\":\"3\",\"url\":\"https://app.shop-demo.example/app/newhand.html\"}");
        WebUrlActivity web = Robolectric.buildActivity(WebUrlActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.wv_weburl);
        // The logged-in user's id is appended as a query parameter, so newhand.html becomes
        // newhand.html?userid=1.
        assertEquals("https://app.shop-demo.example/app/newhand.html?userid=1", shadowOf(view).getLastLoadedUrl());
        // Back from a web page that was opened by a push starts the main screen rather than just
        // closing.
        web.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
