/*
 * Shows a modal prompt with a message and two labelled buttons, sized to two thirds of the screen
 * width. The caller attaches a listener to each button after construction. Nothing here dismisses
 * the dialog on a click, so those listeners must do it; the back key can still cancel it.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

public class SelectDialogView extends Dialog {

    private TextView tv_content;
    private TextView tv_yes;
    private TextView tv_no;

    public SelectDialogView(Context context, String ContentMessage, String YesText, String NoText) {
        super(context, R.style.transceiver_dialog);
        setContentView(R.layout.dialog_tip_banana);
        setCancelable(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 2 / 3 = 720 px.
        lp.width = DensityUtils.getScreenW(getContext()) * 2/3;
        dialogWindow.setAttributes(lp);

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_content.setText(ContentMessage);
        tv_yes.setText(YesText);
        tv_no.setText(NoText);
    }

    /**
     * Each call replaces any earlier listener; without one, the button does nothing and the dialog
     * stays open.
     */
    public void setYesClick(View.OnClickListener YesOnClick){
        tv_yes.setOnClickListener(YesOnClick);
    }
    public void setNoClick(View.OnClickListener NoOnClick){
        tv_no.setOnClickListener(NoOnClick);
    }
}
