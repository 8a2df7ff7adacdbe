/*
 * A layout inflated from main_date_item that shows a month/day label and a weekday for a timestamp
 * string, and reveals its content and title views once a date is set.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.DateUtil;

/**
 * 主页面顶部日期显示
 * 
 */
public class HomeTopDateView extends RelativeLayout {

	private TextView dateView;	
	private TextView contentView;	
	private TextView titleView;

	public HomeTopDateView(Context context,AttributeSet attrs) {
		super(context,attrs);	
		LayoutInflater.from(context).inflate(R.layout.main_date_item, this,true);
	    this.dateView = (TextView) findViewById(R.id.date_riqi);
	    this.contentView = (TextView) findViewById(R.id.date_content);
	    this.titleView = (TextView) findViewById(R.id.date_title);  
	}

	
	public void setHomeTopDateView(String setTimeSp){
		contentView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		// Takes the first ten characters as a year-month-day date, keeps characters five to nine
		// as month-day, and turns dashes into slashes before adding the weekday from DateUtil. The
		// input must be at least ten characters long.
		dateView.setText(setTimeSp.substring(0,10).substring(5,10).replaceAll("-", "/")+"    星期"+DateUtil.dayForWeek(setTimeSp.substring(0,10)));
	}

}
