/*
 * An ImageView subclass that passes the three standard view constructors through unchanged and
 * adds no behavior, so it acts as a plain ImageView.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MusicPlay extends ImageView {

    public MusicPlay(Context context) {
        super(context);
  }

    public MusicPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
