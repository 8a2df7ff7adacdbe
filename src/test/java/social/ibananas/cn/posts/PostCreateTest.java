/*
 * Drives the post-creation screen in Robolectric and checks what a local server's store holds
 * after each publish: a full post with pictures, voice, group, @ people and place, the recorder's
 * release order, retrying after failed uploads, continuing one's own post, and refusals. Each test
 * starts the server, sets a location system property and logs in as user 1, and tearDown undoes
 * both. The helpers write real PNG files for the album. They also end a voice recording without a
 * microphone by writing bytes to the recorder view's clip path and calling its finish listener
 * through reflection.
 */
package social.ibananas.cn.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import social.ibananas.cn.PhonePictures;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.event.PostCreateEvent;
import social.ibananas.cn.widget.RecordVoiceView;
import stubserver.StubServer;

/** 发布帖子: a new post with pictures, voice, group, @ people and place; continuing one's own post; refusals. */
@RunWith(RobolectricTestRunner.class)
public class PostCreateTest {

    /**
     * Reassigned when a test stops the server and starts a new one on the same store, so tearDown
     * always stops the instance that is current.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // useAsProxy makes the app's requests land on this server, so the tests can read their
        // effects from server.store.
        server = StubServer.start().useAsProxy();
        // The screen's location text later reads "北京市  朝阳区", and the published address holds the
        // same text, both built from this comma-separated value.
        System.setProperty("amap.location", "39.92,116.46,北京市,北京市,朝阳区,北京市朝阳区香蕉路1号");
        // Logs in as user 1 with 0 as the sex argument; the same call in the post page tests
        // passes the user's "sex" value there.
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
    }

    @After
    public void tearDown() {
        // Cleared so the location value does not reach test classes that run after this one.
        System.clearProperty("amap.location");
        server.stop();
    }

    /**
     * Writes a blank w by h ARGB bitmap as PNG to the cache directory and returns the path. The
     * sizes matter because the server records them: a.png at 800x600 gives imgWidth "800", and
     * b.png at 300x400 gives imgHeight "400".
     */
    private static String photo(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /** What RecordVoiceView leaves when the finger lifts after a long enough recording (MediaRecorder writes nothing here). */
    private static void recorded(PostCreateActivity create, long millis) throws Exception {
        // The recorder view's private mFileName is the path its finish listener receives, so the
        // publish path uploads whatever is written there.
        RecordVoiceView recorder = (RecordVoiceView) create.findViewById(R.id.rv_MicVoice);
        String clip = (String) field(recorder, "mFileName");
        FileOutputStream out = new FileOutputStream(clip);
        // ISO-8859-1 maps each character to one byte, so the bytes can be decoded the same way
        // when the uploaded file is compared.
        out.write("#!AMR\n-recorded-".getBytes("ISO-8859-1"));
        // Closed before the listener runs, so the file is complete when the activity picks up the
        // clip.
        out.close();
        ((RecordVoiceView.OnFinishedRecordListener) field(recorder, "finishedListener")).onFinishedRecord(clip, millis);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newPostWithPicturesVoiceGroupPeopleAndPlace() throws Exception {
        // The album lists these two pictures in this order, so grid positions 0 and 1 below are
        // a.png then b.png.
        PhonePictures.are(photo("a.png", 800, 600), photo("b.png", 300, 400));
        final PostCreateActivity create = Posts.open(PostCreateActivity.class);
        // Location arrives asynchronously; waiting here makes the address asserted after
        // publishing deterministic.
        Wait.until(() -> text(create, R.id.locationText).equals("北京市  朝阳区"));

        create.findViewById(R.id.tv_check_group).performClick();
        final Activity groups = Screens.next(create);
        // The extra makes the group list act as a chooser that hands a group back instead of
        // opening it.
        assertTrue(groups.getIntent().getBooleanExtra("getGroupId", false));
        Wait.until(() -> Posts.count((ListView) groups.findViewById(R.id.loadListView)) > 0);
        Posts.row((ListView) groups.findViewById(R.id.loadListView), 0).performClick();
        // Tapping a row in chooser mode finishes the group screen at once.
        assertTrue(groups.isFinishing());
        // The chosen group's name replaces the label, and it is compared with the server's group
        // record and the next screen's extras below.
        String groupName = text(create, R.id.tv_check_group);

        create.findViewById(R.id.re_ChooseImgage).performClick();
        Activity album = Screens.next(create);
        // The album is opened with a limit of 20 pictures per post.
        assertEquals(20, album.getIntent().getIntExtra("MAX_Length", 0));
        GridView grid = (GridView) album.findViewById(R.id.albumGridView);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        album.findViewById(R.id.albumDone).performClick();
        // Two taps and Done give a count of "2".
        assertEquals("2", text(create, R.id.selectPicCount));

        create.findViewById(R.id.re_ChooseAt).performClick();
        final Activity at = Screens.next(create);
        final ListView people = (ListView) at.findViewById(R.id.recommendListView);
        Wait.until(() -> Posts.count(people) > 0);
        Posts.row(people, 0).performClick();
        at.findViewById(R.id.atOkButton).performClick();
        assertEquals("1", text(create, R.id.selectPeopleCount));

        // 6200 ms is shown in whole seconds as 6'' and is stored as voiceLength 6.
        recorded(create, 6200);
        assertEquals("6''", text(create, R.id.text_VoiceTime));

        ((EditText) create.findViewById(R.id.edt_grouptopic_title)).setText("周末野餐");
        ((EditText) create.findViewById(R.id.edt_grouptopic_content)).setText("天气很好，去公园野餐");
        // Taken before the tap so the wait below needs a new topic, not just any topic.
        final int before = server.store.topics.size();
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        // Both conditions are needed: the store grows on the server call, and the screen finishes
        // only after the response is handled.
        Wait.until(() -> server.store.topics.size() > before && create.isFinishing());

        List<JSONObject> all = new ArrayList<JSONObject>(server.store.topics.values());
        // Takes the last entry in the store's iteration order as the topic just created.
        JSONObject t = all.get(all.size() - 1);
        assertEquals("周末野餐", t.getString("title"));
        // The stored groupId resolves back to the name shown on screen, so the chosen group
        // reached the server.
        assertEquals(groupName, server.store.groups.get(t.getIntValue("groupId")).getString("groupName"));
        assertEquals(2, t.getJSONArray("pictureList").size());
        // Picture order is kept: entry 0 is a.png (width 800) and entry 1 is b.png (height 400).
        assertEquals("800", t.getJSONArray("pictureList").getJSONObject(0).getString("imgWidth"));
        assertEquals("400", t.getJSONArray("pictureList").getJSONObject(1).getString("imgHeight"));
        assertEquals(6, t.getIntValue("voiceLength"));
        // The last path segment of the voice URL is the key of the uploaded file in
        // server.store.files.
        String voiceName = t.getString("voice").substring(t.getString("voice").lastIndexOf('/') + 1);
        // The uploaded voice matches, byte for byte, what recorded() wrote at the clip path.
        assertEquals("#!AMR\n-recorded-", new String(server.store.files.get(voiceName), "ISO-8859-1"));
        assertEquals(1, t.getJSONArray("peoples").size());
        // The address holds the short city-and-district text, not the street line from the
        // property.
        assertEquals("北京市  朝阳区", t.getString("address"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("帖子发布成功!"));
        // After success the screen opens the group's page with the group's id and name as extras.
        android.content.Intent next = Posts.started(create);
        assertEquals(GroupPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(t.getIntValue("groupId"), next.getIntExtra("groupId", 0));
        assertEquals(groupName, next.getStringExtra("groupName"));
    }

    /**
     * Sends an event at (40, 40) with down time and event time both set to now, straight to the
     * view's onTouchEvent.
     */
    private static void touch(RecordVoiceView mic, int action) {
        long t = SystemClock.uptimeMillis();
        mic.onTouchEvent(MotionEvent.obtain(t, t, action, 40, 40, 0));
    }

    @Test
    public void theRecorderIsStoppedBeforeTheClipIsHandedOnAndWhenTheGestureIsTakenAway() throws Exception {
        PostCreateActivity create = Posts.open(PostCreateActivity.class);
        final RecordVoiceView mic = (RecordVoiceView) create.findViewById(R.id.rv_MicVoice);
        final List<Integer> atHandOver = new ArrayList<Integer>();
        // ACTION_DOWN creates a MediaRecorder in the view's "recorder" field; the first one is
        // captured before a later gesture replaces it.
        touch(mic, MotionEvent.ACTION_DOWN);
        final MediaRecorder first = (MediaRecorder) field(mic, "recorder");
        // Records the recorder's state at the moment the clip is handed on, to check the order of
        // release and hand-over.
        mic.setOnFinishedRecordListener((path, millis) -> atHandOver.add(shadowOf(first).getState()));
        java.lang.reflect.Field start = RecordVoiceView.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Moving startTime 6000 ms into the past makes the lift count as a long enough recording
        // without waiting.
        start.setLong(mic, start.getLong(mic) - 6000);
        touch(mic, MotionEvent.ACTION_UP);
        // Exactly one hand-over happened, and the recorder was already released by then.
        assertEquals(Arrays.asList(ShadowMediaRecorder.STATE_RELEASED), atHandOver);
        Wait.settle(100);

        touch(mic, MotionEvent.ACTION_DOWN);
        MediaRecorder second = (MediaRecorder) field(mic, "recorder");
        // A cancelled gesture must also release the new recorder and close the recording dialog.
        touch(mic, MotionEvent.ACTION_CANCEL);
        Wait.settle(100);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPostWhosePictureOrVoiceUploadFailsCanBePublishedAgain() throws Exception {
        PhonePictures.are(photo("a.png", 800, 600), photo("b.png", 300, 400));
        final PostCreateActivity create = Posts.open(PostCreateActivity.class);
        // The event picks group 1, "美食分享", without the group screen, so publishing is not refused
        // with "请选择小组".
        de.greenrobot.event.EventBus.getDefault().post(new PostCreateEvent(1, "美食分享"));
        create.findViewById(R.id.re_ChooseImgage).performClick();
        Activity album = Screens.next(create);
        GridView grid = (GridView) album.findViewById(R.id.albumGridView);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        album.findViewById(R.id.albumDone).performClick();
        ((EditText) create.findViewById(R.id.edt_grouptopic_content)).setText("两张照片");
        final android.view.View publish = create.findViewById(R.id.tv_grouptopic_publish);

        // With the server down, the picture upload fails, and the publish button is enabled again
        // once the failure is handled.
        server.stop();
        publish.performClick();
        Wait.until(publish::isEnabled);
        assertEquals("上传图片失败!", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be gone after a failure, so the user can tap publish again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The restarted server keeps the same store, so the counts and records from before carry
        // over.
        server = StubServer.start(server.store).useAsProxy();
        final int before = server.store.topics.size();
        publish.performClick();
        Wait.until(() -> server.store.topics.size() > before && create.isFinishing());
        List<JSONObject> all = new ArrayList<JSONObject>(server.store.topics.values());
        // The retry publishes both pictures.
        assertEquals(2, all.get(all.size() - 1).getJSONArray("pictureList").size());

        final PostCreateActivity voiced = Posts.open(PostCreateActivity.class);
        de.greenrobot.event.EventBus.getDefault().post(new PostCreateEvent(1, "美食分享"));
        // 3000 ms gives voiceLength 3; this post has text and voice only, so the failure toast is
        // the voice one.
        recorded(voiced, 3000);
        ((EditText) voiced.findViewById(R.id.edt_grouptopic_content)).setText("听听这个");
        final android.view.View send = voiced.findViewById(R.id.tv_grouptopic_publish);
        server.stop();
        send.performClick();
        Wait.until(send::isEnabled);
        assertEquals("上传语音失败!", ShadowToast.getTextOfLatestToast());
        server = StubServer.start(server.store).useAsProxy();
        send.performClick();
        Wait.until(voiced::isFinishing);
        all = new ArrayList<JSONObject>(server.store.topics.values());
        assertEquals(3, all.get(all.size() - 1).getIntValue("voiceLength"));
    }

    @Test
    public void continuingOwnPostAddsAPartThePostPageShows() throws Exception {
        // Topic 2 is user 1's own post; the continue button appears only after the page has
        // loaded.
        final PostDetailsActivity page = Posts.open(PostDetailsActivity.class, "topicId", 2);
        Wait.until(() -> page.findViewById(R.id.continuePost).getVisibility() == android.view.View.VISIBLE);
        page.findViewById(R.id.continuePost).performClick();
        final PostCreateActivity create = Screens.next(page);
        // Continuing a post hides the group chooser, so no group is needed to publish.
        assertEquals(android.view.View.INVISIBLE, create.findViewById(R.id.tv_check_group).getVisibility());

        ((EditText) create.findViewById(R.id.edt_grouptopic_content)).setText("第二天又做了一次，更好吃了");
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        Wait.until(create::isFinishing);
        // The new text is stored as one entry in topic 2's "extend" array rather than as a new
        // topic.
        assertEquals(1, server.store.topics.get(2).getJSONArray("extend").size());
        // The post page, still open under the finished create screen, refreshes and shows the
        // added part.
        Wait.until(() -> Screens.texts(page).contains("第二天又做了一次，更好吃了"));
    }

    @Test
    public void refusals() throws Exception {
        // No group is chosen on this screen, which the third refusal relies on.
        PostCreateActivity create = Posts.open(PostCreateActivity.class);
        EditText content = (EditText) create.findViewById(R.id.edt_grouptopic_content);
        int before = server.store.topics.size();

        content.setText("");
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        // Empty text with no pictures is refused first.
        assertEquals("请至少填写内容或添加图片", ShadowToast.getTextOfLatestToast());
        content.setText("!!!");
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        // Text with only punctuation is refused as invalid content.
        assertEquals("请至少填写中英文，不要填写无效内容!", ShadowToast.getTextOfLatestToast());
        content.setText("今天吃什么");
        create.findViewById(R.id.tv_grouptopic_publish).performClick();
        // Valid text is then refused for the missing group, so the content checks run before the
        // group check.
        assertEquals("请选择小组", ShadowToast.getTextOfLatestToast());
        // Settling before counting catches any publish request that might have gone out late.
        Wait.settle(200);
        assertEquals(before, server.store.topics.size());
    }
}
