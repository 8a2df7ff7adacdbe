package social.ibananas.cn.users;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import social.ibananas.cn.BaseApplication;
import stubserver.StubServer;

/** Test helpers of the users area: a logged-out device, a phone album with one picture, the shown dialog. */
final class Users {

    private Users() {
    }

    /** The device of a seed user (its IMEI), activated as that user but not logged in. */
    static void loggedOut(StubServer server, int userId, int sex) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the device id set next can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(server.store.user(userId).getString("imei"));
        BaseApplication.userid = userId;
        // Known as the user, yet islogin -1 marks the device as logged out.
        BaseApplication.islogin = -1;
        BaseApplication.sex = sex;
    }

    /** Writes a small picture at path. */
    static File picture(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // A 60x60 PNG written through out.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Data rows shown by a list (without its headers and footers). */
    static int rows(ListView list) {
        // A list without an adapter counts as 0 rows; headers and footers are subtracted, so a
        // load-more footer is not counted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view the list's adapter makes for data row i. */
    static View row(ListView list, int i) {
        // The index is shifted past the headers.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps a list's "load more" footer. */
    static void loadMore(ListView list) {
        // Takes the last adapter position as the footer; only right when the list ends in a
        // load-more footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Taps data row i as a list item. */
    static void tapRow(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        // p is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /** Whether the shown dialog shows the text. */
    static boolean dialogShows(String text) {
        Dialog d = dialog();
        // False when no dialog was shown yet or it was dismissed; the text may sit in any view of
        // the window.
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static Dialog dialog() {
        // Null when no dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
