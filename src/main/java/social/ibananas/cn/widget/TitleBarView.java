/*
 * Builds a title bar in code: a centred white title spanning the full width and a 45 dp back icon
 * over its left end, on a background taken from the theme's colorValue attribute. Tapping the icon
 * finishes the hosting activity, so the Context passed in must be a FrameActivity or the cast
 * fails on click. One constructor takes the title directly, the other reads it from the
 * TitleBarView layout attributes. On API 19 and newer, both pad the top by the status bar height
 * so the title row starts below it.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 通用header
 */

public class TitleBarView extends RelativeLayout {

    private ImageView backImageView;
    private TextView titleTextView;

    public TitleBarView(final Context context, AttributeSet attrs, String _title) {
        super(context, attrs);

        backImageView = new ImageView(context);
        // A 45 dp square with 2 dp padding on each side; as a RelativeLayout child with no rules,
        // it sits at the top left.
        backImageView.setLayoutParams(new LayoutParams(DensityUtils.dp2px(45, context), DensityUtils.dp2px(45, context)));
        backImageView.setPadding(DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context));
        backImageView.setImageResource(R.mipmap.back_page);
        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameActivity) context).finish();
            }
        });

        titleTextView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45, context));
        titleTextView.setLayoutParams(lp);
        titleTextView.setText(_title);

        // 背景色取自主题属性 colorValue
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorValue});

        // This variant gives itself AbsListView params, while the XML constructor uses plain
        // ViewGroup params.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Index 0 is colorValue, the only attribute requested; the second argument is the fallback
        // used when the theme does not define it.
        setBackgroundColor(a.getColor(0, 0xFF00FF));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setGravity(Gravity.CENTER);
        // With the status bar height added as top padding, the wrap-content bar's height becomes
        // the status bar plus the 45 dp title row.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusHeight = AppUtils.getStatusHeight(context);
            setPadding(0, statusHeight, 0, 0);
        }
        // The back icon is added after the title, so it draws above the title and receives touches
        // on their overlapping left area.
        addView(titleTextView);
        addView(backImageView);
    }

    /**
     * Replaces the text set by either constructor.
     */
    public void setTitleBarTitle(String _title){
        titleTextView.setText(_title);
    }

    public TitleBarView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        backImageView = new ImageView(context);
        backImageView.setLayoutParams(new LayoutParams(DensityUtils.dp2px(45, context), DensityUtils.dp2px(45, context)));
        backImageView.setPadding(DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context), DensityUtils.dp2px(2, context));
        backImageView.setImageResource(R.mipmap.back_page);
        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameActivity) context).finish();
            }
        });

        titleTextView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45, context));
        titleTextView.setLayoutParams(lp);

        //得到限定的属性
        TypedArray titleArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // 背景色取自主题属性 colorValue
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorValue});

        // Index 0 of the TitleBarView styleable; an absent or empty value leaves the title blank.
        if (!TextUtils.isEmpty(titleArray.getString(0))) {
            titleTextView.setText(titleArray.getString(0));
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(a.getColor(0, 0xFF00FF));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusHeight = AppUtils.getStatusHeight(context);
            setPadding(0, statusHeight, 0, 0);
        }
        addView(titleTextView);
        addView(backImageView);
    }


}
