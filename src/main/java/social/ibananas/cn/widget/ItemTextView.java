/*
 * A clickable title-and-count item inflated from a layout. It can be preset from ItemTextView
 * attributes and later updated through setItemTitleCount, and getItemCount reads back the count
 * text currently shown.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;

public class ItemTextView extends RelativeLayout {

    private TextView text_Title;
    private TextView text_Count;
    public ItemTextView(Context context,AttributeSet attrs){
            super(context, attrs);
            LayoutInflater  inflater=LayoutInflater.from(context);
            // Because a root is given, the two-argument inflate attaches the layout to this view.
            inflater.inflate(R.layout.itemtextview_layout,this);
             setClickable(true);
            text_Title=(TextView)findViewById(R.id.text_Title);
            text_Count=(TextView)findViewById(R.id.text_Count);
        TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.ItemTextView);
        // All four attributes are applied only when the title (index 0) is non-empty. The sizes
        // default to 12 and 14 and, through setTextSize(float), are in sp.
        if(!TextUtils.isEmpty(typedArray.getString(0))){
                text_Title.setText(typedArray.getString(0));
                text_Count.setText(typedArray.getString(1));
                text_Title.setTextSize( typedArray.getFloat(2, 12));
                text_Count.setTextSize( typedArray.getFloat(3,14));
        }

    }
    public void setItemTitleCount(String _title,String _count){
        text_Title.setText(_title);
        text_Count.setText(_count);
    }
    public  String getItemCount(){
        return text_Count.getText().toString();
    }
}
