/*
 * Drives another user's home screen against a stub server that the app reaches as a proxy, with
 * the viewer logged in as user 3 and mostly looking at user 2. Each test opens the screen, waits
 * for the profile text to appear, then clicks views. It then checks the stub store, the toast or
 * the intent the screen starts next. The last test sets a static ban flag before opening, so the
 * screen closes without asking the server for anything.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MeAttentionActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.MeFansActivity;
import social.ibananas.cn.activity.MeGroupActivity;
import social.ibananas.cn.entity.Topic;
import social.ibananas.cn.utils.Const;
import stubserver.StubServer;

/** Another user's home page: profile, posts, follow, report and the entries to the user's lists. */
@RunWith(RobolectricTestRunner.class)
public class FriendHomeTest {

    /**
     * A new stub server is started before each test and stopped after it.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 3, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs the full create-start-resume lifecycle, so the screen has already sent its
     * requests when this returns. The user to show is passed only as the string extra
     * OthersUserId.
     */
    static FriendHomeActivity open(String userId) {
        return Robolectric.buildActivity(FriendHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendHomeActivity.class).putExtra("OthersUserId", userId))
                .setup().get();
    }

    @Test
    public void profilePostsFollowAndReport() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main screen to fill Const.REPORT_REASON_LIST, the static list that the
        // report popup shows later. Clicking reason row 2 below needs it loaded.
        Wait.until(() -> Const.REPORT_REASON_LIST != null);
        FriendHomeActivity home = open("2");
        Wait.until(() -> Screens.texts(home).contains("小美的主页"));
        assertTrue(Screens.texts(home).contains("喜欢烘焙"));
        ListView posts = home.findViewById(R.id.loadListView);
        // Header and footer views count toward the adapter, so the post count is the total minus
        // both. For example, one header, one footer and two posts give 4 - 1 - 1 = 2.
        Wait.until(() -> posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() == 2);
        // Walks only the adapter positions that hold the two posts, starting after the headers.
        for (int i = posts.getHeaderViewsCount(); i < posts.getHeaderViewsCount() + 2; i++) {
            Topic topic = (Topic) posts.getAdapter().getItem(i);
            assertEquals(topic.getId() == 1 ? 1 : 0, topic.getIsSupport()); // the viewer liked post 1
        }

        home.findViewById(R.id.attentionThere).performClick();
        // The follow is asynchronous. Once the toast confirms the reply, the store must record
        // user 3 following user 2, and the follow button must be hidden.
        Wait.until(() -> "关注成功!".equals(Users.toast()));
        assertTrue(server.store.follows(3, 2));
        assertEquals(View.GONE, home.findViewById(R.id.attentionThere).getVisibility());

        home.findViewById(R.id.moreButton).performClick();
        // The more button shows a popup window rather than a dialog, so the reason list is reached
        // through the application's latest popup.
        ListView reasons = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        reasons.getAdapter().getView(2, null, reasons).performClick(); // 广告骚扰
        Wait.until(() -> server.store.reports.size() == 1);
        JSONObject report = server.store.reports.get(0);
        assertEquals(2, report.getIntValue("objectId"));
        assertEquals(2, report.getIntValue("reasonId"));
        // The main screen was needed only for the report reasons, so it is finished here.
        main.finish();
    }

    @Test
    public void entriesOpenTheUsersLists() throws Exception {
        FriendHomeActivity home = open("2");
        Wait.until(() -> Screens.texts(home).contains("小美的主页"));
        // The two arrays pair up by index: the n-th entry view must start the n-th screen class.
        int[] items = {R.id.groupItem, R.id.likeItem, R.id.fansItem, R.id.attentionItem};
        Class<?>[] screens = {MeGroupActivity.class, IntegralExchangeActivity.class, MeFansActivity.class, MeAttentionActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("OthersUserId"));
            // Each list screen receives both the user id and user 2's display name as extras.
            assertEquals("小美", next.getStringExtra("userName"));
        }
        ListView list = home.findViewById(R.id.loadListView);
        // Clicking the row at adapter position 1 opens the profile screen for the same user.
        list.getAdapter().getView(1, null, list).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MeDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("OthersUserId"));
    }

    @Test
    public void openedFromChatFollowsAndListsTheLoadedUser() throws Exception {
        // Opened from a chat, the screen gets only an account name and no user id. The checks
        // below show it takes id 2 from the loaded profile for both the follow and the fans entry.
        FriendHomeActivity home = Robolectric.buildActivity(FriendHomeActivity.class, new Intent(app, FriendHomeActivity.class)
                .putExtra("isChat", true).putExtra("Account", "banana2")).setup().get();
        Wait.until(() -> Screens.texts(home).contains("小美的主页"));
        home.findViewById(R.id.attentionThere).performClick();
        Wait.until(() -> "关注成功!".equals(Users.toast()));
        assertTrue(server.store.follows(3, 2));
        home.findViewById(R.id.fansItem).performClick();
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("OthersUserId"));
    }

    @Test
    public void bannedUserIsTurnedAway() throws Exception {
        // Static flag on the application. Set to 1, it marks the viewer as banned, and the screen
        // must finish as it opens.
        BaseApplication.isReport = 1;
        FriendHomeActivity home = open("2");
        // Gives any stray request time to reach the server, so the negative check on server.calls
        // below is meaningful.
        Wait.settle(300);
        assertTrue(home.isFinishing());
        assertEquals("您已被封号24小时,不能进行任何操作！", Users.toast());
        assertFalse(server.calls.contains("user/getothersuserspaceinfo.json"));
    }
}
