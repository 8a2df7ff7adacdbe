/*
 * Shows selectable labels whose checked state lives on each MeLabel, which every view carries in
 * its tag so the click listener toggles the entity directly. Checked labels go in and out as
 * comma-joined text through setMeLabelsChange and getMeLabelsChange. setLabelEnabled makes views
 * built afterwards read-only.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.entity.MeLabel;

public class MeLabelAdapter extends BaseAdapter {

	private boolean isEnabled = true;

	/** 列表数据 */
	private List<MeLabel> meLabels;

	/** 上下文 */
	private Context context;

	public MeLabelAdapter(Context context, List<MeLabel> meLabels) {
		this.meLabels = meLabels;
		this.context = context;

	}

    public void setMeLabelsChange(String meLabelsChanges) {
    	if(!TextUtils.isEmpty(meLabelsChanges))  {
	    	// Each name that matches a label's text checks that label; unmatched names are ignored
	    	// and checked labels stay checked, so "a,c" over labels a, b, c checks a and c.
	    	String[] meLabelsChange = meLabelsChanges.split(",");
	        for (int i = 0; i < meLabelsChange.length; i++) {
	        	for (int j = 0; j < meLabels.size(); j++) {
					if (meLabelsChange[i].equals(meLabels.get(j).getMeLabel())) {
						meLabels.get(j).setIsCheck(true);
					}
	        	}
	        }
	        notifyDataSetChanged();
    	}
    }
    

    public String getMeLabelsChange() {
    	String postString = "";
        for (int i = 0; i < meLabels.size(); i++) {
        	if (meLabels.get(i).isCheck()) {
        		// Every checked label adds a leading comma, and the first comma is stripped after
        		// the loop: labels a and c give ",a,c" and then "a,c", while none checked gives
        		// "".
        		postString += "," + meLabels.get(i).getMeLabel();
        	}
        }
       if (postString.length() > 0) {
    	   postString = postString.substring(1);
       }
       return postString;
    }

	public void setLabelEnabled() {
		isEnabled = false;
	}

	@Override
	public int getCount() {
		return meLabels.size();
	}

	@Override
	public String getItem(int position) {
		return meLabels.get(position).getMeLabel();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call, so each view gets the click listener only if
		// isEnabled is still true when it is built.
		TextView textView = (TextView) View.inflate(context,
				R.layout.melabel_layout, null);
		if (isEnabled) {
			textView.setOnClickListener(CheckOnClick);
		}
		textView.setText(meLabels.get(position).getMeLabel());
		if (meLabels.get(position).isCheck()) {
			textView.setBackgroundResource(R.mipmap.label_choice);
		} else {
			textView.setBackgroundResource(R.mipmap.label);
		}
		textView.setTag(meLabels.get(position));
		return textView;
	}

	private View.OnClickListener CheckOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (((MeLabel) v.getTag()).isCheck()) {
				((MeLabel) v.getTag()).setIsCheck(false);
				v.setBackgroundResource(R.mipmap.label);
			} else {
				((MeLabel) v.getTag()).setIsCheck(true);
				v.setBackgroundResource(R.mipmap.label_choice);
			}
			notifyDataSetChanged();
		}
	};
}
