/*
 * Wraps a view that holds a reload button and an io_layout region. Each child is found by id on
 * first use and then cached. The public methods attach a click listener to the button or switch
 * the region between visible, invisible and gone.
 */
package social.ibananas.cn.widget;

import android.view.View;
import android.widget.TextView;

import social.ibananas.cn.R;

public class ReloadView {
/** 功能:重载布局类*/
	public static final int RELOAD = R.id.reload;
	private View view;
	private TextView reloadText;
	private View ioLayout;
	public ReloadView(View view){
		this.view = view;
	}
	private TextView getReloadButton(){
		// Once a lookup succeeds, the result is cached and reused by later calls.
		if(reloadText == null && view != null){
			reloadText = (TextView)view.findViewById(ReloadView.RELOAD);
		}
		return reloadText;
	}
	public void setReloadButton(View.OnClickListener on){
		getReloadButton().setClickable(true);
		getReloadButton().setOnClickListener(on);
	}
	public View getReloadView(){
		if(ioLayout == null && view != null){
			ioLayout = view.findViewById(R.id.io_layout);
		}
		return ioLayout;
	}
	public void setReloadViewGone(){
		getReloadView().setVisibility(View.GONE);
	}
	public void setReloadViewVisible(){
		getReloadView().setVisibility(View.VISIBLE);
	}
	public void setReloadViewInVisible(){
		getReloadView().setVisibility(View.INVISIBLE);
	}
}
