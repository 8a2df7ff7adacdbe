/*
 * Tests the Found tab of MainActivity against StubServer: banners that auto-scroll and open one
 * screen per type, the grid of joined and recommended groups, joining with and without a login,
 * the header buttons with the ban check, banners cached offline, and replies that arrive after the
 * screen closed. square builds MainActivity and switches to the tab, waiting until the grid shows
 * its see-more cell; tap and next then click grid cells and read the activity a click started. The
 * tests run on a 1600dp-high screen configuration.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.HotGroupActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PeopleNearbyActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.fragment.FoundFragment;
import social.ibananas.cn.widget.autoscrollviewpager.AutoScrollViewPager;
import social.ibananas.cn.widget.autoscrollviewpager.PageIndicatorView;
import stubserver.StubServer;

/** The Found tab's square page (FoundFragment in MainActivity): banners, the group grid, joining, header buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FoundFragmentTest {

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

    /** MainActivity switched to the Found tab, once its grid shows the see-more cell. */
    private MainActivity square() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showFound(main);
        return main;
    }

    /**
     * The see-more cell comes after the group cells, so its presence means the group replies have
     * been answered and drawn.
     */
    private void showFound(final MainActivity main) throws Exception {
        main.findViewById(R.id.findTab).performClick();
        Ui.until(() -> Ui.find(main.findViewById(R.id.myGroupGridView), "查看更多") != null);
    }

    /**
     * Clicks the parent of the view carrying cellText, that is the cell itself; if no view has
     * that text, Ui.find returns null and this throws.
     */
    private static void tap(View grid, String cellText) {
        ((View) Ui.find(grid, cellText).getParent()).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only activities
     * started since the previous one; null means the click started none.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsAutoScrollingBannersAndMyAndRecommendedGroupsThreeInARow() throws Exception {
        Session.loginAs(app, 1, 0);
        MainActivity main = square();

        AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.focusmap);
        PageIndicatorView dots = (PageIndicatorView) main.findViewById(R.id.pageView);
        // One pager page per banner the server holds; after 10 seconds of looper time both the
        // pager and its dots must have moved from page 0 to page 1.
        assertEquals(server.store.banners.size(), banners.getAdapter().getCount());
        assertEquals(0, dots.getCurrentPage());
        Ui.run(10000);
        assertEquals(1, banners.getCurrentItem());
        assertEquals(1, dots.getCurrentPage());

        // user 1 joined two groups; 3 recommended asked for, the 2 not joined come, then the see-more cell
        ListView grid = (ListView) main.findViewById(R.id.myGroupGridView);
        // The 2篇帖子 count is read from the groupPostCount view inside the 情感树洞 cell.
        assertEquals("2篇帖子", ((android.widget.TextView) ((ViewGroup) Ui.find(grid, "情感树洞").getParent())
                .findViewById(R.id.groupPostCount)).getText().toString());
        assertNotNull(Ui.find(grid, "美食分享"));
        // Going up three parents from the 旅行日记 text reaches a row with exactly three children,
        // which is the three-in-a-row layout.
        assertEquals(3, ((ViewGroup) ((View) Ui.find(grid, "旅行日记").getParent().getParent()).getParent()).getChildCount());
        assertNotNull(Ui.find(grid, "运动健身"));
        // One 加入 button per recommended group user 1 has not joined.
        assertEquals(2, Ui.all(grid, "加入").size());

        tap(grid, "情感树洞");
        Intent open = next(main);
        assertEquals(GroupPostActivity.class.getName(), screen(open));
        // The tapped group's id 1 and name travel as extras to GroupPostActivity.
        assertEquals(1, open.getIntExtra("groupId", 0));
        assertEquals("情感树洞", open.getStringExtra("groupName"));
        tap(grid, "查看更多");
        assertEquals(HotGroupActivity.class.getName(), screen(next(main)));
    }

    @Test
    public void eachBannerTypeOpensItsScreen() throws Exception {
        // Each row is type, objectId, topicType; the asserts below expect type 1 to open
        // PostDetailsActivity with topicId 4 and isWeb true only for topicType 2, type 2 the group
        // 3, type 3 the webUrl, and types 4, 5, 6 and 8 the other screens in turn.
        int[][] banners = {{1, 4, 1}, {1, 4, 2}, {2, 3, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}, {6, 0, 0}, {8, 0, 0}};
        server.store.banners.clear();
        for (int[] b : banners) {
            JSONObject o = new JSONObject();
            o.put("type", b[0]);
            o.put("objectId", b[1]);
            o.put("topicType", b[2]);
            o.put("webUrl", "https://app.shop-demo.example/app/level.html");
            o.put("imgUrl", "");
            server.store.banners.add(o);
        }
        Session.loginAs(app, 1, 0);
        MainActivity main = square();
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.focusmap);

        Intent[] opened = new Intent[banners.length];
        for (int i = 0; i < banners.length; i++) {
            // After jumping to page i without animation, the child whose left edge equals the
            // scroll offset is the page on screen, so only that banner is clicked.
            pager.setCurrentItem(i, false);
            Ui.run(50);
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(c).performClick();
                }
            }
            // Reading the intent right after each click pairs opened[i] with banners[i].
            opened[i] = next(main);
        }
        assertEquals(PostDetailsActivity.class.getName(), screen(opened[0]));
        assertEquals(4, opened[0].getIntExtra("topicId", 0));
        assertFalse(opened[0].getBooleanExtra("isWeb", false));
        assertTrue(opened[1].getBooleanExtra("isWeb", false));
        assertEquals(GroupPostActivity.class.getName(), screen(opened[2]));
        assertEquals(3, opened[2].getIntExtra("groupId", 0));
        assertEquals(WebUrlActivity.class.getName(), screen(opened[3]));
        assertEquals("https://app.shop-demo.example/app/level.html", opened[3].getStringExtra("webUrl"));
        assertEquals(PeopleNearbyActivity.class.getName(), screen(opened[4]));
        assertEquals(IntegralExchangeActivity.class.getName(), screen(opened[5]));
        assertEquals(MeDataActivity.class.getName(), screen(opened[6]));
        assertEquals(PointsRuleActivity.class.getName(), screen(opened[7]));
    }

    @Test
    public void joiningFromTheGridNeedsALogin() throws Exception {
        // No login here, so the grid has no groups of one's own.
        MainActivity main = square();
        ListView grid = (ListView) main.findViewById(R.id.myGroupGridView);
        // no groups of one's own: 5 recommended asked for, the 4 recommended ones come
        assertEquals(4, Ui.all(grid, "加入").size());
        // Without a login the 加入 tap must open LoginActivity and never call user/joingroup.json.
        Ui.find(grid, "加入").performClick();
        assertEquals(LoginActivity.class.getName(), screen(next(main)));
        assertFalse(server.calls.contains("user/joingroup.json"));

        // After logging in as user 3, joining 情感树洞 through its own joinGroup button must leave
        // three 加入 buttons, add group 1 on the server and show the 2篇帖子 count.
        Session.loginAs(app, 3, 0);
        ((View) Ui.find(grid, "情感树洞").getParent()).findViewById(R.id.joinGroup).performClick();
        Ui.until(() -> Ui.all(grid, "加入").size() == 3);
        assertTrue(server.store.groupsOf(3).contains(1));
        assertNotNull(Ui.find(grid, "2篇帖子"));
    }

    @Test
    public void quittingTheLastGroupLeavesOnlyRecommendedGroups() throws Exception {
        // User 3 starts as a member of group 1, so the grid opens with that group's 2篇帖子 cell.
        server.store.groupsOf(3).add(1);
        Session.loginAs(app, 3, 0);
        MainActivity main = square();
        ListView grid = (ListView) main.findViewById(R.id.myGroupGridView);
        assertNotNull(Ui.find(grid, "2篇帖子"));

        server.store.groupsOf(3).clear();
        EventBus.getDefault().post(new MePostEvent(4, null, 0)); // as the joined-groups screen does after a quit
        // The reload is done once four 加入 buttons appear; the extra 500 ms lets pending replies
        // land before the joined cell is checked to be gone.
        Ui.until(() -> Ui.all(grid, "加入").size() >= 4);
        Ui.run(500);
        assertNull(Ui.find(grid, "2篇帖子"));
        assertEquals(4, Ui.all(grid, "加入").size());
    }

    @Test
    public void headerButtonsAndTheBanOnNearbyPeople() throws Exception {
        // Marking user 1 as reported on the server makes BaseApplication.isReport become 1 once
        // the tab loads, which the test waits for before tapping.
        server.store.user(1).put("isReport", 1);
        Session.loginAs(app, 1, 0);
        MainActivity main = square();
        Ui.until(() -> BaseApplication.isReport == 1);

        main.findViewById(R.id.nearbyPartner).performClick();
        // While isReport is 1 the nearby button starts nothing and shows the ban toast; resetting
        // it to 0 lets the same tap open PeopleNearbyActivity.
        assertNull(next(main));
        assertEquals("您已被封号24小时,不能进行任何操作！", ShadowToast.getTextOfLatestToast());
        BaseApplication.isReport = 0;
        main.findViewById(R.id.nearbyPartner).performClick();
        assertEquals(PeopleNearbyActivity.class.getName(), screen(next(main)));
        main.findViewById(R.id.freeExperience).performClick();
        assertEquals(IntegralExchangeActivity.class.getName(), screen(next(main)));
        main.findViewById(R.id.allGroupBtn).performClick();
        assertEquals(HotGroupActivity.class.getName(), screen(next(main)));
    }

    @Test
    public void backOnTheTabTheBannersStillScroll() throws Exception {
        Session.loginAs(app, 1, 0);
        MainActivity main = square();
        // Leaving for another tab and coming back must restart the auto-scroll: after 10 seconds
        // the pager is on page 1 again.
        main.findViewById(R.id.recommendTab).performClick();
        Ui.run(100);
        showFound(main);

        AutoScrollViewPager banners = (AutoScrollViewPager) main.findViewById(R.id.focusmap);
        assertEquals(server.store.banners.size(), banners.getAdapter().getCount());
        Ui.run(10000);
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void offlineTheCachedBannersShowAndOnlineAgainTheNewOnes() throws Exception {
        Session.loginAs(app, 1, 0);
        // The first visit loads the banners online; the next MainActivity, built with the server
        // stopped, must still show those 3 banners.
        square();
        server.stop();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.findTab).performClick();
        final AutoScrollViewPager cached = (AutoScrollViewPager) main.findViewById(R.id.focusmap);
        Ui.until(() -> cached.getAdapter() != null);
        assertEquals(3, cached.getAdapter().getCount());

        // A new server without the first banner; switching tabs away and back reloads, and the
        // pager must end with 2 pages instead of the cached 3.
        server = StubServer.start().useAsProxy();
        server.store.banners.remove(0);
        main.findViewById(R.id.recommendTab).performClick();
        Ui.run(100);
        main.findViewById(R.id.findTab).performClick();
        final AutoScrollViewPager fresh = (AutoScrollViewPager) main.findViewById(R.id.focusmap);
        Ui.until(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == 2);
    }

    @Test
    public void bannersAndGroupsAnsweredAfterTheScreenClosedAreDropped() throws Exception {
        Session.loginAs(app, 1, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.settle(1000); // the main screen's own requests are answered
        // The fragment is added, its requests awaited and the activity destroyed while this thread
        // holds the server.store lock; the test has no asserts and passes if the late replies
        // raise nothing.
        synchronized (server.store) {
            main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoundFragment()).commit();
            main.get().getSupportFragmentManager().executePendingTransactions();
            // Either request showing up in server.calls is enough to go on.
            Ui.until(() -> server.calls.contains("group/getappgroupbannerlist.json") || server.calls.contains("user/getmygrouplist.json"));
            Thread.sleep(200); // the other request is out too
            main.pause().stop().destroy();
        }
        Wait.settle(2000); // the replies come after the screen is gone
    }
}
