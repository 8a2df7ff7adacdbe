/*
 * The last intro page. When ShowPageTime is called, it waits showTime milliseconds, swaps the
 * start button image and plays its entry animation. Tapping that button reads the "user_sex"
 * preference, opens SelectSexActivity when it is true and MainActivity otherwise, and then
 * finishes the hosting activity so the intro is left behind.
 */
package social.ibananas.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.SelectSexActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.utils.sp.SavePreference;

public class StartFivesFragment extends FrameFragmentV4 {

    private View view;
    @InjectView(id= R.id.img_Fives)
    private ImageView imgFives;
    @InjectView(click = true,id= R.id.img_StartMain)
    private ImageView imgStartMain;
    private int showTime = 500; //按钮动画延迟时间毫秒
    private long oldTime;
    public boolean isFirves;

    private Animation showAnim;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.item_startpage5_layout,container,false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void ShowPageTime(){
        // Posting through the image view runs the delayed change on the main thread, where views
        // may be changed.
        imgFives.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgStartMain.setImageResource(R.mipmap.start_btn02);
                // Loads a fresh animation on each call and keeps it in showAnim.
                showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startpage4_anim_in);
                imgStartMain.startAnimation(showAnim);
            }
        }, showTime);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        imgStartMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageShow();
            }
        });
    }

    private void PageShow(){
        try {
            // True sends the user to sex selection before the main screen.
            boolean isStartSexSelect = SavePreference.getBoolean(getActivity(), "user_sex");
            if (getActivity() != null) {
                ((FrameActivity) getActivity()).startAct(isStartSexSelect ? SelectSexActivity.class : MainActivity.class);
            } else if (getActivity() != null) {
                startActivity(new Intent(getActivity(),isStartSexSelect ? SelectSexActivity.class : MainActivity.class));
            }
            // Finishing the host activity removes the intro pages from the back stack.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e){}
    }
}
