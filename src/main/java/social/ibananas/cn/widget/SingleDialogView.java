/*
 * Shows a content line and one button, with the text and the button's listener supplied after
 * construction.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import social.ibananas.cn.R;

/**
 * Dialog with a content text and a single button.
 */
public class SingleDialogView extends Dialog {

    private Context context;

    private TextView contentView, closeButton;

    public SingleDialogView(Context context) {
        super(context, R.style.transceiver_dialog);
        this.context = context;
        setContentView(R.layout.singledialog_layout);
        contentView = (TextView) findViewById(R.id.contentView);
        closeButton = (TextView) findViewById(R.id.closeButton);
    }

    /**
     * Call this before showing so the views carry the given text. The listener replaces any
     * earlier one and is the only thing that reacts to the button here.
     */
    public void setSingleDialogView(String content, String btnText, View.OnClickListener onClick) {
        contentView.setText(content);
        closeButton.setText(btnText);
        closeButton.setOnClickListener(onClick);
    }
}
