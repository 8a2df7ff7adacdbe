/*
 * Loading dialog in the transceiver_dialog1 style, with a layout whose text view shows a progress
 * message.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import social.ibananas.cn.R;

public class FrameProgressDialog extends Dialog {

    private TextView loadingText;
    public FrameProgressDialog(Context context) {
        super(context,R.style.transceiver_dialog1);
        setContentView(R.layout.frame_progress_dialog);
        loadingText =(TextView)findViewById(R.id.loadingText);
    }

    /**
     * Updates the loading text only; the dialog is not shown or hidden here.
     */
    public void setMessage(CharSequence charSequence) {
        loadingText.setText(charSequence);

    }

}
