/*
 * Checks the Me tab of MainActivity: the profile loaded from the stub server, the same profile
 * shown from a cache once the server is stopped, and where each entry leads. Entries open screens,
 * web pages or a share dialog, while empty fan, post and group lists give toasts instead. The last
 * test holds the store's lock while opening the tab and destroying the screen, so a late profile
 * reply meets a destroyed screen.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.AboutActivity;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MeAttentionActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.MeFansActivity;
import social.ibananas.cn.activity.MeGroupActivity;
import social.ibananas.cn.activity.MePostListActivity;
import social.ibananas.cn.activity.SettingActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.event.MePostEvent;
import stubserver.StubServer;

/** The Me tab: the own profile (from the server, then from its cache) and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * setUp logs nobody in; each test picks its own user.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Also used by MeDataTest. It returns only once the tab shows the expected name, which shows
     * the profile reply has been applied.
     */
    static MainActivity meTab(String shown) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meTab).performClick();
        Wait.until(() -> shown.equals(((TextView) main.findViewById(R.id.userName)).getText().toString()));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsShownAndDrawnFromTheCacheWhenOffline() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
        MainActivity main = meTab("香蕉君");
        assertEquals("爱拍照的香蕉", text(main, R.id.userBrief));
        // Counts are drawn as the number, a space and the label.
        assertEquals("2 粉丝", text(main, R.id.tv_MeFans));
        assertEquals("1 关注", text(main, R.id.tv_MeAttention));
        assertEquals("Lv3", text(main, R.id.levelContent));

        // With the server gone, a fresh MainActivity must show the same profile at once, without
        // waiting, so the values come from the local cache.
        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.findViewById(R.id.meTab).performClick();
        assertEquals("香蕉君", text(offline, R.id.userName));
        assertEquals("2 粉丝", text(offline, R.id.tv_MeFans));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
        MainActivity main = meTab("香蕉君");
        // LinkedHashMap keeps insertion order, so the entries are clicked in the order listed.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.tv_MeEdit, MeDataActivity.class);
        entries.put(R.id.tv_MeFans, MeFansActivity.class);
        entries.put(R.id.tv_MeAttention, MeAttentionActivity.class);
        entries.put(R.id.itv_MeRelease, MePostListActivity.class);
        entries.put(R.id.itv_MeGroup, MeGroupActivity.class);
        entries.put(R.id.itv_MeIntegral, IntegralExchangeActivity.class);
        entries.put(R.id.imv_Setting, SettingActivity.class);
        entries.put(R.id.imv_About, AboutActivity.class);
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            main.findViewById(e.getKey()).performClick();
            // Each click's intent is taken off the queue before the next click.
            assertEquals(e.getValue().getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // These three entries open the web screen; the arrays pair by index with the title passed
        // as webTitle.
        int[] web = {R.id.itv_MeGrade, R.id.imv_MyOrderForm, R.id.imv_NoviceReading};
        String[] titles = {"等级", "我的订单", "新手必读"};
        for (int i = 0; i < web.length; i++) {
            main.findViewById(web[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebUrlActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("webTitle"));
        }

        main.findViewById(R.id.imv_ShareIt).performClick();
        Users.dialog().findViewById(R.id.ll_weixin).performClick();
        // Sharing through the ll_weixin target rewards bananas, and user 1's count in the store
        // must reach 125.
        Wait.until(() -> server.store.user(1).getIntValue("banana") == 125);
    }

    @Test
    public void emptyCountsToastAndEmptyFollowsOpenAddFollows() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 4, 1);
        // The nickname is set in the store before the tab loads, so meTab has a name to wait for.
        server.store.user(4).put("nickName", "新人");
        MainActivity main = meTab("新人");
        main.findViewById(R.id.tv_MeFans).performClick();
        assertEquals("还没有人关注过您哦!", Users.toast());
        main.findViewById(R.id.tv_MeAttention).performClick();
        // An empty follow list opens the add-follow screen instead of showing a toast.
        assertTrue(Screens.next(main) instanceof AddAtttentionActivity);
        main.findViewById(R.id.itv_MeRelease).performClick();
        assertEquals("您还未发布帖子哦，快去发布吧!", Users.toast());
        main.findViewById(R.id.itv_MeGroup).performClick();
        assertEquals("您还未加入过小组哦!", Users.toast());
    }

    @Test
    public void aFirstGroupJoinedOpensTheGroupList() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 4, 1);
        server.store.user(4).put("nickName", "新人");
        MainActivity main = meTab("新人");
        // Posting the event changes the tab without a reload, so the group entry now starts
        // MeGroupActivity instead of giving the empty-group toast seen in the previous test.
        EventBus.getDefault().post(new MePostEvent(4, null, 1));
        main.findViewById(R.id.itv_MeGroup).performClick();
        assertEquals(MeGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfileAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.settle(1000); // the main screen's own requests are answered
        // While this thread holds the store's monitor, any server code that synchronizes on the
        // store waits, so such a reply can only come after destroy.
        synchronized (server.store) {
            main.get().findViewById(R.id.meTab).performClick();
            // The profile request must be out before the screen is destroyed.
            Wait.until(() -> server.calls.contains("user/getuserspaceinfo.json"));
            main.pause().stop().destroy();
        }
        Wait.settle(2000); // the replies come after the screen is gone
    }
}
