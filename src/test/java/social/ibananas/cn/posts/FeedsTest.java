/*
 * Drives the hot-post, daily and friends' feed fragments inside a real MainActivity under
 * Robolectric. A stub server is started before each test and stopped after it. Each test logs a
 * user in, adds one fragment through host() and waits until the list's row count reaches what the
 * stub store implies. It then acts on rows and checks the intents started, toasts, dialogs and the
 * store's state. Some tests edit the store mid-test, with new topics or follow records, so that
 * later requests see the new data.
 */
package social.ibananas.cn.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.adapter.HomeListAdapter;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.entity.IndexRecommend;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.fragment.CirOfFriendsFragment;
import social.ibananas.cn.fragment.DailyFragment;
import social.ibananas.cn.fragment.HotPostFragment;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import stubserver.Store;
import stubserver.StubServer;

/** The feeds of the find tab: 帖子 (hot posts), 日报 (daily) and 关注 (friends' posts). */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * Fresh for each test; useAsProxy routes the app's requests to it, and tests read and change
     * server.store and server.calls directly.
     */
    private StubServer server;
    /**
     * Set by host(); each call replaces it, so later lifecycle calls act only on the most recently
     * hosted screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Started before every test so each one begins from the store's starting data.
        server = StubServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        // Some tests stop the server themselves to go offline; it is stopped here again at the end
        // either way.
        server.stop();
    }

    /**
     * The fragment on the main screen (its bars cast their host to MainActivity), logged in as the user.
     * It is added on its own: the find tab would also start the groups' page, which is not this area's.
     */
    private View host(Fragment fragment, int userId) {
        // The login must come before setup(), since the screen and fragment read the session as
        // they start; the sex is taken from the store's own user record so the session matches the
        // server's data.
        Session.loginAs(RuntimeEnvironment.getApplication(), userId, server.store.user(userId).getIntValue("sex"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Committing and then running executePendingTransactions creates the fragment's view
        // synchronously, so getView() below returns the inflated page rather than null.
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        main.get().getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    /**
     * The feed fragments all expose their list under the loadListView id.
     */
    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.loadListView);
    }

    /**
     * A row can be an ad rather than a GroupTopic; those fall back to String.valueOf so title
     * comparisons inside waits do not throw a ClassCastException.
     */
    private static String title(ListView list, int i) {
        Object item = Posts.adapter(list).getItem(i);
        return item instanceof GroupTopic ? ((GroupTopic) item).getTitle() : String.valueOf(item);
    }

    /**
     * Each added topic gets a fresh id from nextId, group 4, creator 3 and the current time, so
     * under the newest sort the last one added, 加练19, comes first.
     */
    private void addTopics(int n) {
        for (int i = 0; i < n; i++) {
            JSONObject t = new JSONObject();
            t.put("id", server.store.nextId());
            t.put("groupId", 4);
            t.put("creator", 3);
            t.put("title", "加练" + i);
            // The tests expect the row for this content to show 跑步第19天, so the row is expected to
            // drop the line break and the spaces.
            t.put("content", "跑步\n第 " + i + " 天");
            t.put("createtime", Store.now());
            t.put("topicType", 1);
            server.store.topics.put(t.getIntValue("id"), t);
        }
    }

    /**
     * A down at y=10 and an up at y=600, 100 ms later, are fed straight to the refresh layout's
     * onTouchEvent; no move events are sent in between.
     */
    private static void pullToRefresh(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void hotPostsInThreeSortsRefreshAndLoadMore() throws Exception {
        final View hot = host(new HotPostFragment(), 1);
        // The first load gives six rows, five topics plus an ad at row 5, whose texts must include
        // a product name found in the store.
        Wait.until(() -> Posts.count(list(hot)) == 6);
        assertEquals("自制红烧肉", title(list(hot), 0));
        List<String> ad = Posts.rowTexts(list(hot), 5);
        assertTrue(ad.toString(), server.store.products.stream().anyMatch(p -> ad.contains(p.getString("productName"))));

        // newPostBtn switches to the newest sort, with 周末烘焙 on top; sameCityBtn then gives five
        // rows, and row 0 must not show 匿名吐槽.
        hot.findViewById(R.id.newPostBtn).performClick();
        Wait.until(() -> "周末烘焙".equals(title(list(hot), 0)));
        hot.findViewById(R.id.sameCityBtn).performClick();
        Wait.until(() -> Posts.count(list(hot)) == 5);
        assertFalse(Posts.rowTexts(list(hot), 0).contains("匿名吐槽"));

        // Twenty new topics fill a whole first page under the newest sort: 20 topics plus the ad
        // make 21 rows.
        addTopics(20);
        hot.findViewById(R.id.newPostBtn).performClick();
        Wait.until(() -> Posts.count(list(hot)) == 21);
        assertEquals("加练19", title(list(hot), 0));
        assertTrue(Posts.rowTexts(list(hot), 0).contains("跑步第19天"));
        // The next page adds six rows (21 to 27), starting with 周末烘焙.
        Posts.loadMore(list(hot));
        Wait.until(() -> Posts.count(list(hot)) == 27);
        assertEquals("周末烘焙", title(list(hot), 21));

        // Pulling to refresh reloads just the first page, so the count drops back from 27 to 21.
        pullToRefresh(hot.findViewById(R.id.srl_Refresh));
        Wait.until(() -> Posts.count(list(hot)) == 21);
    }

    /**
     * Returns the activity that owns the clicked view, for tests that go on to find the screen
     * that the click opened.
     */
    private static android.app.Activity tappedActivity(View v) {
        v.performClick();
        return (android.app.Activity) v.getContext();
    }

    /**
     * getNextStartedActivity pops the recorded intent, so each tap's intent is read once; it
     * returns null if the click started nothing.
     */
    private static Intent tapped(View v) {
        v.performClick();
        return org.robolectric.Shadows.shadowOf((android.app.Activity) v.getContext()).getNextStartedActivity();
    }

    @Test
    public void hotPostRowsOpenThePostAuthorGroupAndAdLikeAndShare() throws Exception {
        final View hot = host(new HotPostFragment(), 1);
        final ListView list = list(hot);
        Wait.until(() -> Posts.count(list) == 6);
        hot.findViewById(R.id.newPostBtn).performClick();
        // a refresh empties the list until the ad's request ends and the topics come back
        Wait.until(() -> Posts.count(list) == 6 && "周末烘焙".equals(title(list, 0)));

        // Under the newest sort, row 1 is topic 4, and its intent also carries isWeb set to true.
        Intent post = tapped(Posts.row(list, 1));
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("topicId", 0));
        assertTrue(post.getBooleanExtra("isWeb", false));
        Intent author = tapped(Posts.row(list, 0).findViewById(R.id.postUserImage));
        assertEquals(FriendHomeActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("2", author.getStringExtra("OthersUserId"));
        // Row 2 is an anonymous post: tapping its avatar starts no screen and shows a toast
        // instead.
        Posts.row(list, 2).findViewById(R.id.postUserImage).performClick();
        assertEquals("您无法浏览匿名用户的个人主页!", ShadowToast.getTextOfLatestToast());
        // The group link is reached as the fourth child of relaLayout, so a change to that
        // layout's child order shifts this index.
        Intent group = tapped(((ViewGroup) Posts.row(list, 0).findViewById(R.id.relaLayout)).getChildAt(3));
        assertEquals(GroupPostActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, group.getIntExtra("groupId", 0));
        assertEquals("美食分享", group.getStringExtra("groupName"));
        Intent ad = tapped(Posts.row(list, 5).findViewById(R.id.commodityButton));
        assertEquals(WebUrlActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("webUrl").startsWith("https://app.shop-demo.example/product/"));

        // The first tap likes topic 3 for user 1 and the second takes the like back; both the
        // item's isSupport flag and the store's record must follow each tap.
        View zan = Posts.row(list, 2).findViewById(R.id.zanLeftTextButton);
        zan.performClick();
        Wait.until(() -> ((GroupTopic) Posts.adapter(list).getItem(2)).getIsSupport() == 1);
        assertTrue(server.store.liked(3, 1));
        Posts.row(list, 2).findViewById(R.id.zanLeftTextButton).performClick();
        Wait.until(() -> ((GroupTopic) Posts.adapter(list).getItem(2)).getIsSupport() == 0);
        assertFalse(server.store.liked(3, 1));

        final View share = Posts.row(list, 0).findViewById(R.id.shareLeftTextButton);
        share.performClick();
        // The banana count is read before the QQ share so that the wait below can see the server
        // credit the reward.
        int bananas = server.store.user(1).getIntValue("banana");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        Wait.until(() -> server.store.user(1).getIntValue("banana") > bananas);
        // After one share, both the item's share count and the share button's text read 1.
        assertEquals(1, ((GroupTopic) Posts.adapter(list).getItem(0)).getShareCount());
        assertTrue(Posts.texts(share).contains("1"));

        // The voice cache file is named by the MD5 of the topic id "2" plus .amr; the player
        // shadow gets media info for that path so preparing it succeeds.
        File voice = new File(Environment.getExternalStorageDirectory(), "bananas/VoiceTemp/cache/" + BananaMD5Utils.md5("2") + ".amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Tapping play on row 3 fetches the voice into that file and moves the item's state to
        // pause while it plays.
        Posts.row(list, 3).findViewById(R.id.img_VoicePlay).performClick();
        Wait.until(() -> ((GroupTopic) Posts.adapter(list).getItem(3)).getPlayState() == GroupTopic.PlayState.pause);
        assertTrue(voice.exists());
    }

    @Test
    public void aRecycledRowShowsNoCountForAPostWithNone() throws Exception {
        final ListView list = list(host(new HotPostFragment(), 1));
        Wait.until(() -> Posts.count(list) == 6);
        // Index of 周末烘焙, a post with no comments, found by scanning so the test does not depend on
        // its position.
        int none = 0;
        while (!"周末烘焙".equals(title(list, none))) none++;
        assertEquals("自制红烧肉", title(list, 0));
        // Row 0 is built with a null convertView and shows a comment count of 2.
        View row = Posts.adapter(list).getView(0, null, list);
        assertTrue(Posts.texts(row.findViewById(R.id.commentLeftTextButton)).contains("2"));

        // Rebinding that same view to the post with no comments must clear the old 2, not carry it
        // over.
        row = Posts.adapter(list).getView(none, row, list);
        assertTrue(Posts.texts(row.findViewById(R.id.commentLeftTextButton)).isEmpty());
    }

    @Test
    public void aHotPostVoiceThatCannotBeLoadedIsNotShownPlaying() throws Exception {
        final ListView list = list(host(new HotPostFragment(), 1));
        Wait.until(() -> Posts.count(list) == 6);
        // Topic 2 sits at row 0, which is why its cache file name is the MD5 of "2".
        assertEquals(2, ((GroupTopic) Posts.adapter(list).getItem(0)).getId());
        File voice = new File(Environment.getExternalStorageDirectory(), "bananas/VoiceTemp/cache/" + BananaMD5Utils.md5("2") + ".amr");
        // addException makes loading that path fail with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getPath()), new java.io.IOException("corrupt"));
        Posts.row(list, 0).findViewById(R.id.img_VoicePlay).performClick();
        Wait.until(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
        // The settle gives any late state change time to land before the item is checked to still
        // be in play, not pause.
        Wait.settle(200);
        assertEquals(GroupTopic.PlayState.play, ((GroupTopic) Posts.adapter(list).getItem(0)).getPlayState());
    }

    @Test
    public void hotPostsShowTheLastFirstPageWhenTheServerCannotBeReached() throws Exception {
        final View online = host(new HotPostFragment(), 1);
        Wait.until(() -> Posts.count(list(online)) == 6);

        // With the server down, a second fragment shows five rows from the first page loaded
        // earlier, without the ad row.
        server.stop();
        final View offline = host(new HotPostFragment(), 1);
        Wait.until(() -> Posts.count(list(offline)) == 5);
        assertEquals("自制红烧肉", title(list(offline), 0));
    }

    /**
     * Collects the PostLoveEvents posted while this test object is registered on the default
     * EventBus.
     */
    private final List<PostLoveEvent> events = new ArrayList<PostLoveEvent>();

    /**
     * Must stay public and named onEvent, since greenrobot EventBus 2 finds its handlers by that
     * method name.
     */
    public void onEvent(PostLoveEvent e) {
        events.add(e);
    }

    /**
     * Daily feed items are IndexRecommend; the cast fails on any other feed.
     */
    private static IndexRecommend daily(ListView list, int i) {
        return (IndexRecommend) Posts.adapter(list).getItem(i);
    }

    @Test
    public void dailyRowsByTypeLikesAndLoadMoreByDate() throws Exception {
        final ListView list = list(host(new DailyFragment(), 1));
        // The first daily load gives two rows: row 0 links to group 2 and row 1 to topic 5.
        Wait.until(() -> Posts.count(list) == 2);

        Intent post = tapped(Posts.row(list, 1).findViewById(R.id.relaLayout));
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5, post.getIntExtra("topicId", 0));
        Intent group = tapped(Posts.row(list, 0).findViewById(R.id.centerImageView));
        assertEquals(GroupPostActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, group.getIntExtra("groupId", 0));
        assertEquals("美食分享", group.getStringExtra("groupName"));

        // The tap leaves topic 5 unliked for user 1, both in the list item and in the store.
        Posts.row(list, 1).findViewById(R.id.zanLeftTextButton).performClick();
        Wait.until(() -> daily(list, 1).getIsSupport() == 0);
        assertFalse(server.store.liked(5, 1));

        // Loading by date adds two older rows, asserted with no wait: row 3 is a web entry whose
        // top image opens WebUrlActivity, and row 2 points at topic 2.
        Posts.loadMore(list);
        assertEquals(4, Posts.count(list));
        Intent web = tapped(Posts.row(list, 3).findViewById(R.id.topImageView));
        assertEquals(WebUrlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.shop-demo.example/app/newhand.html", web.getStringExtra("webUrl"));
        assertEquals(2, daily(list, 2).getTopicId());
    }

    @Test
    public void dailyRowsOpenWhatTheListHoldsAfterItIsReplaced() throws Exception {
        final ListView list = list(host(new DailyFragment(), 1));
        Wait.until(() -> Posts.count(list) == 2);
        // The adapter's data is swapped for the same two items in reverse order; tapping row 0
        // must then open topic 5, so the click follows the adapter's current items.
        List<IndexRecommend> reversed = new ArrayList<IndexRecommend>();
        reversed.add(daily(list, 1));
        reversed.add(daily(list, 0));
        ((HomeListAdapter) Posts.adapter(list)).setData(reversed);

        Intent post = tapped(Posts.row(list, 0).findViewById(R.id.relaLayout));
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5, post.getIntExtra("topicId", 0));
    }

    @Test
    public void dailyLoadsMoreAfterTheMainScreenWasCoveredAndShownAgain() throws Exception {
        final ListView list = list(host(new DailyFragment(), 1));
        Wait.until(() -> Posts.count(list) == 2);
        // Runs the lifecycle of being covered by another screen and shown again; loading more must
        // still add two rows afterwards.
        main.pause().stop().restart().start().resume();
        Posts.loadMore(list);
        assertEquals(4, Posts.count(list));
    }

    /** A next page that comes after the main screen closed is dropped, not shown on a screen that is gone. */
    private void nextPageAfterClosing(ListView list, String route) throws Exception {
        // Everything up to destroy() runs while holding the store's monitor, so any server code
        // that synchronizes on the same store waits until the screen is gone.
        synchronized (server.store) {
            Adapter all = list.getAdapter();
            // list.getAdapter() is the ListView's own adapter, footer included, and its last view
            // is clicked to ask for the next page.
            all.getView(all.getCount() - 1, null, list).performClick();
            // Two calls to the route mean the first page plus the next page just requested.
            Wait.until(() -> Collections.frequency(server.calls, route) == 2);
            main.pause().stop().destroy();
        }
        Wait.settle(2000); // the replies come after the screen is gone
    }

    @Test
    public void feedPagesComingAfterTheMainScreenClosedAreDropped() throws Exception {
        final ListView daily = list(host(new DailyFragment(), 1));
        Wait.until(() -> Posts.count(daily) == 2);
        nextPageAfterClosing(daily, "group/getlastrecommendlist2.json");

        // The friends feed lists only posts by authors the user follows: twenty topics by user 3,
        // plus a follow record, fill a page so that a next page can be asked for.
        addTopics(20);
        JSONObject follow = new JSONObject();
        follow.put("userId", 3); // user 1 follows their author
        follow.put("friendId", 1);
        server.store.follows.add(follow);
        final ListView friends = list(host(new CirOfFriendsFragment(), 1));
        // At least 20 rather than exactly 20, since posts by other authors user 1 follows also
        // appear.
        Wait.until(() -> Posts.count(friends) >= 20);
        nextPageAfterClosing(friends, "group/getfriendscirclelist.json");
    }

    @Test
    public void aLikeMadeOnThePostPageShowsInTheDailyList() throws Exception {
        DailyFragment fragment = new DailyFragment();
        // Logged in as user 3 in this test.
        final ListView list = list(host(fragment, 3));
        Wait.until(() -> Posts.count(list) == 2);
        final PostDetailsActivity page = (PostDetailsActivity) Screens.next(tappedActivity(Posts.row(list, 1).findViewById(R.id.relaLayout)));
        // The like is tapped only after the post page has requested its support list and the page
        // has settled.
        Wait.until(() -> server.calls.contains("group/getsupportlist.json"));
        Wait.settle(300);

        // Registered only around the tap, and unregistered before events.get(0) is used.
        EventBus.getDefault().register(this);
        page.findViewById(R.id.goddessPostLike).performClick();
        Wait.until(() -> !events.isEmpty());
        EventBus.getDefault().unregister(this);
        fragment.setIsSupport(events.get(0)); // as MainActivity hands it on

        // After the handed-on event, topic 5's row reads liked with a count of 2.
        assertEquals(1, daily(list, 1).getIsSupport());
        assertEquals(2, daily(list, 1).getSupportCount());
    }

    @Test
    public void friendsFeedShowsThePostsOfTheFollowedOrAskToFollowSomeone() throws Exception {
        final View friends = host(new CirOfFriendsFragment(), 1);
        // User 1 follows authors with three posts, shown newest first, and the add-friend prompt
        // stays hidden.
        Wait.until(() -> Posts.count(list(friends)) == 3);
        assertEquals("周末烘焙", title(list(friends), 0));
        assertEquals("今天心情不错", title(list(friends), 1));
        assertEquals(View.GONE, friends.findViewById(R.id.lin_AddFriend).getVisibility());

        // User 4 follows nobody, so the prompt appears and its button opens AddAtttentionActivity.
        final View nobody = host(new CirOfFriendsFragment(), 4);
        Wait.until(() -> nobody.findViewById(R.id.lin_AddFriend).getVisibility() == View.VISIBLE);
        Intent add = tapped(nobody.findViewById(R.id.img_AddFriend));
        assertEquals(AddAtttentionActivity.class.getName(), add.getComponent().getClassName());
    }
}
