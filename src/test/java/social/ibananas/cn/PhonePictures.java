/*
 * Test ContentProvider that Robolectric registers under the MediaStore authority. Queries then
 * return the paths given to are() as rows of the DATA column, in the order given. It ignores
 * projection, selection and sort order, so a test lists files newest first itself to match what
 * the album expects. The paths field is static and shared, so are() must run before any query, or
 * query dereferences a null list. The write operations change nothing.
 */
package social.ibananas.cn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** Test helper: the phone's pictures, as MediaStore lists them to the album. */
public class PhonePictures extends ContentProvider {

    private static List<String> paths;

    /** Makes MediaStore list these picture files. */
    public static void are(String... files) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        paths = Arrays.asList(files);
        // Registers this class for the MediaStore authority, so getContentResolver().query on
        // image URIs reaches it.
        Robolectric.setupContentProvider(PhonePictures.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The single DATA column matches the album's projection, so its getString(0) reads each
        // path.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String p : paths) {
            c.addRow(new Object[]{p});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
