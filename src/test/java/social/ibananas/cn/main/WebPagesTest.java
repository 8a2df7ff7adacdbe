/*
 * Opens the shop, browser, points-rule and game screens for a logged-in user 1 and drives their
 * page bridge through Pages.call. Each check looks at the screen a call starts, finishes or
 * switches to. The helper call reduces the next started intent to its short class name plus any
 * webUrl, so most checks are string comparisons. The payment tests call goalipay and wait for the
 * page to reach the pay-status URL, whose last digit depends on whether PayTask reports paid.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GameActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.activity.ShopWebActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.widget.UmengAlertDialog;
import stubserver.StubServer;

/** The web pages (shop page, in-app browser, points rules): what their page bridge does, and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The pay-status page of order T100 for user 1. The tests append the local pay status digit,
     * which is 2 when unpaid and 0 when paid.
     */
    private static final String PAY_STATUS = "https://app.shop-demo.example/paystatus.aspx?outtradeno=T100&userid=1&localpaystatus=";

    /**
     * Only the MainActivity in shopPageBridge is opened through this and closed in tearDown; open
     * builds the other screens directly.
     */
    private final Opened opened = new Opened();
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
        opened.closeAll();
        PayTask.setPaid(false);
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as key/value pairs, so open(cls, "webUrl", url) puts one string extra, and
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static WebView page(Activity a) {
        return a.findViewById(R.id.wv_weburl);
    }

    /** Calls the page's bridge method; returns the screen started then (its class and webUrl), or "". */
    private static String call(Activity a, String method, Object... args) throws Exception {
        Pages.call(page(a), method, args);
        Intent next = shadowOf(a).getNextStartedActivity();
        // When no screen was started the result is "", so a bridge call that only finishes or
        // shows a dialog still returns a string.
        if (next == null) {
            return "";
        }
        String url = next.getStringExtra("webUrl");
        // For example, a started ShopWebActivity with webUrl u gives ".activity.ShopWebActivity
        // u", because the short class name is relative to the app package.
        return next.getComponent().getShortClassName() + (url == null ? "" : " " + url);
    }

    @Test
    public void shopPageBridge() throws Exception {
        // The main screen is opened first so that goshopcar and gotohome have a MainActivity whose
        // tabs can be checked.
        MainActivity main = opened.start(MainActivity.class);
        ShopWebActivity shop = open(ShopWebActivity.class, "webUrl", "https://app.shop.example/item.aspx?id=7");
        assertEquals("https://app.shop.example/item.aspx?id=7", shadowOf(page(shop)).getLastLoadedUrl());

        // gosubmitorder opens the order URL in a new shop screen and finishes the current one.
        assertEquals(".activity.ShopWebActivity https://app.shop.example/submit.aspx", call(shop, "gosubmitorder", "https://app.shop.example/submit.aspx"));
        assertTrue(shop.isFinishing());
        shop = open(ShopWebActivity.class, "webUrl", "https://app.shop.example/submit.aspx");
        Pages.call(page(shop), "gomyorder");
        Intent orders = shadowOf(shop).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("https://app.shop-demo.example/mine_new.aspx", orders.getStringExtra("webUrl"));
        assertEquals("我的订单", orders.getStringExtra("webTitle"));

        shop = open(ShopWebActivity.class, "webUrl", "https://app.shop.example/item.aspx?id=7");
        Pages.call(page(shop), "goshopcar");
        // goshopcar and gotohome each finish the shop screen and switch the open main screen's
        // tabs: first to the cart tab alone, then to the three shop tabs.
        assertTrue(shop.isFinishing());
        assertEquals(Arrays.asList("购物车"), MainActivityTest.titles(main));
        shop = open(ShopWebActivity.class, "webUrl", "https://app.shop.example/item.aspx?id=7");
        Pages.call(page(shop), "gotohome");
        assertTrue(shop.isFinishing());
        assertEquals(Arrays.asList("特卖", "推荐", "分类"), MainActivityTest.titles(main));
        shop = open(ShopWebActivity.class, "webUrl", "https://app.shop.example/item.aspx?id=7");
        Pages.call(page(shop), "goback");
        assertTrue(shop.isFinishing());
    }

    @Test
    public void browserBridgeAndTitle() throws Exception {
        WebUrlActivity web = open(WebUrlActivity.class, "webUrl", "https://app.appsite.example/app/level.html", "webTitle", "等级");
        // The in-app browser appends ?userid=1 for the logged-in user to the page URL and shows
        // the webTitle extra on screen.
        assertEquals("https://app.appsite.example/app/level.html?userid=1", shadowOf(page(web)).getLastLoadedUrl());
        assertTrue(Screens.texts(web).contains("等级"));

        assertEquals(".activity.PeopleNearbyActivity", call(web, "makeFriends"));
        assertEquals(".activity.IntegralExchangeActivity", call(web, "freeGift"));
        assertEquals(".activity.WebUrlActivity https://app.appsite.example/index.aspx", call(web, "gotoShop"));
        Pages.call(page(web), "gotoGame");
        // The intent from gotoGame is used to build the game screen, which loads the bundled asset
        // index.html.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/index.html", shadowOf(page(game)).getLastLoadedUrl());
        app.getAssets().open("index.html").close(); // the game page ships with the app
        assertEquals(".activity.ShopWebActivity https://app.shop.example/submit.aspx", call(web, "gosubmitorder", "https://app.shop.example/submit.aspx"));
        assertEquals(".activity.WebUrlActivity https://app.appsite.example/mine_new.aspx", call(web, "gomyorder"));
        call(web, "shareApp", "标题", "内容", "https://app.appsite.example/s.html", "https://app.appsite.example/s.png");
        assertTrue(ShadowDialog.getLatestDialog() instanceof UmengAlertDialog);

        web = open(WebUrlActivity.class, "webUrl", "https://app.appsite.example/list.aspx");
        // This page shows no title bar, and the userCenter call finishes the screen.
        assertEquals(View.GONE, web.findViewById(R.id.titleBar).getVisibility());
        call(web, "userCenter");
        assertTrue(web.isFinishing());

        // opened from a push, back leads home
        web = open(WebUrlActivity.class, "webUrl", "https://app.appsite.example/list.aspx");
        // isPush is put on the running screen's intent before back is pressed, so it is read when
        // back is handled rather than at creation.
        web.getIntent().putExtra("isPush", true);
        web.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsRulesBridge() throws Exception {
        PointsRuleActivity rules = open(PointsRuleActivity.class);
        // PointsRuleActivity takes no extras and loads the newhand page of its own host with the
        // user id.
        assertEquals("https://app.sample-host.example/app/newhand.html?userid=1", shadowOf(page(rules)).getLastLoadedUrl());
        assertEquals(".activity.IntegralExchangeActivity", call(rules, "freeGift"));
        assertEquals(".activity.PeopleNearbyActivity", call(rules, "makeFriends"));
        assertEquals(".activity.WebUrlActivity https://app.sample-host.example/index.aspx", call(rules, "gotoShop"));
        assertEquals(".activity.GameActivity", call(rules, "gotoGame"));
        call(rules, "shareApp");
        assertTrue(ShadowDialog.getLatestDialog() instanceof UmengAlertDialog);
        call(rules, "userCenter");
        assertTrue(rules.isFinishing());

        // With islogin set to -1, the rules page loads without the userid parameter.
        BaseApplication.islogin = -1;
        rules = open(PointsRuleActivity.class);
        assertEquals("https://app.sample-host.example/app/newhand.html", shadowOf(page(rules)).getLastLoadedUrl());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        Activity[] pages = {open(ShopWebActivity.class, "webUrl", "https://app.shop.example/item.aspx?id=7"),
                open(WebUrlActivity.class, "webUrl", "https://app.shop.example/list.aspx"), open(PointsRuleActivity.class)};
        for (Activity a : pages) {
            WebView v = page(a);
            String shown = shadowOf(v).getLastLoadedUrl();
            // A link to another host is not loaded into the page: the URL stays as shown, and an
            // ACTION_VIEW intent for the link is started.
            assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "https://other.example/x.html"));
            assertEquals(shown, shadowOf(v).getLastLoadedUrl());
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://other.example/x.html", browser.getDataString());

            String same = shown.substring(0, shown.indexOf('/', 8)) + "/next.aspx";
            // A same-host link is also overridden, but the app then loads it into the same WebView
            // itself.
            assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, same));
            assertEquals(same, shadowOf(v).getLastLoadedUrl());
        }
    }

    private WebView pay(String money) throws Exception {
        ShopWebActivity shop = open(ShopWebActivity.class, "webUrl", "https://app.shop-demo.example/order.aspx?id=3");
        // goalipay takes a product name, a description, the amount as a string and the trade
        // number T100, which the status URL carries.
        Pages.call(page(shop), "goalipay", "香蕉抱枕", "柔软可爱", money, "T100");
        return page(shop);
    }

    @Test
    public void payingAnOrderShowsItsStatusPage() throws Exception {
        WebView unpaid = pay("59.00");
        // Payment completes asynchronously, so the test polls until the page has moved on to the
        // status URL.
        Wait.until(() -> shadowOf(unpaid).getLastLoadedUrl().startsWith(PAY_STATUS));
        assertEquals(PAY_STATUS + 2, shadowOf(unpaid).getLastLoadedUrl());
        // The order was signed through the server, and no signing-failure toast was shown.
        assertTrue(server.calls.contains("product/getalipaysign.json"));
        assertFalse("定单签名失败".equals(ShadowToast.getTextOfLatestToast()));

        // With PayTask set to report success, the status digit is 0 instead of 2.
        PayTask.setPaid(true);
        WebView paid = pay("59.00");
        Wait.until(() -> shadowOf(paid).getLastLoadedUrl().startsWith(PAY_STATUS));
        assertEquals(PAY_STATUS + 0, shadowOf(paid).getLastLoadedUrl());
    }

    @Test
    public void anOrderWithoutAPriceIsRefused() throws Exception {
        WebView order = pay("0");
        // An amount of "0" is refused at once with a toast. The settle gives any late request time
        // to show up before the test checks that no signing call was made and that the page was
        // not replaced.
        assertEquals("商品信息异常！", ShadowToast.getTextOfLatestToast());
        Wait.settle(300);
        assertFalse(server.calls.contains("product/getalipaysign.json"));
        assertEquals("https://app.shop-demo.example/order.aspx?id=3", shadowOf(order).getLastLoadedUrl());
    }
}
