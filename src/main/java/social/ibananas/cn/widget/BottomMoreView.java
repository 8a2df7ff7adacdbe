/*
 * Bottom action bar for a list item that shows a praise count, a message count and a more button,
 * inflated from its own layout into this RelativeLayout.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import social.ibananas.cn.R;

public class BottomMoreView extends RelativeLayout {

    private LeftTextButton zanLeftTextButton,messageLeftTextButton;
    private Button moreButton;
    public BottomMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bottom_more_layout, this);
        zanLeftTextButton = (LeftTextButton)findViewById(R.id.zanLeftTextButton);
        messageLeftTextButton = (LeftTextButton)findViewById(R.id.messageLeftTextButton);
        moreButton = (Button)findViewById(R.id.moreButton);
    }

    public void setBottomMoreView(int zanNumber, int messageNumber, int position){
        zanLeftTextButton.setTextView(zanNumber+"");
        messageLeftTextButton.setTextView(messageNumber+"");
        // Tagging all three buttons with the item position lets one shared listener tell which row
        // was clicked.
        moreButton.setTag(position);
        zanLeftTextButton.setTag(position);
        messageLeftTextButton.setTag(position);
    }

    public void setBottomMoreClick(OnClickListener ReadMoreOnClick, OnClickListener PraiseClick,OnClickListener EvaluationClick){
        // A null read-more listener hides the more button entirely rather than leaving it
        // clickable with no action.
        if (ReadMoreOnClick == null){
            moreButton.setVisibility(View.GONE);
        }else {
            moreButton.setOnClickListener(ReadMoreOnClick);
        }
        zanLeftTextButton.setOnClickListener(PraiseClick);
        messageLeftTextButton.setOnClickListener(EvaluationClick);
    }

    /**
     * Forwards the image, color and enabled flag to the praise LeftTextButton; getZanEnabled reads
     * the enabled state back from that same button.
     */
    public void setZanEnabled(int Res_img,int Res_color,boolean isenabled){
        zanLeftTextButton.setEnabled(Res_img, Res_color, isenabled);
    }

    public boolean getZanEnabled(){
        return zanLeftTextButton.isenabled();
    }
}
