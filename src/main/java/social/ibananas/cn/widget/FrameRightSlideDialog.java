/*
 * Dialog in the transceiver_dialog1 style that only displays the frame_rightslide_hint layout.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;

import social.ibananas.cn.R;

public class FrameRightSlideDialog extends Dialog {
    public FrameRightSlideDialog(Context context) {
        super(context, R.style.transceiver_dialog1);
        setContentView(R.layout.frame_rightslide_hint);
    }
}
