/*
 * Drives HotGroupActivity under Robolectric against a StubServer that setUp starts and tearDown
 * stops for each test. Every test opens the screen through open, then finds rows by their shown
 * text through the Ui helpers, so a row counts only once the list has laid it out. The tests cover
 * the first page and its load-more footer, the keyword search, joining a group while logged in or
 * logged out, and picking a group for PostCreateActivity, where the pick is written back into that
 * screen.
 */
package social.ibananas.cn.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.HotGroupActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import social.ibananas.cn.event.MePostEvent;
import stubserver.StubServer;

/** The hot groups list (HotGroupActivity): list, search, load more, join, and group picking for a new post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class HotGroupActivityTest {

    /** Records the MePostEvents sent. */
    public static class Sent {
        /**
         * Events are appended in delivery order, so get(0) is the first one sent after
         * registration.
         */
        final List<MePostEvent> events = new ArrayList<MePostEvent>();

        /**
         * greenrobot EventBus 2 finds subscriber methods by the name onEvent and the event's
         * parameter type, so this method must stay public and keep that name.
         */
        public void onEvent(MePostEvent e) {
            events.add(e);
        }
    }

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // The tests change server.store directly and read server.calls to see which routes were
        // requested.
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume. An adapter alone does not mean
     * rows are shown, so the looper's clock then runs another 100 ms for delayed posts before any
     * rows are read.
     */
    private HotGroupActivity open(Intent intent) throws Exception {
        final HotGroupActivity hot = Robolectric.buildActivity(HotGroupActivity.class, intent).setup().get();
        Ui.until(() -> list(hot).getAdapter() != null);
        Ui.run(100);
        return hot;
    }

    private static ListView list(HotGroupActivity hot) {
        return (ListView) hot.findViewById(R.id.loadListView);
    }

    /**
     * Counts data rows only: the adapter count includes header and footer views, so 20 groups plus
     * one load-more footer give a count of 21 and a result of 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void listsTheGroupsSearchesByKeyAndLoadsMore() throws Exception {
        Session.loginAs(app, 1, 0);
        // Adds 20 copies of group 5, each under a fresh id and named "小组" plus that id; the
        // asserts below expect 20 rows on the first page and 25 after one load-more.
        for (int i = 0; i < 20; i++) {
            JSONObject g = (JSONObject) server.store.groups.get(5).clone();
            int id = server.store.nextId();
            g.put("id", id);
            g.put("groupName", "小组" + id);
            server.store.groups.put(id, g);
        }
        final HotGroupActivity hot = open(new Intent(app, HotGroupActivity.class));
        // The 20 groups added here do not all lead the list, because the order puts the groups
        // with most members first.
        assertEquals(20, rows(list(hot)));
        // most members first: 情感树洞 (users 1, 2) leads
        assertTrue(Screens.texts(list(hot).getChildAt(0)).contains("情感树洞"));

        // Ui.footer asks the adapter for the view at its last position, the footer, and clicking
        // it requests the next page.
        Ui.footer(list(hot)).performClick();
        Ui.until(() -> rows(list(hot)) == 25);
        // An empty hint means the footer's content is hidden once no further page remains.
        assertEquals("", Ui.footerText(list(hot)));

        ((EditText) hot.findViewById(R.id.editSearchGroup)).setText("美食");
        // The search replaces the list with the matches for the key, here a single group.
        hot.findViewById(R.id.searchGroup).performClick();
        Ui.until(() -> rows(list(hot)) == 1);
        Ui.run(100);
        assertNotNull(Ui.find(list(hot), "美食分享"));
    }

    @Test
    public void joiningAddsTheGroupAndTellsTheUsersGroupCount() throws Exception {
        Session.loginAs(app, 1, 0);
        // Registered before the screen opens so the join's event is not missed, and unregistered
        // in finally so a failed assert does not leave it on the default bus for later tests.
        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        try {
            final HotGroupActivity hot = open(new Intent(app, HotGroupActivity.class));
            // Ui.row climbs from the name's TextView to the list's direct child, so findViewById
            // reaches the join button of that row and no other.
            Ui.row(list(hot), "旅行日记").findViewById(R.id.groupAddBtn).performClick();
            Ui.until(() -> !sent.events.isEmpty());
            assertEquals(4, sent.events.get(0).getHomeType());
            // The event carries 3, the same id that the store records for the joined group and
            // that opening the row passes as groupId.
            assertEquals(3, sent.events.get(0).getPosition());
            assertTrue(server.store.groupsOf(1).contains(3));
            // Gives the row time to redraw its button with the joined label.
            Ui.run(100);
            assertEquals("已加入", ((TextView) Ui.row(list(hot), "旅行日记").findViewById(R.id.groupAddBtn)).getText().toString());

            // User 1 already belongs to 情感树洞, so the button answers with a toast.
            Ui.row(list(hot), "情感树洞").findViewById(R.id.groupAddBtn).performClick();
            assertEquals("您已经加入过该小组了哦!", ShadowToast.getTextOfLatestToast());
            // A click on the row itself, not on its button, opens the group's posts with its id as
            // the groupId extra.
            Ui.row(list(hot), "旅行日记").performClick();
            Intent open = shadowOf(hot).getNextStartedActivity();
            assertEquals(GroupPostActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(3, open.getIntExtra("groupId", 0));
        } finally {
            EventBus.getDefault().unregister(sent);
        }
    }

    @Test
    public void loggedOutJoiningOpensTheLogin() throws Exception {
        // Not logged in: the join button sends the user to LoginActivity, and the join route never
        // reaches the server.
        HotGroupActivity hot = open(new Intent(app, HotGroupActivity.class));
        Ui.row(list(hot), "旅行日记").findViewById(R.id.groupAddBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.calls.contains("user/joingroup.json"));
    }

    @Test
    public void pickingAGroupForANewPost() throws Exception {
        Session.loginAs(app, 1, 0);
        // The group pick goes through the intent PostCreateActivity itself starts, so
        // HotGroupActivity opens with whatever extras that screen puts in it.
        PostCreateActivity create = Robolectric.buildActivity(PostCreateActivity.class).setup().get();
        create.findViewById(R.id.tv_check_group).performClick();
        HotGroupActivity hot = open(shadowOf(create).getNextStartedActivity());

        Ui.row(list(hot), "运动健身").performClick();
        // In picking mode a row click closes the screen and opens no group page; the chosen name
        // shows on the post screen's group label.
        assertTrue(hot.isFinishing());
        assertNull(shadowOf(hot).getNextStartedActivity());
        assertEquals("运动健身", ((TextView) create.findViewById(R.id.tv_check_group)).getText().toString());
    }
}
