/*
 * A row of three LeftTextButtons inflated from a layout, for support, comment and share.
 * setItemBottomView fills each button's count and tags it with the list position, and
 * setItemBottomViewClick attaches the listeners. setZanEnabled sets the support button's icon,
 * color and flag, and getZanEnabled reads the flag back.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import social.ibananas.cn.R;

public class ItemBottomView extends LinearLayout{

    private LeftTextButton  zanLeftTextButton;
    private LeftTextButton commentLeftTextButton;
    private LeftTextButton shareLeftTextButton;
    public ItemBottomView(Context context,AttributeSet attributeSet){
        super(context, attributeSet);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because the layout is attached to this view, its buttons become children here and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.items_bottom_layout,this,true);

        zanLeftTextButton =(LeftTextButton)findViewById(R.id.zanLeftTextButton);
        commentLeftTextButton=(LeftTextButton)findViewById(R.id.commentLeftTextButton) ;
        shareLeftTextButton=(LeftTextButton)findViewById(R.id.shareLeftTextButton) ;
    }

    /**
     * 设置各按钮的计数和位置标记
     */
    public void setItemBottomView(int supportCount,int commentCount,int shareCount,int position){
        // A zero count clears the button's text (setTextView shows "0" as empty), so a recycled row
        // keeps no old count.
        zanLeftTextButton.setTextView(supportCount);
        // Each button is tagged with the position, so one listener shared by every row can learn
        // which item was clicked through getTag.
        zanLeftTextButton.setTag(position);
        commentLeftTextButton.setTextView(commentCount);
        commentLeftTextButton.setTag(position);
        shareLeftTextButton.setTextView(shareCount);
        shareLeftTextButton.setTag(position);
    }

    /**
     * 底部点击
     */
    public void setItemBottomViewClick(OnClickListener PraiseClick,OnClickListener CommentClick,OnClickListener ShareClick){
          zanLeftTextButton.setOnClickListener(PraiseClick);
          commentLeftTextButton.setOnClickListener(CommentClick);
          shareLeftTextButton.setOnClickListener(ShareClick);
    }

    public void setZanEnabled(int Res_img,int Res_color,boolean isenabled){
        // This swaps the support icon and text color and records the flag. The button's own View
        // enabled state is not changed, so it still receives clicks.
        zanLeftTextButton.setEnabled(Res_img, Res_color, isenabled);
    }
    public boolean getZanEnabled(){
        return   zanLeftTextButton.isenabled();
    }

}
