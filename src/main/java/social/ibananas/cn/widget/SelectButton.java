/*
 * Selectable list row built from btn_select_layout: a text label plus a marker view that shows
 * while the row is selected. The label text and a full-width option come from the SelectButton
 * styleable attributes.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 列表选择控件
 */
public class SelectButton extends RelativeLayout {

    /**填充view*/
    private View selectView;

    /**显示文字*/
    private TextView selectTextView;

    /**是否选中*/
    private boolean isSelected;

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.btn_select_layout, this);
        
        selectView = findViewById(R.id.selectView);
        selectTextView = (TextView) findViewById(R.id.selectTextView);

        // Indexes 0 and 1 are read as the label string and the full-width flag. An empty or
        // missing label keeps the layout's own text, and a missing flag counts as false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SelectButton);

        //显示文字
        if(!TextUtils.isEmpty(typedArray.getString(0))){
            selectTextView.setText(typedArray.getString(0));
        }

        //是否修改样式(设置全屏)
        if(typedArray.getBoolean(1,false)){

            // Full-width mode stretches the label across the row and moves the marker into a
            // 31×30dp box at the right, 5dp from the top and 10dp from the right edge.
            selectTextView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutParams lp = new LayoutParams(DensityUtils.dp2px(31,context), DensityUtils.dp2px(30,context));
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.setMargins(0,DensityUtils.dp2px(5,context),DensityUtils.dp2px(10,context),0);
            selectView.setLayoutParams(lp);
        }

    }

    /**
     * 已经被选中
     * @param isSelected
     */
    @Override
    public void setSelected(boolean isSelected) {
        // Selection is held only in this field and shown through the marker; INVISIBLE keeps the
        // marker's space, so the label does not shift when the state changes. The View's own
        // selected state is not updated here.
        this.isSelected = isSelected;

        if (this.isSelected) {
            selectView.setVisibility(View.VISIBLE);
        }

        else {
            selectView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 是否选中
     * @return
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
