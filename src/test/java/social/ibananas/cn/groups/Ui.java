package social.ibananas.cn.groups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import social.ibananas.cn.Wait;

/** Test helper of the groups area: shown views by their text, and a list's load-more footer. */
final class Ui {

    private Ui() {
    }

    /** Wait.until, letting the main looper's clock run too (layout passes, delayed posts). */
    static void until(Callable<Boolean> done) throws Exception {
        // Each poll also advances the main looper 20 ms; without that, work posted to the main
        // thread would never run while waiting.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.call();
        });
    }

    /** Lets the main looper's clock run for that long. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The shown TextViews under root whose text is the given one, in tree order. */
    static List<TextView> all(View root, String text) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, text, out);
        return out;
    }

    /** The first shown TextView with that text, or null. */
    static TextView find(View root, String text) {
        List<TextView> out = all(root, text);
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collect(View v, String text, List<TextView> out) {
        // isShown also looks at ancestors, so a text inside a hidden parent never matches.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** The list row (a direct child of the list) that shows the given text. */
    static View row(ListView list, String text) {
        // Climbs from the matching text to the list's direct child. With no shown match, find
        // gives null and this throws.
        View v = find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger pulling down across the view (a pull-to-refresh). */
    static void pull(View v) {
        // All four events share one down time; the finger goes from y 10 to y 400, 390 px, in 150
        // ms.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The load-more footer the list was given (its last item). */
    static View footer(ListView list) {
        // The footer is the adapter's last item; the view asked for is the footer itself, so no
        // convert view is passed.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The footer's hint text ("" while hidden or before the list has an adapter). */
    static String footerText(ListView list) {
        if (list.getAdapter() == null) {
            return "";
        }
        // The footer's first child holds the hint and its second child is the text; when that
        // content is not VISIBLE it reads as "".
        ViewGroup content = (ViewGroup) ((ViewGroup) footer(list)).getChildAt(0);
        return content.getVisibility() == View.VISIBLE ? ((TextView) content.getChildAt(1)).getText().toString() : "";
    }
}
