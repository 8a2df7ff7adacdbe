/*
 * Tests GroupPostActivity, a group's page whose two tabs list the same group's topics by hottest
 * and newest: the header with its join button, a group without posts, refresh and paging, a failed
 * first load, a new post, and like and comment counts driven by EventBus events. open builds the
 * page from groupId and groupName extras and waits until both lists carry their ad row; rows then
 * counts topic rows only. addTopics grows a group on the server so paging can be reached. The
 * tests run on a 3000dp-high screen configuration.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import stubserver.StubServer;

/** A group's page (GroupPostActivity with its two tabs): topics, header, refresh, load more, join, new post, counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class GroupPostActivityTest {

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

    private GroupPostActivity open(int groupId, String groupName) throws Exception {
        Intent intent = new Intent(app, GroupPostActivity.class).putExtra("groupId", groupId).putExtra("groupName", groupName);
        final GroupPostActivity page = Robolectric.buildActivity(GroupPostActivity.class, intent).setup().get();
        // Both tabs must be filled before a test reads either, followed by 100 ms more looper
        // time.
        Ui.until(() -> shown(list(page, 0)) && shown(list(page, 1)));
        Ui.run(100);
        return page;
    }

    /** The list has its adapter, and the adapter its topics: they are added with the ad row, once the ad's request ends. */
    private static boolean shown(ListView list) {
        // The adapter null check sits in the loop condition, so a list with no adapter yet reports
        // false.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupTopic && ((GroupTopic) item).getPostListAdvertisement() != null) {
                return true;
            }
        }
        return false;
    }

    /** The topic list of tab 0 (推荐, hottest) or 1 (最新, newest). */
    private static ListView list(GroupPostActivity page, int tab) {
        // Each tab has its own refresh layout and both lists share the id loadListView, so the
        // search starts from the tab's layout; null if that layout is not found.
        View f = page.findViewById(tab == 0 ? R.id.srl_GroupPostRefresh : R.id.srl_NewGroupPostRefresh);
        return f == null ? null : (ListView) f.findViewById(R.id.loadListView);
    }

    /** More topics in the group, newest last; the title of the last. */
    private String addTopics(int groupId, int n) {
        String title = null;
        for (int i = 0; i < n; i++) {
            // Each new topic is a copy of topic 3 with a fresh id from nextId, moved into groupId
            // and titled 话题 plus that id; only the last title is returned, and null when n is 0.
            JSONObject t = (JSONObject) server.store.topics.get(3).clone();
            int id = server.store.nextId();
            t.put("id", id);
            t.put("groupId", groupId);
            title = "话题" + id;
            t.put("title", title);
            server.store.topics.put(id, t);
        }
        return title;
    }

    private static int rows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // An item counts only if it is a GroupTopic with no ad, so the ad row and any
            // non-topic item are left out.
            n += item instanceof GroupTopic && ((GroupTopic) item).getPostListAdvertisement() == null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsBothSortsUnderTheGroupHeaderAndJoins() throws Exception {
        Session.loginAs(app, 3, 0);
        GroupPostActivity page = open(1, "情感树洞");

        for (int tab = 0; tab < 2; tab++) {
            List<String> texts = Screens.texts(list(page, tab));
            assertTrue(texts.contains("情感树洞"));
            assertTrue(texts.contains("说说心里话"));
            assertTrue(texts.contains("加入"));
            // hottest: 今天心情不错 has two likes and a comment; newest: 匿名吐槽 is the later one
            int liked = texts.indexOf("今天心情不错"), later = texts.indexOf("匿名吐槽");
            assertTrue(liked >= 0 && later >= 0);
            assertEquals(tab == 0, liked < later);
        }

        // After joining from tab 0 the server must have user 3 in group 1, and 说说心里话 must no
        // longer be found in that list.
        Ui.find(list(page, 0), "加入").performClick();
        Ui.until(() -> server.store.groupsOf(3).contains(1) && Ui.find(list(page, 0), "说说心里话") == null);
        assertEquals("加入小组 情感树洞 成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupWithoutPostsStillShowsItsHeader() throws Exception {
        Session.loginAs(app, 3, 0);
        // Group 5 has no topics, yet both tabs must show its name, 每月一本书 and 加入, with zero topic
        // rows.
        GroupPostActivity page = open(5, "读书会");
        for (int tab = 0; tab < 2; tab++) {
            List<String> texts = Screens.texts(list(page, tab));
            assertTrue(texts.containsAll(Arrays.asList("读书会", "每月一本书", "加入")));
            assertEquals(0, rows(list(page, tab)));
        }
    }

    @Test
    public void aMemberSeesNoJoinButton() throws Exception {
        Session.loginAs(app, 1, 0);
        GroupPostActivity page = open(1, "情感树洞");
        // User 1 is a member of group 1, so neither tab shows 加入 while the header text is there.
        assertNotNull(Ui.find(list(page, 0), "说说心里话"));
        assertNull(Ui.find(list(page, 0), "加入"));
        assertNull(Ui.find(list(page, 1), "加入"));
    }

    @Test
    public void refreshShowsNewTopicsAndLoadMoreAppendsTheNextPage() throws Exception {
        Session.loginAs(app, 1, 0);
        // With 18 more topics the newest tab's first page holds 20 rows and a footer offering
        // more.
        addTopics(1, 18);
        final GroupPostActivity page = open(1, "情感树洞");
        assertEquals(20, rows(list(page, 1)));
        assertEquals("点击加载更多", Ui.footerText(list(page, 1)));

        final String added = addTopics(1, 1);
        // Pulling to refresh reloads the first page: the new topic appears while the count stays
        // 20; one footer tap then appends the remaining row, making 21, and the footer text
        // becomes empty.
        Ui.pull(page.findViewById(R.id.srl_NewGroupPostRefresh));
        Ui.until(() -> Ui.find(list(page, 1), added) != null);
        assertEquals(20, rows(list(page, 1)));
        Ui.footer(list(page, 1)).performClick();
        Ui.until(() -> rows(list(page, 1)) == 21);
        assertEquals("", Ui.footerText(list(page, 1)));
        // Loading the next page must not add a second header, so 情感树洞 is found once.
        assertEquals(1, Ui.all(list(page, 1), "情感树洞").size());
    }

    @Test
    public void aFailedFirstLoadThenARefreshShowsTheGroupHeader() throws Exception {
        Session.loginAs(app, 3, 0);
        // The server is down while the page builds, so its first load fails; after the server
        // comes back, each tab's pull to refresh must bring in the header with 说说心里话 and 加入.
        server.stop();
        Intent intent = new Intent(app, GroupPostActivity.class).putExtra("groupId", 1).putExtra("groupName", "情感树洞");
        final GroupPostActivity page = Robolectric.buildActivity(GroupPostActivity.class, intent).setup().get();
        Wait.settle(500);
        server = StubServer.start().useAsProxy();
        for (int tab = 0; tab < 2; tab++) {
            final ListView list = list(page, tab);
            Ui.pull(page.findViewById(tab == 0 ? R.id.srl_GroupPostRefresh : R.id.srl_NewGroupPostRefresh));
            Ui.until(() -> list.getAdapter() != null && Ui.find(list, "说说心里话") != null);
            assertNotNull(Ui.find(list, "加入"));
        }
    }

    @Test
    public void firstPagesComingAfterTheScreenClosedAreDropped() throws Exception {
        Session.loginAs(app, 1, 0);
        Intent intent = new Intent(app, GroupPostActivity.class).putExtra("groupId", 1).putExtra("groupName", "情感树洞");
        ActivityController<GroupPostActivity> page = Robolectric.buildActivity(GroupPostActivity.class, intent);
        // As in the Found tab test, the page is set up, its first request awaited and the page
        // destroyed while this thread holds the server.store lock; there are no asserts, so the
        // test passes if the late replies raise nothing.
        synchronized (server.store) {
            page.setup();
            Ui.until(() -> !server.calls.isEmpty());
            Thread.sleep(200); // the page's other requests are out too
            page.pause().stop().destroy();
        }
        Wait.settle(2000); // the replies come after the screen is gone
    }

    @Test
    public void loadingPastTheLastPageSaysThereIsNoMore() throws Exception {
        Session.loginAs(app, 1, 0);
        addTopics(1, 18);
        final GroupPostActivity page = open(1, "情感树洞");
        // The hottest tab also starts at 20 rows; one footer tap must end with 没有更多了 and no extra
        // rows.
        assertEquals(20, rows(list(page, 0)));

        Ui.footer(list(page, 0)).performClick();
        Ui.until(() -> "没有更多了".equals(Ui.footerText(list(page, 0))));
        assertEquals(20, rows(list(page, 0)));
    }

    @Test
    public void aNewPostIsMadeInThisGroup() throws Exception {
        Session.loginAs(app, 1, 0);
        GroupPostActivity page = open(2, "美食分享");
        // The new-post button starts PostCreateActivity; built from that intent, it must show 美食分享
        // as its chosen group.
        page.findViewById(R.id.createPost).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PostCreateActivity.class.getName(), intent.getComponent().getClassName());
        PostCreateActivity create = Robolectric.buildActivity(PostCreateActivity.class, intent).setup().get();
        Ui.run(1000);
        assertEquals("美食分享", ((TextView) create.findViewById(R.id.tv_check_group)).getText().toString());
    }

    @Test
    public void likeAndCommentCountsFollowTheirEventsInBothTabs() throws Exception {
        Session.loginAs(app, 1, 0);
        GroupPostActivity page = open(1, "情感树洞");
        // These two events must set the 匿名吐槽 row to 9 likes and 7 comments in both tabs; 100 ms of
        // looper time lets the lists redraw first.
        EventBus.getDefault().post(new PostLoveEvent(1, 9, 0, 3));
        EventBus.getDefault().post(new PostCommentEvent(7, 0, 3));
        Ui.run(100);
        for (int tab = 0; tab < 2; tab++) {
            // Ui.row finds the row holding the title; the first text under each button is its
            // count.
            View row = Ui.row(list(page, tab), "匿名吐槽");
            assertEquals("9", Screens.texts(row.findViewById(R.id.zanLeftTextButton)).get(0));
            assertEquals("7", Screens.texts(row.findViewById(R.id.commentLeftTextButton)).get(0));
        }
    }
}
