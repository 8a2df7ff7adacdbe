/*
 * A compact version of the menu row, inflated from message_itemmin_layout, with the same icon,
 * name and notification-count behavior. It reads the ItemMenuView attribute set, so the same XML
 * attributes configure both rows.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;

public class ItemMenuViewMin extends RelativeLayout {
    private ImageView concacts_head_portrait;
    private TextView concatcs_name;
    private TextView concatcs_count;
    private int count=0;

    public ItemMenuViewMin(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.message_itemmin_layout,this,true);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_item_selector);
        concacts_head_portrait=(ImageView)findViewById(R.id.concacts_head_portrait);
        concatcs_name=(TextView)findViewById(R.id.concatcs_name);
        concatcs_count=(TextView)findViewById(R.id.concatcs_count);
        // With the ItemMenuView styleable, index 1 gives the name and index 0 gives the icon, with
        // default_head when the icon is unset. Both are applied only when the name is non-empty.
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.ItemMenuView);

        if(!TextUtils.isEmpty( ta.getString(1))){
            concatcs_name.setText(ta.getString(1));
            concacts_head_portrait.setImageResource(ta.getResourceId(0, R.mipmap.default_head));
        }

    }

    public void setItemImageView(int Res_Img,int Res_text){
        concacts_head_portrait.setImageResource(Res_Img);
        concatcs_name.setText(getResources().getText(Res_text));
    }
    public void setNotifyCount(int count){
        // A count of zero or less is stored as 0 and blanks the label, so the badge text and
        // getNotifyCount always agree.
        if(count>0){
            this.count=count;
            concatcs_count.setText(this.count+"");
        }else{
            this.count=0;
            concatcs_count.setText("");
        }

    }
    public int getNotifyCount(){
        return count;
    }
}
