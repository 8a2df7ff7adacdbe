package social.ibananas.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: runs the main looper until a condition holds (requests finish on other threads first). */
public final class Wait {

    private Wait() {
    }

    /** Lets requests and main-looper work run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            // It sleeps before idling so that work posted from request threads is on the looper,
            // and it runs at least once even for 0 ms.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * done is checked before each wait, so a condition that already holds returns at once;
     * otherwise it polls every 10 ms and fails the test after 15 s.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
