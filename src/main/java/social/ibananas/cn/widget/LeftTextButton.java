/*
 * A clickable, centered horizontal button made in code from an icon followed by a label, both
 * sized from one XML size attribute. Counts passed to setTextView or setView are shown with "0"
 * replaced by empty text, and setView also tags the button with a list position.
 * setEnabled(int,int,boolean) swaps the icon and label color and records a flag that isenabled
 * reports; this flag is separate from the View enabled state.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

public class LeftTextButton extends LinearLayout {
    private TextView textView;
    private ImageView imageView;
    private boolean isenabled;
    public LeftTextButton(Context context,AttributeSet attrs){
        super(context, attrs);
        // 设置为水平方向
        setOrientation(LinearLayout.HORIZONTAL);
        // 设置居中对齐
        setGravity(Gravity.CENTER);
        setClickable(true);

        TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.LeftTextButton);
        // One size value, default 15, drives both parts. With 15, the icon is 15dp square and the
        // label text is 15sp.
        int size=typedArray.getInt(3, 15);
        //Image
        imageView=new ImageView(context);
        LinearLayout.LayoutParams ImagelayoutParams=new LinearLayout.LayoutParams(DensityUtils.dp2px(size,context),DensityUtils.dp2px(size,context));
        imageView.setLayoutParams(ImagelayoutParams);
        imageView.setImageResource(typedArray.getResourceId(0, R.mipmap.praise));

        //text
        textView=new TextView(context);
        LinearLayout.LayoutParams textlayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textlayoutParams);
        // 5dp of left padding keeps the label from touching the icon.
        textView.setPadding(DensityUtils.dp2px(5,context),0,0,0);
        textView.setTextSize(size);

        // Index 2 may hold a color state list, so the label color can follow pressed or selected
        // states. Without it, a fixed color parsed from a hex string is used.
        if(typedArray.getColorStateList(2)!=null){
            textView.setTextColor(typedArray.getColorStateList(2));
        }
        else{
            textView.setTextColor(Color.parseColor("#202020"));
        }

        textView.setText(typedArray.getText(1));

        addView(imageView);
        addView(textView);
    }
    public void setTextView(String text){
        // Null and "0" both clear the label, so an empty count shows no number at all rather than
        // a zero.
        if(text==null||text.equals("0")){
            textView.setText("");
        }
        else{
            textView.setText(text);
        }
    }

    public void setTextView(int text){
        setTextView(text + "");
    }

    public void setViewClick(OnClickListener onClick){
          setOnClickListener(onClick);
    }

     public void setView(String text,int position){
         // This hides zero the same way setTextView does, and also sets the position tag that a
         // shared click listener can read back.
         if(!text.equals("0")){
             textView.setText(text);
         }
         else{
             textView.setText("");
         }
         setTag(position);
     }

    public void setView(int text,int position){
        setView(text + "", position);
    }

    public ImageView getImageView(){
        return imageView;
    }
    public void setEnabled(int Res_img,int Res_color,boolean isenabled){
        this.isenabled=isenabled;
        imageView.setImageResource(Res_img);
        textView.setTextColor(getResources().getColor(Res_color));
    }
    public boolean isenabled(){
        return isenabled;
    }
}
