/*
 * Drives SearchTActivity, whose ViewPager holds three result tabs for posts, users and groups.
 * setUp logs in as user 1, opens the screen fresh and lets its pages settle. Queries go through
 * the one shared search box: searchFor presses the search button, while tab types a key and
 * presses a tab. Results are read from each tab fragment's list by shown text, and Ui.footerText
 * reads the load-more footer's hint to check the no-result, network-error and end-of-results
 * states.
 */
package social.ibananas.cn.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.SearchTActivity;
import stubserver.StubServer;

/** Search (SearchTActivity and its tabs for posts, users and groups). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SearchTActivityTest {

    /**
     * Index 0, 1 and 2 match the page positions that list uses to find each tab's fragment.
     */
    private static final int[] TABS = {R.id.postSearch, R.id.userSearch, R.id.groupSearch};

    private StubServer server;
    private Application app;
    /**
     * Replaced by the test that rebuilds the screen, so the helpers always act on the current
     * instance.
     */
    private SearchTActivity search;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 1, 0);
        search = Robolectric.buildActivity(SearchTActivity.class).setup().get();
        Ui.run(100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The result list of tab 0 (posts), 1 (users) or 2 (groups). */
    private ListView list(int tab) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments. The lookup finds only pages whose fragment has already been created, and
        // otherwise throws on null.
        return (ListView) search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.loadListView);
    }

    private void searchFor(String key) {
        ((EditText) search.findViewById(R.id.editSearch)).setText(key);
        // Sets the key first because the button searches whatever the box holds at the moment of
        // the click.
        search.findViewById(R.id.searchButton).performClick();
    }

    /** Switches to the tab; with a new key in the box that searches it too. */
    private void tab(int tab, String key) {
        ((EditText) search.findViewById(R.id.editSearch)).setText(key);
        // Pressing a tab switches the pager to that page; the key set just before decides what the
        // page searches.
        search.findViewById(TABS[tab]).performClick();
    }

    /**
     * Waits until a shown TextView in that tab's list has exactly this text.
     */
    private void until(final int tab, final String text) throws Exception {
        Ui.until(() -> Ui.find(list(tab), text) != null);
    }

    @Test
    public void anEmptyKeyIsRefused() throws Exception {
        // An empty key is refused on the screen itself, with a toast, and the topic search route
        // is never requested.
        searchFor("");
        Ui.run(100);
        assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("group/gettopiclist.json"));
    }

    @Test
    public void findsPostsUsersToFollowAndGroups() throws Exception {
        searchFor("红烧肉");
        // Posts are tab 0, the page that a search-button press fills.
        until(0, "自制红烧肉");

        tab(1, "小美");
        // User 1 already follows 小美, so her row shows the followed label. One click unfollows and
        // a second click follows again, and the store is checked after each.
        until(1, "已关注");
        Ui.find(list(1), "已关注").performClick();
        until(1, "+ 关注");
        assertFalse(server.store.follows(1, 2));
        Ui.find(list(1), "+ 关注").performClick();
        until(1, "已关注");
        assertTrue(server.store.follows(1, 2));
        // The row's relaLayout opens FriendHomeActivity, with the user id passed as the String
        // "2".
        Ui.row(list(1), "小美").findViewById(R.id.relaLayout).performClick();
        Intent friend = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendHomeActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("2", friend.getStringExtra("OthersUserId"));

        tab(2, "美食");
        until(2, "美食分享");
        // Counts laid-out children minus the footer. This works only because the tall screen set
        // in @Config lays out every row.
        assertEquals(1, list(2).getChildCount() - list(2).getFooterViewsCount());
    }

    @Test
    public void searchesAfterTheScreenIsRecreated() throws Exception {
        // recreate() destroys the activity and builds a new one, so the search must work through
        // the fragments the new instance finds or makes.
        search = Robolectric.buildActivity(SearchTActivity.class).setup().recreate().get();
        Ui.run(100);
        searchFor("红烧肉");
        until(0, "自制红烧肉");
    }

    @Test
    public void noResultAndANetworkErrorShowInTheFooter() throws Exception {
        searchFor("没有这样的内容");
        // A search with no match shows its note in the posts tab's footer.
        Ui.until(() -> "没有搜索到相关内容".equals(Ui.footerText(list(0))));
        // With the server stopped, the next request fails and the footer reports the network
        // failure.
        server.stop();
        searchFor("红烧肉");
        Ui.until(() -> "网络不给力，搜索失败".equals(Ui.footerText(list(0))));
    }

    @Test
    public void loadingPastTheLastResultsSaysThereIsNoMore() throws Exception {
        // Adds 20 copies each of topic 1, user 3 and group 5, named "同名" plus a fresh id. One id
        // is shared by each trio, so all three tabs get the same number of matches.
        for (int i = 0; i < 20; i++) {
            int id = server.store.nextId();
            JSONObject t = (JSONObject) server.store.topics.get(1).clone();
            t.put("id", id);
            t.put("title", "同名" + id);
            server.store.topics.put(id, t);
            JSONObject u = (JSONObject) server.store.user(3).clone();
            u.put("userId", id);
            u.put("nickName", "同名" + id);
            server.store.users.put(id, u);
            // Group 5's record is cloned before it is changed, so the seeded group keeps its own
            // id and name.
            JSONObject g = (JSONObject) server.store.groups.get(5).clone();
            g.put("id", id);
            g.put("groupName", "同名" + id);
            server.store.groups.put(id, g);
        }
        // For each tab in turn, one page of matches fills the first load. A single load-more after
        // it reaches the end, so the footer turns from the load-more hint to the no-more note.
        for (int tab = 0; tab < 3; tab++) {
            final int t = tab;
            tab(tab, "同名");
            if (tab == 0) {
                // The posts tab also gets a search-button press, the way the other tests fill it.
                searchFor("同名");
            }
            Ui.until(() -> "点击加载更多".equals(Ui.footerText(list(t))));
            Ui.footer(list(t)).performClick();
            Ui.until(() -> "没有更多了".equals(Ui.footerText(list(t))));
        }
    }
}
