/*
 * Minus/plus counter that keeps a quantity between minNub and maxNub, 1 to 99 by default, and
 * shows it in the middle text. Add and Less each move the count by one while it is inside the
 * bounds, report the new value to the listener, and recolour the buttons so that a button at its
 * bound shows the disabled colour. Clicks at a bound leave the count unchanged, but the buttons
 * stay clickable. The constructors inflate the layout and run Add, then Less, once to set the
 * starting colours.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;

/**
 * 选择数量控件
 */
public class QuantityChooseView extends RelativeLayout implements View.OnClickListener {

    /**减*/
    private TextView tetLessBtn;

    /**加*/
    private TextView tetAddBtn;

    /**显示数字*/
    private TextView tetShowNub;

    /**选择数量上下控件----按钮背景*/
    private RelativeLayout reQuantity;

    /**选中数字*/
    private int quantityNub = 1;

    /**最大个数*/
    private int maxNub = 99;

    /**最小个数*/
    private int minNub = 1;

    /**按钮不能选中的颜色*/
    private int unOnClickColor = getResources().getColor(R.color.gray_c);

    /**按钮能选中的颜色*/
    private int onClickColor = getResources().getColor(R.color.gray_6);

    //选择数量变化监听
    private QuantityVarietyListener quantityVarietyListener;
    public void setQuantityVarietyListener(QuantityVarietyListener quantityVarietyListener) {
        this.quantityVarietyListener = quantityVarietyListener;
    }

    public QuantityChooseView(Context context) {
        super(context);
        LoadPage(context);
    }

    public QuantityChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LoadPage(context);
    }

    public QuantityChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LoadPage(context);
    }

    //设置初始数量
    private void setDefaultNub(int defaultNub,int _minNub,int _maxNub) {
        // The value is shown as given, and the button colours keep their old state until the next
        // Add or Less.
        quantityNub = defaultNub;
        minNub = _minNub;
        maxNub = _maxNub;

        //赋值
        tetShowNub.setText(String.valueOf(quantityNub));
    }

    //不能点击下上色与能点击下上色
    private void setOnClickColor(int unBtnColor,int btnColor) {
        unOnClickColor = unBtnColor;
        onClickColor = btnColor;

        tetAddBtn.setTextColor(onClickColor);
        tetLessBtn.setTextColor(onClickColor);

        //刷新按钮状态
        Add();
        // This is the same Add-then-Less pass as at load. With a listener set it is called twice:
        // a count of 3 reports 4 and then 3, while a count already at maxNub only goes down and
        // ends at maxNub−1.
        Less();
    }

    //加载布局
    private void LoadPage(Context mContext) {

        //加载view
        LayoutInflater.from(mContext).inflate(R.layout.quantity_choose_layout, this);

        //减
        tetLessBtn = (TextView) findViewById(R.id.tet_LessBtn);
        tetLessBtn.setOnClickListener(this);

        //显示数字
        tetShowNub = (TextView) findViewById(R.id.tet_ShowNub);

        //加
        tetAddBtn = (TextView) findViewById(R.id.tet_AddBtn);
        tetAddBtn.setOnClickListener(this);

        //选择数量上下控件----按钮背景
        reQuantity = (RelativeLayout) findViewById(R.id.re_Quantity);

        //刷新按钮状态
        Add();
        // From the default of 1, Add raises the count to 2 and this Less brings it back to 1,
        // which leaves the minus button grey; the listener is still null during construction, so
        // no callback fires.
        Less();
    }

    @Override
    public void onClick(View v) {

        // Only the two button ids are handled; any other view falls through and changes nothing.
        switch (v.getId()) {
            case R.id.tet_LessBtn://减
                Less();
                break;
            case R.id.tet_AddBtn://加
                Add();
                break;
        }
    }

    //设置所有按钮都可点击颜色
    private void setTetAllBtn() {
        tetAddBtn.setTextColor(onClickColor);
        tetLessBtn.setTextColor(onClickColor);
    }

    //减
    private void Less() {

        if (quantityNub > minNub) {

            quantityNub--;

            //赋值
            tetShowNub.setText(String.valueOf(quantityNub));

            //返回当前个数;
            if (quantityVarietyListener != null) {
                quantityVarietyListener.quantityVariety(quantityNub);
            }

        }

        //判断是否改变不可点击按钮颜色
        if (quantityNub == minNub) {
            // At the minimum only the minus colour changes; otherwise both buttons get the enabled
            // colour, which also turns plus back on after leaving the maximum.
            tetLessBtn.setTextColor(unOnClickColor);
        } else {
            setTetAllBtn();
        }
    }

    //加
    private void Add() {

        if (quantityNub < maxNub) {

            quantityNub++;

            //赋值
            tetShowNub.setText(String.valueOf(quantityNub));

            //返回数量
            if (quantityVarietyListener != null) {
                quantityVarietyListener.quantityVariety(quantityNub);
            }
        }

        //判断是否改变不可点击按钮颜色
        if (quantityNub == maxNub) {
            // Mirror of the minus case: plus turns grey at the maximum, e.g. at 99 when maxNub is
            // 99.
            tetAddBtn.setTextColor(unOnClickColor);
        } else {
            setTetAllBtn();
        }
    }

    /**
     * 返回当前选中数量
     *
     * @return 选中数量
     */
    public int getQuantityNub() {
        return quantityNub;
    }

    /**
     * 选择数量变化回调接口
     */
    public interface QuantityVarietyListener {
        void quantityVariety(int quantity);
    }

}
