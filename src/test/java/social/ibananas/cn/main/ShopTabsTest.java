/*
 * Drives the shop tabs of MainActivity against a stub server. Their WebViews load URLs built from
 * a user id. In-shop links start ShopWebActivity, while links to other hosts go to the browser.
 * Bridge calls lock the pager or open the share sheet, and load errors swap a page for its retry
 * panel. Opened closes every MainActivity it started after each test. Helpers read a page's URL,
 * find its retry panel and test whether the pager takes a swipe.
 */
package social.ibananas.cn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.ShopWebActivity;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.MyViewPage;
import social.ibananas.cn.widget.UmengAlertDialog;
import stubserver.StubServer;

/** The shop tabs of the main screen: activation, their pages, links, the retry panel and the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabsTest {

    /**
     * Screens started through this are destroyed in tearDown before the server stops.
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
        server.stop();
    }

    private static String url(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The retry panel of the tab that shows this page. */
    private static View retry(WebView page) {
        // Walks up from the WebView through its parents until one of them contains the retry
        // panel. The loop stops only when it finds the panel, so the page must sit inside a tab
        // layout that holds one.
        View v = page;
        while (v.findViewById(R.id.lin_PageRetry) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.lin_PageRetry);
    }

    private static boolean swipes(MyViewPage pager) {
        long t = SystemClock.uptimeMillis();
        // Sends a single ACTION_DOWN at (10, 10), and takes onTouchEvent's result as whether the
        // pager accepts swipes.
        return pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void loggedOutTabsActivateTheDeviceAndLoadTheirPages() throws Exception {
        MainActivity main = opened.start(MainActivity.class);
        WebView deals = main.findViewById(R.id.wv_ShopDeals);
        WebView recommend = main.findViewById(R.id.wv_ShopRecommend);
        WebView types = main.findViewById(R.id.wv_ShopTypes);
        // The pages load asynchronously, so the test polls until all three have a URL.
        Wait.until(() -> url(deals) != null && url(recommend) != null && url(types) != null);

        // With nobody logged in, the user id in the URLs is the one the server stored for this
        // device's IMEI.
        int id = server.store.userByImei(DeviceUtils.getIMEI(app)).getIntValue("userId");
        assertEquals("https://app.deals-host.example/temai.aspx?userid=" + id + "&isApp=1&pno=A_H5", url(deals));
        assertEquals("https://app.shop.example/index.aspx?userid=" + id + "&isApp=1&pno=A_H5", url(recommend));
        assertEquals("https://app.shop.example/category.aspx?userid=" + id + "&isApp=1&pno=A_H5", url(types));

        // Opening the cart tab loads its page, and its URL lacks the pno parameter that the other
        // three carry.
        main.findViewById(R.id.seduceTab).performClick();
        WebView cart = main.findViewById(R.id.wv_ShopCar);
        Wait.until(() -> url(cart) != null);
        assertEquals("https://app.shop.example/cart.aspx?userid=" + id + "&isApp=1", url(cart));

        // Returning true means the WebView does not load the link itself. A link on the shop host
        // instead starts ShopWebActivity with the link as its webUrl.
        assertTrue(shadowOf(cart).getWebViewClient().shouldOverrideUrlLoading(cart, "https://app.shop.example/item.aspx?id=7"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://app.shop.example/item.aspx?id=7", link.getStringExtra("webUrl"));
        // a link to another site opens in the browser, not in the shop page with its bridge
        assertTrue(shadowOf(cart).getWebViewClient().shouldOverrideUrlLoading(cart, "https://other.example/x.html"));
        link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://other.example/x.html", link.getDataString());

        // gotohome puts the main screen back on the three shop tabs, which are read through
        // MainActivityTest.titles.
        Pages.call(cart, "gotohome");
        assertEquals(Arrays.asList("特卖", "推荐", "分类"), MainActivityTest.titles(main));
    }

    @Test
    public void pageBridgeLocksThePagerAndSharesTheApp() throws Exception {
        Session.loginAs(app, 1, 0);
        MainActivity main = opened.start(MainActivity.class);
        MyViewPage pager = main.findViewById(R.id.viewPager);
        WebView recommend = main.findViewById(R.id.wv_ShopRecommend);
        assertEquals("https://app.shop.example/index.aspx?userid=1&isApp=1&pno=A_H5", url(recommend));

        // stopSlide and startSlide toggle the pager's swiping, checked by whether a touch-down is
        // consumed.
        Pages.call(recommend, "stopSlide");
        assertFalse(swipes(pager));
        Pages.call(recommend, "startSlide");
        assertTrue(swipes(pager));

        Pages.call(main.findViewById(R.id.wv_ShopDeals), "shareApp");
        assertTrue(ShadowDialog.getLatestDialog() instanceof UmengAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void retryPanelAfterNetworkAndPageErrors() throws Exception {
        // With the server down, the first attempt fails, and the tab shows its retry panel in
        // place of the page, which has loaded nothing.
        server.stop();
        MainActivity main = opened.start(MainActivity.class);
        WebView recommend = main.findViewById(R.id.wv_ShopRecommend);
        View panel = retry(recommend);
        Wait.until(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recommend.getVisibility());
        assertNull(url(recommend));

        // A new server must be running before the retry click, which repeats the request and loads
        // the page.
        server = StubServer.start().useAsProxy();
        panel.findViewById(R.id.tv_Retry).performClick();
        Wait.until(() -> url(recommend) != null);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, recommend.getVisibility());

        // the page itself fails once the user is known; retrying loads it again
        Session.loginAs(app, 1, 0);
        shadowOf(recommend).getWebViewClient().onReceivedError(recommend, -2, "net::ERR_NAME_NOT_RESOLVED", url(recommend));
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(recommend).performSuccessfulPageLoadClientCallbacks(); // from now on pages finish loading
        panel.findViewById(R.id.tv_Retry).performClick();
        assertEquals("https://app.shop.example/index.aspx?userid=1&isApp=1&pno=A_H5", url(recommend));
        // Idling the main looper lets the load callbacks run before the visibility of the panel
        // and page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, recommend.getVisibility());
    }

    /** A load that fails, as a WebView reports it: started, the error, then finished all the same. */
    private static void failedLoad(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // This is the order a real WebView reports, so the finished callback must not undo what
        // the error set.
        client.onPageStarted(page, url(page), null);
        client.onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url(page));
        client.onPageFinished(page, url(page));
    }

    @Test
    public void aFailedLoadKeepsTheRetryPanelAndIsNoUpdate() throws Exception {
        Session.loginAs(app, 1, 0);
        MainActivity main = opened.start(MainActivity.class);
        for (int id : new int[]{R.id.wv_ShopDeals, R.id.wv_ShopRecommend, R.id.wv_ShopTypes}) {
            WebView page = main.findViewById(id);
            failedLoad(page);
            assertEquals(View.VISIBLE, retry(page).getVisibility());
            assertEquals(View.GONE, page.getVisibility());
        }
        // A failed load must not record an update time, so each tab's last-update preference stays
        // 0.
        for (String key : new String[]{"lastUpdataDealHtml", "lastUpdataRecommendHtml", "lastUpdataTypeHtml"}) {
            assertEquals(key, 0, SavePreference.getLong(app, key));
        }
        main.findViewById(R.id.seduceTab).performClick();
        WebView cart = main.findViewById(R.id.wv_ShopCar);
        Wait.until(() -> url(cart) != null);
        failedLoad(cart);
        assertEquals(View.VISIBLE, retry(cart).getVisibility());
    }

    @Test
    public void activationsAnsweredAfterTheScreenClosedAreDropped() throws Exception {
        // The server's store stays locked while the screen is built and destroyed, so the
        // activation replies are held back until after destroy.
        synchronized (server.store) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Waits until at least one call has reached the server.
            Wait.until(() -> !server.calls.isEmpty());
            Thread.sleep(200); // the other tabs' activations are out too
            main.pause().stop().destroy();
        }
        // The test has no assertion: it passes if the late replies cause no failure in this time.
        Wait.settle(2000); // the replies come after the screen is gone
    }
}
