/*
 * Covers the screen for choosing people to mention in a new post, reached from a group's post
 * screen. The chooser holds three pager tabs, and their list views are found through the tabs'
 * fragments. A choice made on one tab must show as chosen on the others, and the OK button returns
 * the count to the post screen, which sends the chosen ids with the topic. The second test builds
 * and destroys the chooser while holding the store's lock, then lets the replies land; it passes
 * as long as nothing throws.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.InvitationUserActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import stubserver.StubServer;

/** Choosing people to @ in a new post: three tabs, one choice shown on every tab, the ids sent with the post. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * Indexed by tab position: the id of the list view inside the fragment at that position.
     */
    private static final int[] LISTS = {R.id.recommendListView, R.id.attentionListView, R.id.nearbyListView};

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView[] tabs(InvitationUserActivity at) {
        ListView[] tabs = new ListView[3];
        for (int i = 0; i < 3; i++) {
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id, a
            // colon and the position. All three tabs must already have created fragments with
            // views, or f or its view is null here.
            Fragment f = at.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            tabs[i] = f.getView().findViewById(LISTS[i]);
        }
        return tabs;
    }

    /**
     * Returns the first row whose name text equals name, or -1 when no row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < Users.rows(list); i++) {
            if (name.equals(((TextView) Users.row(list, i).findViewById(R.id.invitation_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the label of the mention toggle in the row for name; it reads "取消@" once that person
     * is chosen.
     */
    private static String at(ListView list, String name) {
        return ((TextView) Users.row(list, rowOf(list, name)).findViewById(R.id.invitation_at)).getText().toString();
    }

    @Test
    public void chosenPeopleGoWithTheNewPost() throws Exception {
        GroupPostActivity group = Robolectric.buildActivity(GroupPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupPostActivity.class)
                        .putExtra("groupId", 2).putExtra("groupName", "美食分享")).setup().get();
        group.findViewById(R.id.createPost).performClick();
        PostCreateActivity create = Screens.next(group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the group comes a second later

        create.findViewById(R.id.re_ChooseAt).performClick();
        InvitationUserActivity at = Screens.next(create);
        ListView[] tabs = tabs(at);
        // Waits until all three tabs have loaded for user 1: 3 recommended, 1 followed and 2
        // nearby people.
        Wait.until(() -> Users.rows(tabs[0]) == 3 && Users.rows(tabs[1]) == 1 && Users.rows(tabs[2]) == 2);

        Users.row(tabs[1], 0).findViewById(R.id.invitation_at).performClick(); // 小美 among the follows
        // The choice is held outside any single tab, so the same person now shows as chosen in the
        // recommended and nearby tabs too.
        assertEquals("取消@", at(tabs[0], "小美"));
        assertEquals("取消@", at(tabs[2], "小美"));
        // Clicking the whole row, not its mention button, also chooses the person.
        Users.row(tabs[2], rowOf(tabs[2], "阿强")).performClick(); // nearby row
        assertEquals("取消@", at(tabs[0], "阿强"));
        at.findViewById(R.id.atOkButton).performClick();
        assertTrue(at.isFinishing());
        // Two people were chosen, so the post screen shows 2.
        assertEquals("2", ((TextView) create.findViewById(R.id.selectPeopleCount)).getText().toString());

        ((EditText) create.findViewById(R.id.edt_grouptopic_content)).setText("一起来吃");
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        Wait.until(() -> server.calls.contains("group/addtopic.json") && create.isFinishing());
        // If several topics share this content, the last one iterated wins; the test relies on
        // there being one.
        JSONObject topic = null;
        for (JSONObject t : server.store.topics.values()) {
            topic = "一起来吃".equals(t.getString("content")) ? t : topic;
        }
        // The chosen ids travel as a JSON array on the topic, and comparing the exact string fixes
        // both the ids and their order.
        assertEquals("[2,3]", topic.getJSONArray("peoples").toJSONString());
    }

    @Test
    public void listsComingAfterTheScreenClosedAreDropped() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 4, 1);
        // Everything from setup to destroy runs while this thread holds the store's monitor, so
        // any server code that synchronizes on the store waits until the screen is gone.
        synchronized (server.store) {
            ActivityController<InvitationUserActivity> at = Robolectric.buildActivity(InvitationUserActivity.class).setup();
            Wait.until(() -> !server.calls.isEmpty());
            Thread.sleep(200); // the other lists' requests are out too
            // The screen is torn down while its list requests may still be unanswered.
            at.pause().stop().destroy();
        }
        Wait.settle(2000); // the replies come after the screen is gone
    }
}
