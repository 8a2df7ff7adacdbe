/*
 * Clickable icon-and-label tile inflated from its own layout, configured from XML attributes or
 * later through setFoundView.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;

public class FoundView extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;
    public FoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.found_view_layout, this,true);
        this.setClickable(true);
        imageView = (ImageView)findViewById(R.id.imageView);
        textView = (TextView)findViewById(R.id.textView);

        // Reads FoundView styleable attributes by index: 0 is the icon, which falls back to the
        // add_image mipmap, and 1 is the label, which becomes null text when absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoundView);
        imageView.setImageResource(typedArray.getResourceId(0, R.mipmap.add_image));
        textView.setText(typedArray.getString(1));
    }

    /**
     * Replaces both the icon and the label that were set from XML.
     */
    public void setFoundView(int resId,String Str){
        imageView.setImageResource(resId);
        textView.setText(Str);
    }
}
