/*
 * Dialog with follow, report and delete text buttons and two divider lines, built from
 * seduce_moreshow_layout. One click listener serves all three buttons, and two toggles show or
 * hide groups of them. Both toggles set the report divider, so whichever runs last decides whether
 * it shows.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import social.ibananas.cn.R;

public class SeduceMoreDialog extends Dialog {

	/**关注*/
	private TextView text_BtnAtt;
	
	/**举报*/
	private TextView text_BtnReport;
	
	/**删除*/
	private TextView text_BtnDelete;
	
	/**举报线*/
	private View view_ReportLin;
	
	/**关注线*/
	private View view_BtnAttLin;

	public SeduceMoreDialog(Context mContext) {
		super(mContext, R.style.transceiver_dialog);
		setContentView(R.layout.seduce_moreshow_layout);

		/**关注*/
		text_BtnAtt = (TextView) findViewById(R.id.text_BtnAtt);
		/**举报*/
		text_BtnReport = (TextView) findViewById(R.id.text_BtnReport);
		/**删除*/
		text_BtnDelete = (TextView) findViewById(R.id.text_BtnDelete);
		/**举报线*/
		view_ReportLin = findViewById(R.id.view_ReportLin);
		/**关注线*/
		view_BtnAttLin = findViewById(R.id.view_BtnAttLin);
	}

	public void OnClickListener(View.OnClickListener onClick) {
		// The shared listener has to tell the buttons apart by view id, e.g. R.id.text_BtnDelete.
		text_BtnAtt.setOnClickListener(onClick);
		text_BtnReport.setOnClickListener(onClick);
		text_BtnDelete.setOnClickListener(onClick);
	}

	public void setAttBtnTitle(String attBtnTitle) {
		text_BtnAtt.setText(attBtnTitle);
	}

	/**
	 * 是否显示删除控件
	 * 
	 * @param isShow
	 */
	public void isDeleteBtnShow(boolean isShow) {
        if(isShow){
        	// For example, isAttBtnShow(true) followed by isDeleteBtnShow(false) leaves the report
        	// divider hidden even though the report button shows.
        	view_ReportLin.setVisibility(View.VISIBLE);
        	text_BtnDelete.setVisibility(View.VISIBLE);
        }else{
        	view_ReportLin.setVisibility(View.GONE);
        	text_BtnDelete.setVisibility(View.GONE);
        }
	}

	/**
	 * 是否显示关注控件
	 * 
	 * @param isShow
	 */
	public void isAttBtnShow(boolean isShow) {
		if (isShow) {
			view_BtnAttLin.setVisibility(View.VISIBLE);
			text_BtnAtt.setVisibility(View.VISIBLE);
			text_BtnReport.setVisibility(View.VISIBLE);
			view_ReportLin.setVisibility(View.VISIBLE);
		} else {
			// Hiding the follow group also hides report, so with false here delete is the only
			// button that can remain.
			view_BtnAttLin.setVisibility(View.GONE);
			text_BtnAtt.setVisibility(View.GONE);
			text_BtnReport.setVisibility(View.GONE);
			view_ReportLin.setVisibility(View.GONE);
		}
	}
}
