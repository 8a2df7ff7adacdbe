/*
 * Shows a ring menu inside a RelativeLayout, whose items open other screens of the host activity.
 * A center switch toggles the ring with open and close scale animations. Any item tap hides the
 * ring through RingGone, records a ClickType and may fill the shared bundle. The close animation's
 * listener then starts the matching activity with that bundle and clears it. Taps that need a
 * login show a lazily built PopUserDataView instead, and an optional setShowClick callback is told
 * the ring's new shown state whenever the switch toggles it or RingGone hides it.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FoundActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MeCenterActivity;
import social.ibananas.cn.activity.PostCreateActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.NotifyCount;
import social.ibananas.cn.framework.FrameActivity;

public class RingMenuView extends RelativeLayout implements View.OnClickListener{
    private View msgRemind;
    private CircleLayout circleLayout;
    private RelativeLayout userCenter;
    private LinearLayout shopImage;
    private LinearLayout groupCreateImage;
    private LinearLayout foundImage;
    private ImageView menuSwitch;
    private Context context;
    private Animation OpenScaleAnimation;//展开动画
    private Animation CloseScaleAnimation;//收起动画
    private View menuPrompt;//引导
    private PopUserDataView popUserDataView;
    private NotifyCount notifyCount;
    /**
     * Extras gathered in onClick and read in AnimListener.onAnimationEnd, which clears them at the
     * end of every close animation.
     */
    Bundle bundle = new Bundle();
    /**
     * Records which tap started the pending close animation; onAnimationEnd reads it to pick the
     * activity, and the menuSwitch value starts none.
     */
    private ClickType clickType;
    private enum ClickType{
        menuSwitch,userCenter,shopMall,postCreate,foundMore
    }
    public RingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.ring_menu_layout,this,true);
        this.context = context;

        OpenScaleAnimation = AnimationUtils.loadAnimation(context, R.anim.ring_menu_anim_open);
        CloseScaleAnimation = AnimationUtils.loadAnimation(context, R.anim.ring_menu_anim_close);
        // Only the close animation has a listener, so navigation happens after the ring finishes
        // collapsing, while the open animation triggers nothing.
        CloseScaleAnimation.setAnimationListener(new AnimListener());

        msgRemind = findViewById(R.id.msgRemind);
        circleLayout = (CircleLayout)findViewById(R.id.circleLayout);
        userCenter = (RelativeLayout)findViewById(R.id.userCenter);
        shopImage = (LinearLayout)findViewById(R.id.shopImage);
        groupCreateImage = (LinearLayout)findViewById(R.id.groupCreateImage);
        foundImage = (LinearLayout)findViewById(R.id.foundImage);
        menuSwitch = (ImageView)findViewById(R.id.menuSwitch);
        menuPrompt = findViewById(R.id.menuPrompt);

        menuSwitch.setOnClickListener(this);
        userCenter.setOnClickListener(this);
        shopImage.setOnClickListener(this);
        groupCreateImage.setOnClickListener(this);
        foundImage.setOnClickListener(this);

    }

    public void setMsgRemind(boolean isRemind){
        // INVISIBLE rather than GONE keeps the dot's space in the layout.
        int visiable = (isRemind)?View.VISIBLE:View.INVISIBLE;
        msgRemind.setVisibility(visiable);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.shopImage:
                // Put in the shared bundle and handed to WebUrlActivity when the close animation
                // ends.
                bundle.putString("webUrl","https://shop.example/index.aspx");
                clickType = ClickType.shopMall;
                RingGone();
                break;
            case R.id.groupCreateImage:
                // Logged-out users (islogin other than 1) get the login popup, built once and
                // reused, and the ring stays open.
                if (BaseApplication.islogin != 1){
                    if (popUserDataView == null){
                        popUserDataView = new PopUserDataView(context,"main");
                    }
                    popUserDataView.show();
                }else {
                    clickType = ClickType.postCreate;
                    RingGone();
                }

                break;
            case R.id.foundImage:
                clickType = ClickType.foundMore;
                RingGone();
                break;
            case R.id.userCenter:
                if (BaseApplication.islogin != 1){
                    if (popUserDataView == null){
                        popUserDataView = new PopUserDataView(context,"main");
                    }
                    popUserDataView.show();
                }else {
                    // Casts context to MainActivity, so this branch needs the view hosted there;
                    // when that activity has no notifyCount yet, the bundle carries no count
                    // extras.
                    if(((MainActivity)context).notifyCount!=null){
                        notifyCount = ((MainActivity)context).notifyCount;
                        bundle.putInt("supportInCount",notifyCount.getSupportInCount());
                        bundle.putInt("supportOutCount",notifyCount.getSupportOutCount());
                        bundle.putInt("commentCount",notifyCount.getCommentCount());
                        bundle.putInt("systemCount",notifyCount.getSystemCount());
                    }
                    clickType = ClickType.userCenter;
                    RingGone();
                }

                break;
            case R.id.menuSwitch:
                // Every expression below reads circleLayout's visibility before the last line
                // flips it, so the order matters. From visible, the callback gets false, the close
                // animation runs, the icon becomes menu_home1 and the ring is hidden; from
                // invisible, it is the reverse with the open animation and menu_home. With
                // clickType set to menuSwitch, the close animation's end opens no screen.
                clickType = ClickType.menuSwitch;
                circleLayout.clearAnimation();
                if(setShowClick != null)
                    setShowClick.showClick((circleLayout.getVisibility() == View.VISIBLE)?false:true);
                circleLayout.startAnimation((circleLayout.getVisibility() == View.VISIBLE)?CloseScaleAnimation:OpenScaleAnimation);
                menuSwitch.setImageResource((circleLayout.getVisibility() == View.VISIBLE)?R.mipmap.menu_home1:R.mipmap.menu_home);
                circleLayout.setVisibility((circleLayout.getVisibility() == View.VISIBLE)?View.INVISIBLE:View.VISIBLE);
                break;
            default:
                break;
        }
    }
    public void RingGone(){
        // Drops any running animation first. The ring is set INVISIBLE before the close animation
        // starts, so MenuIsShow already reports false while it plays, and the animation's end runs
        // the navigation for clickType.
        circleLayout.clearAnimation();
        if(setShowClick != null)
            setShowClick.showClick(false);
        circleLayout.setVisibility(View.INVISIBLE);
        circleLayout.startAnimation(CloseScaleAnimation);
        menuSwitch.setImageResource(R.mipmap.menu_home1);
    }


    public void PromptShow(boolean promptShow) {
        menuPrompt.setVisibility(promptShow?View.VISIBLE:View.INVISIBLE);
    }
    public boolean PromptIsShow() {
        return (menuPrompt.getVisibility() == View.VISIBLE)?true:false;
    }
    public boolean MenuIsShow() {
        return (circleLayout.getVisibility() == View.VISIBLE)?true:false;
    }
    private class AnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {


        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // clickType is null until the first tap; the bundle is cleared either way.
            if(clickType != null){
                switch (clickType){
                    // userCenter and shopMall pass the bundle built in onClick (notification
                    // counts or webUrl), while the other two start their activity without extras;
                    // every case casts context to FrameActivity.
                    case userCenter:
                        ((FrameActivity)context).startAct(MeCenterActivity.class,bundle);
                        break;
                    case shopMall:
                        ((FrameActivity)context).startAct(WebUrlActivity.class,bundle);
                        break;
                    case foundMore:
                        ((FrameActivity)context).startAct(FoundActivity.class);
                        break;
                    case postCreate:
                        ((FrameActivity)context).startAct(PostCreateActivity.class);
                        break;
                }
            }
            bundle.clear();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    }

    private setShowClick setShowClick;

    public void setSetShowClick(setShowClick setShowClick){
        this.setShowClick = setShowClick;
    }

    public interface setShowClick{
        void showClick(boolean menuBgShow);
    }

}
