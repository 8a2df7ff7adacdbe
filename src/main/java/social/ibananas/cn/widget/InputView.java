/*
 * A horizontal label-and-input row built in code, with a TextView hint on the left and a
 * borderless EditText filling the rest, styled from InputView XML attributes at construction.
 * Callers then fill the input or read it back through setRightEdit and getRightEdit.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

public class InputView extends LinearLayout {
    private TextView leftHint;
    private EditText rightEdit;

    public InputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        leftHint = new TextView(context);
        rightEdit = new EditText(context);
        // The edit uses MATCH_PARENT width in a horizontal row, so it takes whatever width the
        // wrap-content label leaves.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rightEdit.setLayoutParams(lp);
        rightEdit.setPadding(DensityUtils.dp2px(5, context),
                DensityUtils.dp2px(10, context),
                DensityUtils.dp2px(5, context),
                DensityUtils.dp2px(10, context));


        leftHint.setTextSize(14);
        leftHint.setTextColor(getResources().getColor(R.color.left_hint_text_color));
        rightEdit.setTextSize(14);
        // A zero color makes the edit's background transparent, which replaces its default
        // background drawable.
        rightEdit.setBackgroundColor(0);

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.InputView);
        leftHint.setText(ta.getString(0));
        // Index 1 of the styleable sets the input's text color and defaults to black; index 2
        // defaults to false and, when true, turns on single-line mode.
        rightEdit.setTextColor(ta.getColor(
                1,
                getResources().getColor(R.color.black)));
      if(ta.getBoolean(2,false)){
          rightEdit.setSingleLine();
      }

        addView(leftHint);
        addView(rightEdit);
    }

    public void setRightEdit(String text)
    {
        rightEdit.setText(text);
    }

    public void setRightEdit(String text,boolean isEnable)
    {
        rightEdit.setText(text);
        // Passing false keeps the text visible but stops the user from editing it.
        rightEdit.setEnabled(isEnable);
    }

    public String getRightEdit()
    {
        return rightEdit.getText().toString();
    }
}
