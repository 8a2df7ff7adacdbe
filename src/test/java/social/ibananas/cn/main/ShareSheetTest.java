/*
 * Exercises the share dialog, opened either from a web page's bridge call or from a post. Tapping
 * a platform button shares, closes the sheet and shows a reward toast, and the stub server's store
 * records the bananas. Each test logs in user 1 and opens the in-app browser on the level page,
 * whose WebView receives the shareApp call.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.widget.UmengAlertDialog;
import stubserver.StubServer;

/** The share sheet: each platform through the Umeng stand-in, then the reward for the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private StubServer server;
    private Application app;
    private WebUrlActivity web;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 1, 0);
        web = Robolectric.buildActivity(WebUrlActivity.class,
                new Intent(app, WebUrlActivity.class).putExtra("webUrl", "https://app.appsite.example/app/level.html")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks the page bridge for the sheet and returns the newest dialog, which must be the app's
     * share dialog.
     */
    private Dialog shareApp() throws Exception {
        Pages.call(web.findViewById(R.id.wv_weburl), "shareApp");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof UmengAlertDialog);
        return sheet;
    }

    /** Taps a platform on the sheet and waits for the toast that ends the share. */
    private static void share(Dialog sheet, int platform, String toast) throws Exception {
        sheet.findViewById(platform).performClick();
        // The share finishes asynchronously, so the test polls for the toast text; only after that
        // is the sheet checked to be dismissed.
        Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void eachPlatformSharesTheAppForBananas() throws Exception {
        int[] platforms = {R.id.ll_sina, R.id.ll_qq, R.id.ll_qzone, R.id.ll_weixin, R.id.ll_weixincircle};
        for (int i = 0; i < platforms.length; i++) {
            // Toasts are reset so that the wait cannot match the identical toast left by the
            // previous round.
            ShadowToast.reset();
            share(shareApp(), platforms[i], "分享APP成功,香蕉数+5");
            // User 1 starts with 120 bananas in the store and each share adds 5. After the third
            // platform (i = 2) the count is 120 + 5 × 3 = 135.
            assertEquals(120 + 5 * (i + 1), server.store.user(1).getIntValue("banana"));
        }
    }

    @Test
    public void aPlatformIsAuthorisedBeforeItsFirstShareOnly() throws Exception {
        // no sign-in authorises QQ zone
        share(shareApp(), R.id.ll_qzone, "分享APP成功,香蕉数+5");
        // The first share stores the QZONE authorisation, so the second share shows no
        // authorisation toast.
        assertTrue(OauthHelper.isAuthenticated(app, SHARE_MEDIA.QZONE));
        ShadowToast.reset();
        share(shareApp(), R.id.ll_qzone, "分享APP成功,香蕉数+5");
        assertFalse(ShadowToast.showedToast("授权成功"));
    }

    @Test
    public void aTopicShareIsRewardedOnce() throws Exception {
        ShareContent content = new ShareContent();
        content.mTitle = "自制红烧肉";
        // as the post pages open it
        share(UmengAlertDialog.getInstance(web).setShareData(content).setTopicId(2), R.id.ll_qq, "分享成功,获得香蕉+2");
        // A topic share pays 2 bananas, taking the user from 120 to 122.
        assertEquals(122, server.store.user(1).getIntValue("banana"));
        share(UmengAlertDialog.getInstance(web).setShareData(content).setTopicId(2), R.id.ll_qq,
                "分享成功,可是你已经分享过这个帖子了，所以没有获得香蕉哦!");
        // The repeat share of topic 2 pays nothing but still counts as a share, so its shareCount
        // is 2 after both.
        assertEquals(122, server.store.user(1).getIntValue("banana"));
        assertEquals(2, server.store.topics.get(2).getIntValue("shareCount"));
    }
}
