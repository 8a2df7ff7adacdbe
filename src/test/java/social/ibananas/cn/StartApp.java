/*
 * Drives the app from StartPageActivity through its guide pages, activation, the optional sex
 * choice and the four main tabs, with StubServer answering its requests. Each step first runs the
 * main looper through Wait, then Screens.show prints the visible texts and writes a PNG, and
 * Screens.next builds whichever activity the last tap started. Activation must finish before the
 * start button is tapped, and the server is stopped only after the last tab.
 */
package social.ibananas.cn;

import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.StartPageActivity;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/**
 * The start command (README): runs the app from its launcher against the server stand-in, prints the
 * texts of each screen it reaches and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        final StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ViewPager pager = (ViewPager) start.findViewById(R.id.focusmap);
        // Every guide page is shown in turn and numbered from 1, so a pager of three pages writes
        // 1-guide-1 to 1-guide-3.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            Wait.settle(500);
            Screens.show(start, "1-guide-" + (i + 1));
        }
        // Activation is taken as done once either the user_sex flag is set or a sex of 0 or more
        // is saved; the next screen depends on that answer.
        Wait.until(() -> SavePreference.getBoolean(start, "user_sex") || SavePreference.getInt(start, "sex") >= 0);
        System.out.println("activated as user " + BaseApplication.userid);

        start.findViewById(R.id.img_StartMain).performClick();
        android.app.Activity screen = Screens.next(start);
        assertNotNull("the start button opens a screen", screen);
        Screens.show(screen, "2-" + screen.getClass().getSimpleName());
        // A device whose sex is unknown lands on the sex choice first; choosing woman and
        // confirming must start MainActivity before it can be built and shown.
        if (!(screen instanceof MainActivity)) {
            screen.findViewById(R.id.userSexWoMan).performClick();
            screen.findViewById(R.id.selectOkButton).performClick();
            final android.app.Activity selecting = screen;
            Wait.until(() -> org.robolectric.Shadows.shadowOf(selecting).peekNextStartedActivity() != null);
            screen = Screens.next(screen);
            Screens.show(screen, "3-MainActivity");
        }
        // tabs and names pair up by index, so the PNGs come out as 4-tab-find, 4-tab-cart,
        // 4-tab-me and 4-tab-shop in click order.
        int[] tabs = {R.id.findTab, R.id.seduceTab, R.id.meTab, R.id.recommendTab};
        String[] names = {"find", "cart", "me", "shop"};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            Wait.settle(500);
            Screens.show(screen, "4-tab-" + names[i]);
            // A tab that starts another screen gets that screen shown as well; null means the
            // click started none.
            android.app.Activity opened = Screens.next(screen);
            if (opened != null) {
                Screens.show(opened, "4-tab-" + names[i] + "-" + opened.getClass().getSimpleName());
            }
        }
        server.stop();
    }
}
