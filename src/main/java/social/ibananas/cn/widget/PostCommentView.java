/*
 * TextView for comment lines. One form puts an @name: tag in front of styled text in grey; the
 * other builds a "name 回复 @name : text" reply line from HTML font tags.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class PostCommentView extends TextView {

    public PostCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SpannableStringBuilder  设置评论
     */
    public void setText(String nickName, SpannableStringBuilder text) {
        // The prefix is inserted into the caller's own builder, so passing the same builder twice
        // gives two prefixes, e.g. @Tom:@Tom:hello.
        text.insert(0, "@" + nickName + ":");
        setTextColor(Color.parseColor("#999999"));
        setText(text);
    }

    /**
     * String  设置评论回复
     */
    public void setText(String nickName, String toNickName, String text) {
        setText(Html.fromHtml("<font size=\"3\" color=\"#ffcc00\">" + nickName + "</font>"
                + "<font size=\"3\" color=\"#999999\"> 回复 </font>"
                + "<font size=\"3\" color=\"#ffcc00\">@" + toNickName + "</font>"
                + "<font size=\"3\" color=\"#999999\"> : " + text + "</font>"));
    }
}
