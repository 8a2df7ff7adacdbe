/*
 * Checks the post page against a local server: showing a post with its author, likes and comments,
 * paging and re-sorting comments, liking, commenting, replying, following, reporting, sharing, the
 * emoji panel, pictures and voice playback. The test registers itself on the default EventBus in
 * setUp, so onEvent collects every BaseEvent the page posts. tearDown unregisters it before
 * stopping the server. openPost logs in as a given user, opens a topic and waits until the like
 * list has been requested and the comment adapter exists. Other helpers put comments straight into
 * the store or send one through the input box.
 */
package social.ibananas.cn.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.ImageBrowserActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.entity.GroupTopicComment;
import social.ibananas.cn.entity.ReportReason;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import stubserver.Store;
import stubserver.StubServer;

/** The post page: the post, its comments and likers, and what the user does there. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    private StubServer server;
    /**
     * Filled by onEvent in posting order; tests index into it, so 0 is the first event posted
     * since setUp.
     */
    private final List<BaseEvent> events = new ArrayList<BaseEvent>();

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        // Registered before any page opens, so no event from the page is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * This EventBus finds subscriber methods by the name onEvent, and a BaseEvent parameter
     * receives every event that is a subclass of it.
     */
    public void onEvent(BaseEvent e) {
        events.add(e);
    }

    private PostDetailsActivity openPost(int topicId, int asUser) throws Exception {
        // Logs in with the user's own sex value taken from the store.
        Session.loginAs(RuntimeEnvironment.getApplication(), asUser, server.store.user(asUser).getIntValue("sex"));
        final PostDetailsActivity page = Posts.open(PostDetailsActivity.class, "topicId", topicId);
        // Both a finished like-list request and an adapter are needed before the page can be
        // asserted on; settling then lets the remaining responses land.
        Wait.until(() -> server.calls.contains("group/getsupportlist.json") && Posts.adapter(list(page)) != null);
        Wait.settle(300);
        return page;
    }

    private static LoadListView list(PostDetailsActivity page) {
        return (LoadListView) page.findViewById(R.id.loadListView);
    }

    /**
     * Adds n comments by user 3 directly in the store, with ids from nextId and texts "评论0" to
     * "评论n-1", so the list has more than one page of 20.
     */
    private void addComments(int topicId, int n) {
        for (int i = 0; i < n; i++) {
            JSONObject c = new JSONObject();
            c.put("id", server.store.nextId());
            c.put("topicId", topicId);
            c.put("creator", 3);
            c.put("content", "评论" + i);
            c.put("createtime", Store.now());
            server.store.comments.put(c.getIntValue("id"), c);
        }
    }

    /**
     * Waits for the store to grow rather than for a toast, then settles so the list and counts on
     * the page are updated too.
     */
    private void send(PostDetailsActivity page, String text) throws Exception {
        final int before = server.store.comments.size();
        page.inputView.setText(text);
        page.findViewById(R.id.sendMessage).performClick();
        Wait.until(() -> server.store.comments.size() > before);
        Wait.settle(300);
    }

    /**
     * Relies on the store's iteration order putting the newest comment last.
     */
    private JSONObject lastComment() {
        List<JSONObject> all = new ArrayList<JSONObject>(server.store.comments.values());
        return all.get(all.size() - 1);
    }

    /**
     * Uses whatever popup was shown last, so the page's moreButton or a long press must have
     * opened it first.
     */
    private static void tapPopup(int id) {
        Posts.popup().findViewById(id).performClick();
    }

    @Test
    public void showsThePostItsAuthorLikersAndCommentsInBothOrdersPageByPage() throws Exception {
        // Topic 2 already has 2 comments, so 23 more make 25: one page of 20, then 5 more.
        addComments(2, 23);
        final PostDetailsActivity page = openPost(2, 2);

        List<String> shown = Screens.texts(page);
        assertTrue(shown.toString(), shown.contains("自制红烧肉"));
        assertTrue(shown.contains("第一次做，请大家点评"));
        assertTrue(shown.contains("香蕉君"));
        assertTrue(shown.contains("12''"));
        // Topic 2 starts with one like, which the like test raises to "2喜欢".
        assertTrue(shown.contains("1喜欢"));
        ListView list = list(page);
        assertEquals(20, Posts.count(list));
        assertTrue(Posts.rowTexts(list, 0).contains("看起来好好吃"));
        // A reply row shows "@name:" before the quoted text.
        assertTrue(Posts.rowTexts(list, 1).toString(), Posts.rowTexts(list, 1).contains("@小美:看起来好好吃"));
        // 2 + 23 = 25 rows once the second page loads.
        Posts.loadMore(list);
        assertEquals(25, Posts.count(list));

        page.findViewById(R.id.moreButton).performClick();
        tapPopup(R.id.commentSort);
        // After switching the order, the list reloads from the first page of 20, with the newest
        // added comment, "评论22", on top.
        Wait.until(() -> Posts.count(list(page)) == 20 && Posts.rowTexts(list(page), 0).contains("评论22"));
        // The popup item then offers the other order, "评论正序".
        assertEquals("评论正序", ((TextView) Posts.popup().findViewById(R.id.commentSort)).getText().toString());
    }

    @Test
    public void likeAndUnlikeCountOnTheServerAndTellTheLists() throws Exception {
        final PostDetailsActivity page = openPost(2, 3);
        View like = page.findViewById(R.id.goddessPostLike);

        like.performClick();
        // User 3 likes topic 2; the wait needs both the store update and an event, since the event
        // is posted after the response.
        Wait.until(() -> server.store.liked(2, 3) && !events.isEmpty());
        PostLoveEvent liked = (PostLoveEvent) events.get(0);
        assertEquals(1, liked.getIsSupport());
        // The count goes from 1 to 2 and the event carries it, so other lists can update without
        // reloading.
        assertEquals(2, liked.getSupportCount());
        assertEquals(2, liked.getTopicId());
        Wait.until(() -> Screens.texts(page).contains("2喜欢"));

        like.performClick();
        // A second tap unlikes: isSupport 0 and the count back to 1.
        Wait.until(() -> !server.store.liked(2, 3) && events.size() == 2);
        assertEquals(0, ((PostLoveEvent) events.get(1)).getIsSupport());
        assertEquals(1, ((PostLoveEvent) events.get(1)).getSupportCount());
    }

    @Test
    public void commentReplyAndAnonymousCommentReachTheServerAndTheList() throws Exception {
        addComments(2, 23);
        final PostDetailsActivity page = openPost(2, 3);

        send(page, "真香真香");
        JSONObject c = lastComment();
        assertEquals("真香真香", c.getString("content"));
        assertEquals(3, c.getIntValue("creator"));
        // A comment that is not a reply has commentId 0.
        assertEquals(0, c.getIntValue("commentId"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("评论发表成功!"));
        Wait.until(() -> events.size() == 1);
        // 25 existing comments plus this one gives 26.
        assertEquals(26, ((PostCommentEvent) events.get(0)).getCommentCount());

        Posts.row(list(page), 0).performClick();
        // Tapping row 0 switches the input to reply mode, with the row author's name in the hint.
        assertEquals("回复@小美", page.inputView.getHint().toString());
        send(page, "同意楼上");
        assertEquals(1, lastComment().getIntValue("commentId"));
        // The reply points at comment 1, the comment shown in row 0, and at its author, user 2.
        assertEquals(2, lastComment().getIntValue("toCommenterId"));

        page.findViewById(R.id.anonymousCheckBox).performClick();
        send(page, "悄悄说一句");
        assertEquals(1, lastComment().getIntValue("isAnonymous"));
        // The anonymous comment carries no reply target, and the hint returns to the default text.
        assertEquals(0, lastComment().getIntValue("commentId"));
        assertEquals(0, lastComment().getIntValue("toCommenterId"));
        assertEquals("说点什么吧...", page.inputView.getHint().toString());
    }

    @Test
    public void refusals() throws Exception {
        PostDetailsActivity page = openPost(2, 3);
        int before = server.store.comments.size();
        page.inputView.setText("好");
        page.findViewById(R.id.sendMessage).performClick();
        // One character is refused with the two-character minimum message, and nothing is sent.
        assertEquals("评论内容不可少于2字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.comments.size());

        // Clearing the login flag makes sending open the login screen instead of posting.
        BaseApplication.islogin = 0;
        page.inputView.setText("好吃好吃");
        page.findViewById(R.id.sendMessage).performClick();
        assertEquals(LoginActivity.class.getName(), Posts.started(page).getComponent().getClassName());

        Session.loginAs(page, 3, 0);
        // Topic 999 is not in the store, so the page shows the failure toast and finishes.
        final PostDetailsActivity gone = Posts.open(PostDetailsActivity.class, "topicId", 999);
        Wait.until(gone::isFinishing);
        assertEquals("网络不通畅，或帖子获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followTheAuthorReportThePostAndShareIt() throws Exception {
        // The report popup lists Const.REPORT_REASON_LIST, so it is filled from the store's
        // reasons before the page opens.
        Const.REPORT_REASON_LIST = FastJSONParser.getBeanList(JSON.toJSONString(server.store.reportReasons), ReportReason.class);
        final PostDetailsActivity page = openPost(5, 3);
        // Topic 5 has no comments, so the list is empty.
        assertEquals(0, Posts.count(list(page)));

        page.findViewById(R.id.moreButton).performClick();
        tapPopup(R.id.attentionTextView);
        // Following from the menu makes user 3 follow user 2, the author of topic 5.
        Wait.until(() -> server.store.follows(3, 2));
        Wait.until(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.moreButton).performClick();
        tapPopup(R.id.cmtTextView);
        ListView reasons = (ListView) Posts.popup().findViewById(R.id.listView);
        // Row 1 of the reason list is reason id 2, reported against topic 5 with kind "TopicId".
        Posts.row(reasons, 1).performClick();
        Wait.until(() -> server.store.reports.size() == 1);
        JSONObject report = server.store.reports.get(0);
        assertEquals("TopicId", report.getString("kind"));
        assertEquals(5, report.getIntValue("objectId"));
        assertEquals(2, report.getIntValue("reasonId"));

        page.findViewById(R.id.moreButton).performClick();
        tapPopup(R.id.shareTextView);
        int bananas = server.store.user(3).getIntValue("banana");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        // Sharing through the WeChat item raises user 3's banana count on the server.
        Wait.until(() -> server.store.user(3).getIntValue("banana") > bananas);
    }

    @Test
    public void commentLikesAndCommentReports() throws Exception {
        Const.REPORT_REASON_LIST = FastJSONParser.getBeanList(JSON.toJSONString(server.store.reportReasons), ReportReason.class);
        final PostDetailsActivity page = openPost(2, 3);
        // Row 1 is comment 2, which the report at the end of the test confirms through objectId 2.
        View row = Posts.row(list(page), 1);

        row.findViewById(R.id.likeButton).performClick();
        // The adapter item's isSupport turns 1 once the server answers, and the same row view
        // shows the new count "1".
        Wait.until(() -> ((GroupTopicComment) Posts.adapter(list(page)).getItem(1)).getIsSupport() == 1);
        assertTrue(server.store.likersOf(2).contains(3));
        assertEquals("1", ((TextView) row.findViewById(R.id.likeText)).getText().toString());
        // A fresh row is built from the adapter so the second tap acts on the updated like state.
        row = Posts.row(list(page), 1);
        row.findViewById(R.id.likeButton).performClick();
        Wait.until(() -> !server.store.likersOf(2).contains(3));

        // A long press opens the report reasons; picking reason 0 files a "CommentId" report for
        // comment 2.
        row.performLongClick();
        ListView reasons = (ListView) Posts.popup().findViewById(R.id.listView);
        Posts.row(reasons, 0).performClick();
        Wait.until(() -> server.store.reports.size() == 1);
        assertEquals("CommentId", server.store.reports.get(0).getString("kind"));
        assertEquals(2, server.store.reports.get(0).getIntValue("objectId"));
    }

    @Test
    public void emojiPanelInsertsAndDeletesWholeFaces() throws Exception {
        PostDetailsActivity page = openPost(2, 3);
        page.findViewById(R.id.imageFace).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_face_container).getVisibility());

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) page.findViewById(R.id.face_viewpager);
        GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        // The first face on page 0 inserts its whole token, "#[face/aliwx_s001.png]#", as text.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        EditText input = page.inputView;
        assertEquals("#[face/aliwx_s001.png]#", input.getText().toString());
        // The last cell of a face page is delete, and one tap removes the whole token, not one
        // character.
        int del = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(del, null, grid), del, del);
        assertEquals("", input.getText().toString());
    }

    private static boolean playing(ImageView button) {
        // Counts the voice as playing when the button's drawable was created from
        // R.mipmap.play_btn_14.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.play_btn_14;
    }

    @Test
    public void authorPicturesAndVoice() throws Exception {
        PostDetailsActivity page = openPost(1, 3);
        page.findViewById(R.id.userHeadImg).performClick();
        Intent author = Posts.started(page);
        assertEquals(FriendHomeActivity.class.getName(), author.getComponent().getClassName());
        // The author's id is passed as a String extra, "2".
        assertEquals("2", author.getStringExtra("OthersUserId"));

        android.widget.LinearLayout blocks = (android.widget.LinearLayout) page.findViewById(R.id.linearLayout);
        // Child 2 of the content blocks is the post's second picture, so the browser opens at
        // index 1 and shows "2/2".
        blocks.getChildAt(2).performClick();
        ImageBrowserActivity browser = Screens.next(page);
        assertEquals(1, browser.getIntent().getIntExtra("imageIndex", -1));
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.imageIndexText)).getText().toString());

        PostDetailsActivity voice = openPost(2, 3);
        // The voice is downloaded to a cache file named by the MD5 of "2" with ".amr" added.
        File cached = new File(Environment.getExternalStorageDirectory(), "bananas/VoiceTemp/cache/" + BananaMD5Utils.md5("2") + ".amr");
        // Gives the shadow MediaPlayer a 12000 ms clip at that path, so playback can start once
        // the file exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        voice.findViewById(R.id.img_VoicePlay).performClick();
        Wait.until(() -> cached.exists() && playing((ImageView) voice.findViewById(R.id.img_VoicePlay)));

        PostDetailsActivity anonymous = openPost(3, 1);
        // Topic 3 is anonymous, so tapping the author is refused with a toast instead of opening a
        // profile.
        anonymous.findViewById(R.id.userHeadImg).performClick();
        assertEquals("该用户已匿名，您无法查看TA的个人主页!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceThatCannotBeLoadedIsNotShownPlaying() throws Exception {
        PostDetailsActivity voice = openPost(2, 3);
        File cached = new File(Environment.getExternalStorageDirectory(), "bananas/VoiceTemp/cache/" + BananaMD5Utils.md5("2") + ".amr");
        // Makes loading the cached voice throw an IOException, so playback fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached.getPath()), new java.io.IOException("corrupt"));
        voice.findViewById(R.id.img_VoicePlay).performClick();
        Wait.until(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
        // Settling first checks that the button does not switch to playing after the failure
        // toast.
        Wait.settle(200);
        assertFalse(playing((ImageView) voice.findViewById(R.id.img_VoicePlay)));
    }
}
