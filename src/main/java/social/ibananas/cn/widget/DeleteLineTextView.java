/*
 * TextView that draws its text struck through, with anti-aliased painting.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description : 中划线TextView
 */
public class DeleteLineTextView extends TextView{
    public DeleteLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFlags replaces every paint flag, so anti-aliasing is turned back on afterwards.
        this.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        this.getPaint().setAntiAlias(true);
    }
}
