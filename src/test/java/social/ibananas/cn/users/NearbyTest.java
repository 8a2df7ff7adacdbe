/*
 * Checks the people-nearby screen against a stub server that holds twenty extra users at one
 * coordinate besides its seed users, which makes twenty-two rows for user 1. The list pages twenty
 * rows at a time through a load-more footer. The filter() helper opens the screening panel, taps
 * the chosen options in order and confirms, and each confirm reloads the list from page one. Tests
 * cover paging, the sex and online filters, a row opening the person or the login screen, an empty
 * filter result that toasts and keeps the screen open, and a failed load-more that toasts only
 * once.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PeopleNearbyActivity;
import stubserver.StubServer;

/** People nearby: paged, filtered by sex and online state; a row opens the person. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Stopped in tearDown; the last test also stops it itself, in the middle of the test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
        // All twenty share the sex value 0 and the same coordinate, so with the seed users they
        // make up the 21 men counted below and fill exactly one page.
        for (int i = 0; i < 20; i++) {
            JSONObject u = server.store.newUser();
            u.put("nickName", "附近" + i);
            u.put("sex", 0);
            u.put("coordinate", "39.93,116.47");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the name label of data row i, skipping any list headers.
     */
    private static String name(ListView list, int i) {
        return ((TextView) Users.row(list, i).findViewById(R.id.userName)).getText().toString();
    }

    /**
     * Choices are tapped in the given order before the panel is confirmed, so a sex option and a
     * state option can be combined in one call.
     */
    private static void filter(PeopleNearbyActivity nearby, int... choices) {
        nearby.findViewById(R.id.screeningPeople).performClick();
        for (int c : choices) {
            nearby.findViewById(c).performClick();
        }
        nearby.findViewById(R.id.screenOk).performClick();
    }

    @Test
    public void pagedFilteredAndOpened() throws Exception {
        PeopleNearbyActivity nearby = Robolectric.buildActivity(PeopleNearbyActivity.class).setup().get();
        ListView list = nearby.findViewById(R.id.loadListView);
        // The first page holds twenty rows, and one load-more brings the remaining two, giving 20
        // + 2 = 22.
        Wait.until(() -> Users.rows(list) == 20);
        Users.loadMore(list);
        Wait.until(() -> Users.rows(list) == 22);
        assertEquals("阿强", name(list, 21)); // farthest last

        // Only one woman is seeded, so the women filter leaves a single row.
        filter(nearby, R.id.screenSexWoman);
        Wait.until(() -> Users.rows(list) == 1);
        assertEquals("小美", name(list, 0));
        filter(nearby, R.id.screenSexMan); // 21 men: a full first page turns load-more on
        Wait.until(() -> Users.rows(list) == 20);
        Users.loadMore(list);
        Wait.until(() -> Users.rows(list) == 21);
        filter(nearby, R.id.screenSexAll, R.id.stateOnline);
        // The filtered list must also come from the last request made, so that a reply to an
        // earlier request cannot satisfy the wait with a stale row.
        Wait.until(() -> Users.rows(list) == 1 && server.calls.lastIndexOf("user/getnearbypeoplelist.json") == server.calls.size() - 1);

        Users.row(list, 0).performClick();
        Intent home = shadowOf(nearby).getNextStartedActivity();
        assertEquals(FriendHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("OthersUserId"));

        // islogin set to -1 marks the app as logged out, so the same row now starts LoginActivity
        // in place of the person's page.
        BaseApplication.islogin = -1;
        Users.row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFilterWithoutUsersEmptiesTheListAndStays() throws Exception {
        PeopleNearbyActivity nearby = Robolectric.buildActivity(PeopleNearbyActivity.class).setup().get();
        ListView list = nearby.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(list) == 20);
        // The toast count is taken before the filter, so the wait below can only end on a toast
        // that the filter itself shows.
        int before = ShadowToast.shownToastCount();
        // No seeded man is online, so the filter returns no users at all.
        filter(nearby, R.id.screenSexMan, R.id.stateOnline); // no man is online
        Wait.until(() -> ShadowToast.shownToastCount() > before);
        assertEquals("已加载全部用户，请稍候再试!", ShadowToast.getTextOfLatestToast());
        // The earlier rows are gone, but the screen stays open, unlike the message lists that
        // close when empty.
        assertEquals(0, Users.rows(list));
        assertFalse(nearby.isFinishing());
    }

    @Test
    public void lostNetworkOnLoadMoreSaysSoOnce() throws Exception {
        PeopleNearbyActivity nearby = Robolectric.buildActivity(PeopleNearbyActivity.class).setup().get();
        ListView list = nearby.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(list) == 20);
        // The server is stopped only after the first page has loaded, so just the load-more
        // request fails.
        server.stop();
        int before = ShadowToast.shownToastCount();
        Users.loadMore(list);
        Wait.until(() -> ShadowToast.shownToastCount() > before);
        // The extra 200 ms gives a second toast time to appear; the count check then proves there
        // was exactly one.
        Wait.settle(200);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(20, Users.rows(list));
    }
}
