/*
 * Shows a post's like count at the right and, to its left, a row of round avatars of the users who
 * liked it. The constructor builds the count text. The first call to the list setter builds the
 * avatar row and attaches it once; later calls empty and refill that same row, and the count-only
 * setter clears it. Tapping an avatar opens the login screen, the user's own profile or another
 * user's home page, depending on login state and user id, with the context cast to FrameActivity.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.entity.SupportUser;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;

public class PostLoveCountView extends RelativeLayout {

    /**
     * Context
     */
    private Context context;

    /**
     * 喜爱数View
     */
    private TextView textView;

    /**
     * 用户头像总View
     */
    private LinearLayout linearLayout;

    /**
     * 判断是否已添加
     */
    private boolean isAddView = false;

    public PostLoveCountView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setPadding(DensityUtils.dp2px(20, context), DensityUtils.dp2px(20, context), DensityUtils.dp2px(20, context), DensityUtils.dp2px(20, context));


        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        textView.setLayoutParams(lp);
        textView.setPadding(0, DensityUtils.dp2px(5, context), 0, DensityUtils.dp2px(5, context));
        // Shows 0喜欢 until one of the setters supplies the real count.
        textView.setText("0" + "喜欢");
        addView(textView);

    }

    /**
     * 设置头像 多个
     */
    public void setPostLoveCountView(final List<SupportUser> supportUsers, int loveCount) {
        textView.setText(loveCount + "喜欢");


        if (linearLayout == null) {
            linearLayout = new LinearLayout(context);
            // 设置布局参数
            ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearParams);

            // The 76dp right padding keeps the avatars out of the strip where the right-aligned
            // count text sits.
            linearLayout.setPadding(0, 0, DensityUtils.dp2px(76, context), 0);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // The existing row is reused, so a second one is never added; its old avatars are
            // dropped before the new list is drawn.
            linearLayout.removeAllViews();
        }

        for (int i = 0; i < supportUsers.size(); i++) {

            //创建一个头像 设置钝角头像 30dp
            RoundedImageView roundedImageView = new RoundedImageView(context);
            // Each avatar is 30dp square with a 5dp gap on its right, so six avatars need 6 × 35 =
            // 210dp of row width.
            LinearLayout.LayoutParams roundLLParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(30, context), DensityUtils.dp2px(30, context));
            roundLLParams.setMargins(0, 0, DensityUtils.dp2px(5, context), 0);
            roundedImageView.setLayoutParams(roundLLParams);
            roundedImageView.setCornerRadius(5);
            roundedImageView.setOval(true);
            roundedImageView.setClickable(true);

            //加载图片
            if (!TextUtils.isEmpty(supportUsers.get(i).getHeadUrl())) {
                PicLoadingUtils.initImageLoader(supportUsers.get(i).getHeadUrl(), roundedImageView);
            } else {
                roundedImageView.setImageResource(R.mipmap.default_head);
            }

            // The loop index is copied into a final local so the click listener can look up its
            // own user in supportUsers when it is clicked.
            final int finalI = i;
            roundedImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // islogin must equal 1 for the profile paths, and any other value opens the
                    // login screen. The user's own id opens MeDataActivity; any other id opens
                    // FriendHomeActivity with that id passed as an OthersUserId string.
                    if (BaseApplication.islogin == 1) {
                        //判断是否是自己的头像
                        if (supportUsers.get(finalI).getUserId() != (BaseApplication.userid)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("OthersUserId", supportUsers.get(finalI).getUserId() + "");
                            ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                        } else {
                            ((FrameActivity) context).startAct(MeDataActivity.class);
                        }
                    } else {
                        ((FrameActivity) context).startAct(LoginActivity.class);
                    }
                }
            });
            linearLayout.addView(roundedImageView);

        }
        // isAddView makes sure the row is added only once across repeated calls.
        if (!isAddView) {
            addView(linearLayout);
            isAddView = true;
        }
    }

    /**
     * 设置喜欢数 无人喜欢
     */
    public void setPostLoveCountView(int loveCount) {
        textView.setText(loveCount + "喜欢");

        // Before the first list call the row does not exist yet, so there is nothing to clear.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
    }
}
