/*
 * Drives GameActivity, whose WebView loads the bundled asset page GAME and talks to it through a
 * JavaScript bridge that the tests call via Pages.call. openAt builds the screen, checks that it
 * loaded GAME, then reports to the WebViewClient that a page has started at a given address, so a
 * test can stand for the game page or a foreign one. The tests check the user info the bridge
 * hands the page, the result it saves to the stub server and to preferences, and the home and
 * share calls. They also check that a foreign address gets an empty answer and that none of its
 * results are sent to the server.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GameActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/** The game page (opened by its intent; no screen links to it): the user it plays as, its result, its share. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The only address the bridge answers; the first load of every opened game screen is checked
     * against it.
     */
    private static final String GAME = "file:///android_asset/index.html";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the game; its page starts loading at the given address. */
    private static WebView openAt(String url) {
        // Each call builds a new activity, so a second call stands for reopening the game.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        WebView page = game.findViewById(R.id.wv_weburl);
        assertEquals(GAME, shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so the page start is reported by hand. The address
        // given here is what decides whether the bridge answers.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        return page;
    }

    private static JSONObject userInfo(WebView page) throws Exception {
        // getUserInfo hands back a JSON string, which is parsed here.
        return JSON.parseObject((String) Pages.call(page, "getUserInfo"));
    }

    @Test
    public void playsAsTheUserAndSavesTheResult() throws Exception {
        WebView page = openAt(GAME);
        // The bridge answers "" until the user's game info has arrived from the server.
        Wait.until(() -> !"".equals(Pages.call(page, "getUserInfo")));
        assertEquals("香蕉君", userInfo(page).getString("nickName"));
        assertEquals("0", userInfo(page).getString("playTimes"));

        // The page sends its result as a JSON string with every value quoted. The fields checked
        // below are stored under the user's "game" object.
        Pages.call(page, "jsTojavaGameResult", "{\"userHead\":\"http://files.stub.example/files/seed-head1.png\","
                + "\"sex\":\"0\",\"nickName\":\"香蕉君\",\"totalBanana\":\"30\",\"playTime\":\"95\",\"playTimes\":\"2\",\"ifshare\":\"1\"}");
        Wait.until(() -> server.store.user(1).getJSONObject("game") != null);
        JSONObject saved = server.store.user(1).getJSONObject("game");
        assertEquals("95", saved.getString("playTime"));
        assertEquals("2", saved.getString("playTimes"));
        assertEquals("30", saved.getString("totalBanana"));
        // The quoted sex "0" is also saved to preferences as the int 0.
        assertEquals(0, SavePreference.getInt(app, "sex"));

        WebView again = openAt(GAME);
        // After reopening, the saved playTimes comes back as 2, and the saved ifshare "1" comes
        // back as isShare 1.
        assertEquals(2, userInfo(again).getIntValue("playTimes"));
        assertEquals(1, userInfo(again).getIntValue("isShare"));
        // The page's home call starts MainActivity. again.getContext() is the GameActivity that
        // owns this WebView.
        Pages.call(again, "jsTojavaHome");
        assertEquals(MainActivity.class.getName(),
                shadowOf((GameActivity) again.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedNameWithAQuoteBeforeAnyPlayIsReadable() throws Exception {
        // A saved name with quotes in it must still produce JSON that parses.
        SavePreference.save(app, "nickName", "香蕉\"君\"");
        WebView page = openAt(GAME);
        assertEquals("香蕉\"君\"", userInfo(page).getString("nickName"));
        // With no play saved yet, playTimes is an empty string.
        assertEquals("", userInfo(page).getString("playTimes"));
    }

    @Test
    public void aShareGivesAnotherPlayAndBananas() throws Exception {
        BaseApplication.mShareAPI = UMShareAPI.get(app); // set by the main screen, which the game is opened from
        WebView page = openAt(GAME);
        Pages.call(page, "jsTojavaShare");
        // The bridge's share call opens the share dialog, and ll_weixincircle is the button the
        // share goes out through.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixincircle).performClick();
        // After the share, the screen tells the page to play again by loading a javascript: URL.
        // It then shows the reward toast, and the user's bananas become 125.
        Wait.until(() -> "javascript:PlayAgain()".equals(shadowOf(page).getLastLoadedUrl()));
        Wait.until(() -> "分享APP成功,香蕉数+5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(125, server.store.user(1).getIntValue("banana"));
    }

    @Test
    public void otherPagesGetNothingFromTheBridge() throws Exception {
        // A foreign address still makes the screen request the user's game info, but the bridge
        // keeps answering "" and never sends a result on.
        WebView page = openAt("http://pages.example/game.html");
        Wait.until(() -> server.calls.contains("user/getusergameinfo.json"));
        // Waits 200 ms so that a late answer would have had time to arrive before the assert.
        Wait.settle(200);
        assertEquals("", Pages.call(page, "getUserInfo"));
        Pages.call(page, "jsTojavaGameResult", "{\"nickName\":\"x\",\"sex\":\"1\",\"playTimes\":\"9\"}");
        Wait.settle(200);
        assertFalse(server.calls.contains("user/updateuserinfoforgame.json"));
    }
}
