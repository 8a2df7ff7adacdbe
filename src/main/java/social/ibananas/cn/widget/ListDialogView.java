/*
 * A fixed-width dialog built in code, with a centered title bar above a ListView of strings.
 * Callers fill it with setListDialogView, attach a listener through setListViewOnItemClick, and
 * record the chosen row in the public selectedPosition. The getters read that choice back as a
 * 1-based index or as the row's string. The array passed in is kept and shared by the adapter and
 * the getters.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

public class ListDialogView extends Dialog {
	public ListView listView;
	private TextView top_title;
	private String[] list;
	/**
	 * -1 means no row is chosen. Nothing in this class changes it after it is set up, so callers
	 * must set it, for example from the item click listener.
	 */
	public int selectedPosition = -1;
	public ListDialogView(Context context) {
		super(context, R.style.transceiver_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(R.drawable.bg_dialog_root);
		
		top_title = new TextView(context);		
		top_title.setBackgroundResource(R.drawable.bg_dialog_title);
		top_title.setTextColor(Color.WHITE);
		top_title.setGravity(Gravity.CENTER);	
		top_title.setPadding(0, DensityUtils.dp2px(10, context), 0, DensityUtils.dp2px(10, context));
		
		listView = new ListView(context);
		listView.setDivider(null);
		listView.setPadding(0, DensityUtils.dp2px(5, getContext()), 0, DensityUtils.dp2px(5, getContext()));
		linearLayout.addView(top_title);		
		linearLayout.addView(listView);
		// The content is always 200dp wide, whatever the screen size, and its height follows the
		// list.
		addContentView(linearLayout, new ViewGroup.LayoutParams(DensityUtils.dp2px(200, context), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	public void setListDialogView(final String[] list,String title){
		// Titles longer than six characters are cut to five characters plus "...": an
		// eight-character title shows its first five characters and then the dots, while a
		// six-character title shows in full. A null title throws here.
		if(title.length()>6)
			top_title.setText(title.substring(0, 5)+"...");
		else
			top_title.setText(title);
		this.list = list;
		listView.setAdapter(new BaseAdapter(){
			@Override
			public int getCount() {
				return list.length;
			}
			@Override
			public Object getItem(int i) {
				return list[i];
			}
			@Override
			public long getItemId(int i) {
				return i;
			}
			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getContext());
				textView.setBackgroundResource(R.drawable.list_dialog_layout);
				textView.setTextColor(getContext().getResources().getColor(R.color.black));
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(0, DensityUtils.dp2px(10, getContext()), 0, DensityUtils.dp2px(10, getContext()));
				textView.setText(list[i]);
				return textView;
			}
		});
	}
	
	public void setListViewOnItemClick(AdapterView.OnItemClickListener onItemClick){
		listView.setOnItemClickListener(onItemClick);
	}
	
	/**
	 * Gives a 1-based position when selectedPosition is set, and -1 when nothing is chosen.
	 */
	public int getListDialogView(){
		if(selectedPosition != -1)
			return selectedPosition + 1;
		else
			return selectedPosition;
	}
	public String getListDialogString(int position){
		// Indexes the stored array directly, so position is 0-based, unlike the 1-based value from
		// getListDialogView.
		return list[position];
	}
	/**
	 * Throws while selectedPosition is still -1 or before setListDialogView has been called.
	 */
	public String getListDialogString(){
		return list[selectedPosition];
	}
	
}
