/*
 * Drives MainActivity against a StubServer. The tests cover its tab and title-strip switching, the
 * top buttons and the exit dialog, and the work done on start when logged in: location, report
 * reasons, the notice dot, the push account and the daily login reward. They also cover the
 * EventBus events handed on to the tab fragments and the download of a version update. Activities
 * are started through Opened, which tearDown closes along with the stub location property and the
 * server. Failures catches exceptions thrown inside the screen's own onEvent methods, which
 * EventBus would otherwise only log, so such an exception still fails the test.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.amap.api.location.AMapLocationClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MessageActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import social.ibananas.cn.activity.SearchTActivity;
import social.ibananas.cn.entity.IndexRecommend;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.event.GoShopCarEvent;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostFriendEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.event.PostThemeEvent;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.OneBtnDialogView;
import social.ibananas.cn.widget.VersionUpdateView;
import stubserver.StubServer;

/** The main screen: tabs, buttons and back dialog; what it does on start; the events it hands on; the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One per test instance; it holds every activity a test started so tearDown can close them
     * all.
     */
    private final Opened opened = new Opened();
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        opened.closeAll();
        // System properties live for the whole JVM, so the location set by one test is cleared
        // here and cannot reach later tests.
        System.clearProperty(AMapLocationClient.PROPERTY);
        server.stop();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call reports the next
     * activity started, or null once none is left.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The top titles of the current tab. */
    static List<String> titles(MainActivity main) {
        // Assumes every child of the title strip is a TextView, in display order.
        List<String> out = new ArrayList<>();
        ViewGroup strip = main.findViewById(R.id.titleLinearLayout);
        for (int i = 0; i < strip.getChildCount(); i++) {
            out.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return out;
    }

    @Test
    public void tabsButtonsAndBackDialog() throws Exception {
        MainActivity main = opened.start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(Arrays.asList("特卖", "推荐", "分类"), titles(main));
        // The home tab opens on page 1, 推荐, the middle of its three titles.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.wv_ShopRecommend));

        main.findViewById(R.id.findTab).performClick();
        assertEquals(Arrays.asList("广场", "日报", "帖子", "关注"), titles(main));
        assertNull(main.findViewById(R.id.wv_ShopRecommend));
        ((ViewGroup) main.findViewById(R.id.titleLinearLayout)).getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());

        main.findViewById(R.id.seduceTab).performClick();
        assertEquals(Arrays.asList("购物车"), titles(main));
        assertNotNull(main.findViewById(R.id.wv_ShopCar));

        // Logged out, the me tab opens the login screen and leaves the strip as it was.
        main.findViewById(R.id.meTab).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals(Arrays.asList("购物车"), titles(main));

        main.findViewById(R.id.messageBtn).performClick();
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // Logged out, the message screen is told of 0 system notices.
        assertEquals(0, message.getIntExtra("systemCount", -1));
        main.findViewById(R.id.searchBtn).performClick();
        assertEquals(SearchTActivity.class.getName(), started(main));
        main.findViewById(R.id.menuSwitch).performClick();
        assertEquals(PostCreateActivity.class.getName(), started(main));

        // Back first shows a confirm dialog. tv_no only dismisses it, and only tv_yes finishes the
        // screen.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你狠心离我而去?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    /** Records the failures of a screen's event handler (EventBus logs them and goes on). */
    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();
        /**
         * Set only after the screen has started, so failures from other subscribers are ignored.
         */
        Object screen;

        /**
         * greenrobot EventBus posts a SubscriberExceptionEvent when a subscriber throws. This
         * method keeps only those whose subscriber is the screen under test.
         */
        public void onEvent(SubscriberExceptionEvent e) {
            if (e.causingSubscriber == screen) {
                seen.add(e.throwable);
            }
        }
    }

    private int calls(String route) {
        // Counts how often the server was asked for a route: a route loaded once and then reloaded
        // counts 2.
        return Collections.frequency(new ArrayList<>(server.calls), route);
    }

    private static ListAdapter daily(ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter for its headers and footer; the
        // wrapped adapter holds only the data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void eventsReachTheirFragments() throws Exception {
        Session.loginAs(app, 1, 0);
        Failures failures = new Failures();
        EventBus bus = EventBus.getDefault();
        bus.register(failures);
        try {
            MainActivity main = opened.start(MainActivity.class);
            failures.screen = main;
            // the find and me tabs were never opened: the events for their pages wait for them
            bus.post(new PostLoveEvent(1, 9, 0, 2));
            bus.post(new PostCommentEvent(7, 0, 2));
            bus.post(new PostFriendEvent(true));
            bus.post(new PostMeRefresh(true));
            bus.post(new MePostEvent("新名字", ""));
            assertEquals(new ArrayList<Throwable>(), failures.seen);

            main.findViewById(R.id.findTab).performClick();
            ListView list = main.findViewById(R.id.slr_dayRefresh).findViewById(R.id.loadListView);
            // The daily list lives on the find tab and is empty until the server answers.
            Wait.until(() -> daily(list).getCount() > 0);
            IndexRecommend row = (IndexRecommend) daily(list).getItem(0);
            // The event carries the new comment count, five above the old one, and the row is
            // updated before post returns.
            int comments = row.getCommentCount() + 5;
            bus.post(new PostCommentEvent(comments, 0, row.getTopicId()));
            assertEquals(comments, ((IndexRecommend) daily(list).getItem(0)).getCommentCount());
            bus.post(new PostLoveEvent(1, row.getSupportCount() + 1, 0, row.getTopicId()));
            // Opening the find tab loads the follow list once; a PostFriendEvent makes it load
            // again, bringing the count to 2.
            Wait.until(() -> calls("user/getattentionlist.json") == 1);
            bus.post(new PostFriendEvent(true));
            Wait.until(() -> calls("user/getattentionlist.json") == 2);
            int groups = calls("user/getmygrouplist.json");
            // The same home type 4 and position 3 that joining a group sends, which makes the
            // group list load once more.
            bus.post(new MePostEvent(4, null, 3));
            Wait.until(() -> calls("user/getmygrouplist.json") == groups + 1);

            main.findViewById(R.id.meTab).performClick();
            Wait.until(() -> Screens.texts(main).contains("香蕉君"));
            // A name event changes the shown name at once. PostMeRefresh then reloads the profile
            // from the server, bringing back the stored name.
            bus.post(new MePostEvent("新名字", ""));
            assertTrue(Screens.texts(main).contains("新名字"));
            bus.post(new PostMeRefresh(true));
            Wait.until(() -> Screens.texts(main).contains("香蕉君"));
            // The five-value event saves the profile to the server: the tips, the description and
            // the birthday are each checked in the store.
            bus.post(new MePostEvent(3, "摄影", "新的简介", "香蕉君", "1990-06-01"));
            Wait.until(() -> "1990-06-01".equals(server.store.user(1).getString("birthday")));
            Wait.until(() -> "新的简介".equals(server.store.user(1).getString("description")));
            assertEquals("摄影", server.store.user(1).getString("tips"));

            // GoShopCarEvent switches to the cart tab, ExitEvent back to the home titles, and
            // PostThemeEvent sets the night title colour.
            bus.post(new GoShopCarEvent());
            assertEquals(Arrays.asList("购物车"), titles(main));
            bus.post(new ExitEvent());
            assertEquals(Arrays.asList("特卖", "推荐", "分类"), titles(main));
            bus.post(new PostThemeEvent(true));
            assertEquals(main.getResources().getColor(R.color.title_bg_night),
                    ((ColorDrawable) main.findViewById(R.id.relaLayout).getBackground()).getColor());
            assertEquals(new ArrayList<Throwable>(), failures.seen);
        } finally {
            bus.unregister(failures);
        }
    }

    @Test
    public void profileSavedBeforeTheMeTabGotItsOwn() throws Exception {
        Session.loginAs(app, 1, 0);
        Failures failures = new Failures();
        EventBus bus = EventBus.getDefault();
        bus.register(failures);
        try {
            // The removed record is put back before the event is posted. The event must save even
            // though the tab never received a profile, and it updates the same object held in me.
            JSONObject me = server.store.users.remove(1); // the me tab's profile request is refused
            MainActivity main = opened.start(MainActivity.class);
            failures.screen = main;
            main.findViewById(R.id.meTab).performClick();
            Wait.until(() -> calls("user/getuserspaceinfo.json") == 1);
            Wait.settle(200);
            server.store.users.put(1, me);
            bus.post(new MePostEvent(3, "摄影", "新的简介", "新名字", "1990-06-01"));
            Wait.until(() -> "新名字".equals(me.getString("nickName")) && "1990-06-01".equals(me.getString("birthday")));
            Wait.settle(200);
            assertEquals(new ArrayList<Throwable>(), failures.seen);
        } finally {
            bus.unregister(failures);
        }
    }

    @Test
    public void onCreateWhenLoggedIn() throws Exception {
        Session.loginAs(app, 1, 0);
        // The static fields are reset so the asserts below can only pass if this start loads them
        // again, whatever earlier tests left there.
        server.store.user(1).put("isReport", 1);
        // The location client is given its fix through this property. The screen sends the
        // district and the coordinate pair to the server, as the asserts below check.
        System.setProperty(AMapLocationClient.PROPERTY, "39.9087,116.3975,北京市,北京市,东城区,北京市东城区东长安街");
        Const.REPORT_REASON_LIST = null;
        BaseApplication.isReport = 0;
        MainActivity main = opened.start(MainActivity.class);

        Wait.until(() -> "东城区".equals(server.store.user(1).getString("area")));
        assertEquals("39.9087,116.3975", server.store.user(1).getString("coordinate"));
        // Both the report reason list and the user's isReport flag are loaded on start.
        Wait.until(() -> Const.REPORT_REASON_LIST != null && BaseApplication.isReport == 1);
        assertEquals("色情低俗", Const.REPORT_REASON_LIST.get(0).getContent());
        Wait.until(() -> main.findViewById(R.id.msgRemind).getVisibility() == View.VISIBLE);
        CloudPushService push = AlibabaSDK.getService(CloudPushService.class);
        // The push service must end up bound to the account made from the user's id.
        Wait.until(() -> "banana1".equals(push.getBoundAccount()));

        // With isLook unset, the daily reward shows as a dialog. Closing it opens the points rules
        // and sets isLook, so later rewards come as a toast.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof OneBtnDialogView);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("每日登录", ((TextView) reward.findViewById(R.id.titleView)).getText().toString());
        assertEquals(125, server.store.user(1).getIntValue("banana"));
        reward.findViewById(R.id.closeButton).performClick();
        assertEquals(PointsRuleActivity.class.getName(), started(main));
        assertTrue(SavePreference.getBoolean(app, "isLook"));

        main.findViewById(R.id.messageBtn).performClick();
        // The message screen is told of 2 system notices, and opening it hides the dot.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("systemCount", 0));
        assertEquals(View.GONE, main.findViewById(R.id.msgRemind).getVisibility());
    }

    @Test
    public void aNewMentionAloneShowsTheNoticeDot() throws Exception {
        Session.loginAs(app, 2, 1); // 小美 is @-ed in post 2; her other lists and the notices are seen
        // The saved notice id and the three marked lists leave nothing new except the mention, so
        // the dot and an atCount of 1 come from it alone.
        SavePreference.save(app, "SNotifyId", 2);
        for (String list : new String[] {"SupportIn", "SupportOut", "Comment"}) {
            server.store.markSeen(server.store.user(2), list);
        }
        MainActivity main = opened.start(MainActivity.class);

        Wait.until(() -> main.findViewById(R.id.msgRemind).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.messageBtn).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("atCount", 0));
    }

    @Test
    public void loginRewardOnceADayAsAToastOnceTheRulesWereSeen() throws Exception {
        Session.loginAs(app, 1, 0);
        // Rules already seen, so the reward shows as a toast, whose text carries a literal
        // backslash.
        SavePreference.save(app, "isLook", true);
        opened.start(MainActivity.class);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("本次登录香蕉数+5\\经验+5", ShadowToast.getTextOfLatestToast());
        assertEquals(125, server.store.user(1).getIntValue("banana"));

        ShadowToast.reset();
        opened.start(MainActivity.class);
        // The second start asks for the reward again, but the server gives none. The 200 ms wait
        // lets any late toast show before the assert.
        Wait.until(() -> Collections.frequency(new ArrayList<>(server.calls), "user/getbananabylogin.json") == 2);
        Wait.settle(200);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(125, server.store.user(1).getIntValue("banana"));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndOpenedForInstall() throws Exception {
        // A newer version offered by the stub server, whose fileUrl points at the stub file stored
        // below.
        JSONObject newer = new JSONObject();
        newer.put("newVersion", "1.1.0");
        newer.put("updateStatus", 0);
        newer.put("fileUrl", "http://files.stub.example/files/app-1.1.0.apk");
        newer.put("prompt", "修复了一些问题");
        server.store.versions.add(newer);
        server.store.files.put("app-1.1.0.apk", "APK".getBytes("UTF-8"));
        MainActivity main = opened.start(MainActivity.class);

        Wait.until(() -> update() != null);
        Dialog update = update();
        assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.updateContent)).getText().toString());
        // Pressing update closes the dialog and posts one notification for the download.
        update.findViewById(R.id.UpdateButton).performClick();
        assertFalse(update.isShowing());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notices).size());

        // peek leaves the intent in the queue, so the get that follows still receives it.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file is named after the version, and it holds the bytes the stub server
        // served.
        assertEquals("1.1.0.apk", apk.getName());
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /** The version dialog once it shows the update (it is empty until the check answers). */
    private static Dialog update() {
        // Returns the first shown VersionUpdateView that has an UpdateButton, or null while there
        // is none yet.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VersionUpdateView && d.findViewById(R.id.UpdateButton) != null) {
                return d;
            }
        }
        return null;
    }
}
