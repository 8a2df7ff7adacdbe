/*
 * Shows msg as a short toast. This must be called on a thread with a Looper, normally the UI
 * thread.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastView {

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
