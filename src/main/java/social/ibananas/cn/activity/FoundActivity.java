/*
 * Discovery screen that turns taps on six entry tiles into launches of other screens, and lets the
 * user close it by swiping. InjectView binds the tiles and layouts and routes tile clicks into
 * widgetClick. initData sets up the swipe-to-close layout, and initWidget finishes the activity
 * when that swipe completes.
 */
package social.ibananas.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.gamead.QihooAdAgent;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.FoundView;
import social.ibananas.cn.widget.SildingFinishLayout;

/**
 *  描述 发现界面
 */

public class FoundActivity extends FrameActivity {

    @InjectView(click = true,id = R.id.hotPost)
    private FoundView hotPost;

    @InjectView(click = true,id = R.id.FreeExperience)
    private FoundView FreeExperience;

    @InjectView(click = true,id = R.id.NearbyPartner)
    private FoundView NearbyPartner;

    @InjectView(click = true,id = R.id.WeeklyActivities)
    private FoundView WeeklyActivities;

    @InjectView(click = true,id = R.id.TasteGroup)
    private FoundView TasteGroup;

    @InjectView(click = true,id = R.id.AppRecommendation)
    private FoundView AppRecommendation;

    @InjectView(id = R.id.relaLayout)
    private RelativeLayout relaLayout;

    @InjectView(id = R.id.sildingFinishLayout)
    private SildingFinishLayout sildingFinishLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_found);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.hotPost:
                startAct(HotPostActivity.class);
                break;
            case R.id.TasteGroup:
                //新的tab容器
                startAct(HotGroupActivity.class);
                break;
            // Opens the nearby-people screen only while BaseApplication.isReport is 0; any other
            // value shows the ban toast instead.
            case R.id.NearbyPartner: //附近的人
                if(BaseApplication.isReport == 0){
                    //没有被封号，可以进行操作
                    startAct(PeopleNearbyActivity.class);
                }else{
                    showToast("您已被封号24小时,不能进行任何操作！");
                }
                break;

            case R.id.FreeExperience: //积分兑换
                startAct(IntegralExchangeActivity.class);
                break;
            case R.id.WeeklyActivities:
                //游戏容器
                Bundle bundle=new Bundle();
                bundle.putBoolean("isFound",true);
                startAct(GameActivity.class,bundle);
                break;

            case R.id.AppRecommendation:
                // Hands off to the ad agent with this activity as context instead of starting a
                // screen of this app.
                QihooAdAgent.loadAd(this);
                break;

        }

    }

    @Override
    public void initData() {
        super.initData();
        // relaLayout is passed to the sliding layout as the view it watches for the closing swipe.
        sildingFinishLayout.setFinishDistance(100);
        sildingFinishLayout.setTouchView(relaLayout);
        //显示右滑提示
        if(!BaseApplication.isFirst_RightHint){
            // The hint dialog is skipped once BaseApplication.isFirst_RightHint is true.
            showRightSlideDialog();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
                // Runs the base_slide_right_out exit animation with no enter animation for the
                // screen beneath.
                overridePendingTransition(0, R.anim.base_slide_right_out);
            }
        });
    }
}
