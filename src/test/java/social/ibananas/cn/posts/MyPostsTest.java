/*
 * Drives the user's own posts screen and the received-comments screen under Robolectric, against a
 * stub server started fresh for each test. Each test seeds the store where needed, logs a user in,
 * opens a screen with Posts.open and waits for a row count. It then checks row texts and the
 * intents rows start, and that deletions reach the store. It also covers loading with the server
 * down, a voice that fails to load, and the filter that back takes off.
 */
package social.ibananas.cn.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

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

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.MePostListActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.ReviewActivity;
import social.ibananas.cn.entity.Topic;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import stubserver.Store;
import stubserver.StubServer;

/** The user's own posts (我的帖子) and the comments received on them (收到的评论). */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

    /**
     * Tests add topics and comments straight into server.store before opening a screen.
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
     * Must run before Posts.open, as the screen reads the session when it loads; the sex comes
     * from the store's user record.
     */
    private void login(int userId) {
        Session.loginAs(RuntimeEnvironment.getApplication(), userId, server.store.user(userId).getIntValue("sex"));
    }

    private static ListView list(android.app.Activity screen) {
        return (ListView) screen.findViewById(R.id.loadListView);
    }

    @Test
    public void myPostsPageByPageOpenAndDelete() throws Exception {
        // Twenty new topics by user 1 fill the first page, which pushes the user's two existing
        // topics onto the second.
        for (int i = 0; i < 20; i++) {
            JSONObject t = new JSONObject();
            t.put("id", server.store.nextId());
            t.put("groupId", 1);
            t.put("creator", 1);
            t.put("content", "日记" + i);
            t.put("createtime", Store.now());
            t.put("topicType", 1);
            server.store.topics.put(t.getIntValue("id"), t);
        }
        login(1);
        final MePostListActivity mine = Posts.open(MePostListActivity.class);
        Wait.until(() -> Posts.count(list(mine)) == 20);
        assertTrue(Posts.rowTexts(list(mine), 0).contains("日记19"));
        Posts.loadMore(list(mine));
        // 22 = 20 + 2, with topic 2 last.
        assertEquals(22, Posts.count(list(mine)));
        assertEquals(2, ((Topic) Posts.adapter(list(mine)).getItem(21)).getId());

        // Row 20 is topic 4, which opens as a web post.
        View row = Posts.row(list(mine), 20);
        row.performClick();
        Intent post = Posts.started(mine);
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("topicId", 0));
        assertTrue(post.getBooleanExtra("isWeb", false));

        // Deleting row 21 removes topic 2 from both the list and the store and shows a success
        // toast.
        Posts.row(list(mine), 21).findViewById(R.id.delPost).performClick();
        Wait.until(() -> Posts.count(list(mine)) == 21);
        assertFalse(server.store.topics.containsKey(2));
        assertEquals("删除帖子成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPostsShowTheLastFirstPageWhenTheServerCannotBeReached() throws Exception {
        login(1);
        final MePostListActivity online = Posts.open(MePostListActivity.class);
        Wait.until(() -> Posts.count(list(online)) == 2);

        // With the server down, a new screen must still show the two rows of the earlier first
        // page after a fixed settle.
        server.stop();
        final MePostListActivity offline = Posts.open(MePostListActivity.class);
        Wait.settle(500);
        assertEquals(2, Posts.count(list(offline)));
    }

    @Test
    public void aVoiceThatCannotBeLoadedThenItsPostDeletedAndAnotherOpened() throws Exception {
        login(1);
        final MePostListActivity mine = Posts.open(MePostListActivity.class);
        Wait.until(() -> Posts.count(list(mine)) == 2);
        assertEquals(2, ((Topic) Posts.adapter(list(mine)).getItem(1)).getId());
        // The cache file is named by the MD5 of topic 2's id; addException makes loading it fail.
        File voice = new File(Environment.getExternalStorageDirectory(), "bananas/VoiceTemp/cache/" + BananaMD5Utils.md5("2") + ".amr");
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getPath()), new java.io.IOException("corrupt"));
        Posts.row(list(mine), 1).findViewById(R.id.img_VoicePlay).performClick();
        Wait.until(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
        Wait.settle(200);
        // After the failure, the item stays in the play state rather than pause.
        assertEquals(Topic.PlayState.play, ((Topic) Posts.adapter(list(mine)).getItem(1)).getPlayState());

        // Deleting the post whose voice failed must leave the list usable: the remaining row still
        // opens topic 4.
        Posts.row(list(mine), 1).findViewById(R.id.delPost).performClick();
        Wait.until(() -> Posts.count(list(mine)) == 1);
        Posts.row(list(mine), 0).performClick();
        assertEquals(4, Posts.started(mine).getIntExtra("topicId", 0));
    }

    @Test
    public void receivedCommentsOpenTheirPostAndFilterByPost() throws Exception {
        // A new comment by user 3 on topic 4 gives user 1 two received comments, with the new one
        // listed first.
        JSONObject c = new JSONObject();
        c.put("id", server.store.nextId());
        c.put("topicId", 4);
        c.put("creator", 3);
        c.put("content", "风景真美");
        c.put("createtime", Store.now());
        server.store.comments.put(c.getIntValue("id"), c);
        login(1);
        final ReviewActivity review = Posts.open(ReviewActivity.class);
        Wait.until(() -> Posts.count(list(review)) == 2);
        assertTrue(Posts.rowTexts(list(review), 0).contains("风景真美"));
        assertTrue(Posts.rowTexts(list(review), 1).toString(), Posts.rowTexts(list(review), 1).contains("我也想吃"));

        // Row 1 is the comment on topic 2, so tapping it opens that post.
        Posts.row(list(review), 1).performClick();
        Intent post = Posts.started(review);
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(2, post.getIntExtra("topicId", 0));

        // Filtering to topic 2's comments still gives two rows, the second holding 看起来好好吃.
        Posts.row(list(review), 1).findViewById(R.id.lookPostAllComment).performClick();
        assertEquals(2, Posts.count(list(review)));
        assertTrue(Posts.rowTexts(list(review), 1).contains("看起来好好吃"));
        // Back first clears the filter and restores the full list, rather than closing the screen.
        review.onBackPressed();
        assertEquals(2, Posts.count(list(review)));
        assertTrue(Posts.rowTexts(list(review), 0).contains("风景真美"));
        assertFalse(review.isFinishing());
    }

    @Test
    public void noCommentsReceivedSaysSoAndCloses() throws Exception {
        // User 4 has received no comments, so the screen shows a toast and finishes itself.
        login(4);
        final ReviewActivity review = Posts.open(ReviewActivity.class);
        Wait.until(review::isFinishing);
        assertEquals("你的帖子暂时没有人给过评论哦!", ShadowToast.getTextOfLatestToast());
    }
}
