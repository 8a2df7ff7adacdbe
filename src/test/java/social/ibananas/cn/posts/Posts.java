package social.ibananas.cn.posts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.Wait;

/** Test helpers of the posts area: list rows as the user sees them, the footer's load-more, popups. */
final class Posts {

    private Posts() {
    }

    /** Starts a screen with the extras its real caller passes (pairs of name, value). */
    static <T extends Activity> T open(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as name and value pairs, so an odd count throws. Values other than Integer
        // and Boolean are cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) v);
            } else if (v instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list's own adapter (without header and footer). */
    static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        // Unwraps the header and footer, so counts and positions cover data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** Row i as the adapter builds it, listeners included (in a holder, as a long press needs a parent). */
    static View row(ListView list, int i) {
        // A null convertView builds a fresh row on every call, so the row shows the adapter's
        // state at that moment.
        View row = adapter(list).getView(i, null, list);
        new FrameLayout(list.getContext()).addView(row);
        return row;
    }

    /** The texts of row i. */
    static List<String> rowTexts(ListView list, int i) {
        return texts(row(list, i));
    }

    /** The texts of the visible TextViews inside a view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden subtrees are skipped, and empty texts are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the "load more" footer, then waits until the list has more rows than before. */
    static void loadMore(final ListView list) throws Exception {
        final int before = count(list);
        // Uses the full adapter, not adapter(), because its last item is the footer.
        Adapter all = list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick();
        Wait.until(() -> count(list) > before);
    }

    /** The popup shown last; its content view holds the items to tap. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** The intent of the screen the activity started last, or null. */
    static Intent started(Activity from) {
        // Robolectric removes the intent it returns, so a second call gives the next intent or
        // null.
        return shadowOf(from).getNextStartedActivity();
    }
}
