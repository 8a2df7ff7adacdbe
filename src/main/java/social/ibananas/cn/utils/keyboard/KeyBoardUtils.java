/*
 * Hides the soft keyboard, either for a whole Activity window or for one EditText's window.
 */
package social.ibananas.cn.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyBoardUtils {

    /**
     * 收起软键盘; 在 initData 中调用时也让界面打开时不弹出键盘 (保留 adjust 设置)
     */
    public static void closeKeyBoard(Activity activity) {
        int mode = activity.getWindow().getAttributes().softInputMode;
        // Keeps the window's adjust bits and replaces only the state bits with hidden, so resize
        // or pan behaviour stays as it was.
        activity.getWindow().setSoftInputMode((mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, so this works whichever view has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 收起输入框的软键盘
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
