/*
 * Drives MeGroupActivity for the logged-in user's own groups, for another user named by intent
 * extras, and for a user with no groups. open waits until a given group name is shown, because the
 * cells fill only after the server answers. cell climbs from that name's TextView to its parent,
 * where the cell's open image and quit text are found. Quitting is checked four ways: on screen,
 * in the stub server's store, by the toast, and by the MePostEvent recorded with
 * HotGroupActivityTest.Sent.
 */
package social.ibananas.cn.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.MeGroupActivity;
import stubserver.StubServer;

/** The groups a user joined (MeGroupActivity): one's own or another's, opening a group, quitting one. */
@RunWith(RobolectricTestRunner.class)
public class MeGroupActivityTest {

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
     * The cell text to wait for is chosen by each test, since each one expects different groups on
     * the screen.
     */
    private MeGroupActivity open(Intent intent, final String cell) throws Exception {
        final MeGroupActivity mine = Robolectric.buildActivity(MeGroupActivity.class, intent).setup().get();
        Ui.until(() -> Ui.find(mine.getWindow().getDecorView(), cell) != null);
        return mine;
    }

    /**
     * Assumes the name's TextView sits directly in its cell layout. A name that is not shown makes
     * find return null, and this then throws.
     */
    private static View cell(MeGroupActivity mine, String name) {
        return (View) Ui.find(mine.getWindow().getDecorView(), name).getParent();
    }

    @Test
    public void myGroupsOpenAndQuit() throws Exception {
        Session.loginAs(app, 1, 0);
        // Reuses the recorder from the hot groups test to catch the MePostEvent sent on quitting.
        HotGroupActivityTest.Sent sent = new HotGroupActivityTest.Sent();
        EventBus.getDefault().register(sent);
        try {
            final MeGroupActivity mine = open(new Intent(app, MeGroupActivity.class), "美食分享");
            View root = mine.getWindow().getDecorView();
            assertNotNull(Ui.find(root, "我加入的小组"));
            assertNotNull(Ui.find(root, "情感树洞"));

            // The cell's image opens that group's posts, where 情感树洞 carries groupId 1.
            cell(mine, "情感树洞").findViewById(R.id.GroupImageView).performClick();
            Intent open = shadowOf(mine).getNextStartedActivity();
            assertEquals(GroupPostActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(1, open.getIntExtra("groupId", 0));

            // After the quit, the wait ends only when the cell is gone from the shown views.
            cell(mine, "美食分享").findViewById(R.id.CutGroupTextView).performClick();
            Ui.until(() -> Ui.find(mine.getWindow().getDecorView(), "美食分享") == null);
            // User 1 starts in groups 1 and 3 here; after the quit only group 1 remains in the
            // store.
            assertEquals(new HashSet<Integer>(Arrays.asList(1)), server.store.groupsOf(1));
            assertEquals("取消关注成功!", ShadowToast.getTextOfLatestToast());
            assertEquals(1, sent.events.get(0).getPosition());
        } finally {
            EventBus.getDefault().unregister(sent);
        }
    }

    @Test
    public void anotherUsersGroupsCannotBeQuit() throws Exception {
        Session.loginAs(app, 1, 0);
        // OthersUserId is passed as a String. userName goes into the title, giving "小美加入的小组".
        Intent intent = new Intent(app, MeGroupActivity.class).putExtra("OthersUserId", "2").putExtra("userName", "小美");
        MeGroupActivity theirs = open(intent, "旅行日记");
        View root = theirs.getWindow().getDecorView();
        assertNotNull(Ui.find(root, "小美加入的小组"));
        assertNotNull(Ui.find(root, "情感树洞"));
        // Only user 2's groups are listed, and no quit control is shown on another user's cells.
        assertNull(Ui.find(root, "美食分享"));
        assertNull(Ui.find(root, "退出"));
    }

    @Test
    public void withNoGroupsItClosesWithANote() throws Exception {
        // User 4 has joined no groups, so the screen closes itself and shows a toast. The wait
        // runs the looper until it is finishing.
        Session.loginAs(app, 4, 0);
        final MeGroupActivity mine = Robolectric.buildActivity(MeGroupActivity.class).setup().get();
        Ui.until(mine::isFinishing);
        assertEquals("您没有加入过小组", ShadowToast.getTextOfLatestToast());
    }
}
