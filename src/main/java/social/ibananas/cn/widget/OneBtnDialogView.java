/*
 * Dialog built from onebtndialog_layout with a title, a content text and one button. Construct it,
 * call setOneBtnDialogView to fill the texts and the button's listener, then show it.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import social.ibananas.cn.R;

/**
 * Dialog with a title, a content text and a single button.
 */
public class OneBtnDialogView extends Dialog {

    private TextView titleView, contentView, closeButton;

    public OneBtnDialogView(Context context) {
        super(context, R.style.transceiver_dialog);
        setContentView(R.layout.onebtndialog_layout);
        titleView = (TextView) findViewById(R.id.titleView);
        contentView = (TextView) findViewById(R.id.contentView);
        closeButton = (TextView) findViewById(R.id.closeButton);
    }

    public void setOneBtnDialogView(String title, String content, String btnText, View.OnClickListener onClick) {
        titleView.setText(title);
        contentView.setText(content);
        closeButton.setText(btnText);
        // The listener replaces any default button action and nothing here dismisses the dialog,
        // so onClick must call dismiss() if the button should close it.
        closeButton.setOnClickListener(onClick);
    }
}
