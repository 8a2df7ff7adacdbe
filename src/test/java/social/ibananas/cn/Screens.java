package social.ibananas.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts a screen shows, a PNG of it, and the screen it starts next. */
public final class Screens {

    private Screens() {
    }

    /** The texts of the shown TextViews, in tree order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!v.isShown()) {
            return;
        }
        // Views with empty text add no entry, so a blank label never shows up as "".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's texts and writes target/screens/NAME.png; the same for a dialog shown over it. */
    public static void show(Activity activity, String name) throws Exception {
        draw(activity.getWindow(), name, activity.getClass().getSimpleName());
        // The latest dialog may already be dismissed, so it is drawn only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow(), name + "-dialog", dialog.getClass().getSimpleName());
        }
    }

    private static void draw(Window window, String name, String what) throws Exception {
        View root = window.getDecorView();
        // The width is fixed at 480 px; the height follows the content but is capped at 800, so a
        // taller screen is cut off in the PNG.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        System.out.println("== " + name + " (" + what + "): " + texts(root));
        // createBitmap throws on a height of 0, so an empty layout still gets a 480x1 image.
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Builds and starts the activity that the given one started last, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // This consumes the intent, so a second call gives the activity started after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent needs an explicit component; an implicit one has none and this throws a
        // NullPointerException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its first
        // requests are already out on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
