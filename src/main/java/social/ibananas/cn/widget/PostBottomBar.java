/*
 * Bottom action bar for a post screen, built from postbottombar_layout with back, share, comment
 * and love text buttons. The back button is wired in the constructor; share, comment and love get
 * their click behaviour later from the hosting screen, through the three setters or
 * setPostBottomBar. The click handlers cast the context to FrameActivity, so the bar has to sit in
 * a FrameActivity. A love flag is stored along with the love button's colour so the screen can
 * read it back.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareContent;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.framework.FrameActivity;

public class PostBottomBar extends RelativeLayout {

    /**
     * Context
     */
    private Context context;

    /**
     * 返回
     */
    private TextView backTextView;

    /**
     * 分享
     */
    private TextView shareTextView;

    /**
     * 评论
     */
    private TextView commentTextView;

    /**
     * 喜爱
     */
    private TextView loveTextView;

    /**
     * isLove判断
     */
    private boolean isLove;

    /**
     * The layout is inflated with attachToRoot set to true, so the buttons become children of this
     * bar and findViewById can resolve them right after.
     */
    public PostBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.postbottombar_layout, this, true);
        this.context = context;
        backTextView = (TextView) findViewById(R.id.backTextView);
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        commentTextView = (TextView) findViewById(R.id.commentTextView);
        loveTextView = (TextView) findViewById(R.id.loveTextView);

        backTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否是推送
                if (((FrameActivity) context).getIntent().getBooleanExtra("isPush", false)) {
                    //跳转到主页面，结束当前这个页面

                    ((FrameActivity) context).startAct(MainActivity.class);
                    ((FrameActivity) context).finish();

                } else {
                    ((FrameActivity) context).finish();
                }

            }
        });
    }

    /**
     * 分享
     *
     * @param shareData
     */
    public void setShare(final ShareContent shareData, final int topicid) {
        // The share data and topic id are captured when this method is called; calling it again
        // replaces the listener with the new values.
        shareTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengAlertDialog.getInstance(context).setShareData(shareData).setTopicId(topicid);
            }
        });
    }

    /**
     * 评论
     *
     * @param CommentClick
     */
    public void setComment(OnClickListener CommentClick) {
        commentTextView.setOnClickListener(CommentClick);
    }

    /**
     * 喜爱
     *
     * @param LoveClick
     */
    public void setLove(OnClickListener LoveClick) {
        loveTextView.setOnClickListener(LoveClick);
    }

    /**
     * 所有
     *
     * @param shareData
     * @param topicid
     * @param CommentClick
     * @param LoveClick
     */
    public void setPostBottomBar(ShareContent shareData, int topicid, OnClickListener CommentClick, OnClickListener LoveClick) {
        setShare(shareData, topicid);
        setComment(CommentClick);
        setLove(LoveClick);
    }

    /**
     * 设置喜爱textview的颜色 和 是否喜爱
     */
    public void setLoveTextView(int text_color, boolean isLove) {
        // text_color is a colour resource id, resolved here, not a colour value; the flag is only
        // stored for getLove and does not change the colour by itself.
        loveTextView.setTextColor(getResources().getColor(text_color));
        this.isLove = isLove;
    }

    public boolean getLove() {
        return isLove;
    }
}
