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

    /** The load-more footer the list was given (its last item). */
    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The footer's hint text. */
    static String footerText(ListView list) {
        ViewGroup content = (ViewGroup) ((ViewGroup) footer(list)).getChildAt(0);
        return content.getVisibility() == View.VISIBLE ? ((TextView) content.getChildAt(1)).getText().toString() : "";
    }
}
