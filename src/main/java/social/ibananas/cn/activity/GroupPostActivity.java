/*
 * Hosts two post lists, recommended and new, as fragments in a ViewPager under a tab header. Tab
 * clicks only move the pager. The pager's page-change listener then calls tabChange, which sets
 * the label and underline colours and shows the header again. The activity is registered on
 * EventBus from setRootView until onDestroy, and forwards every BaseEvent to both fragments'
 * refreshPost. The create button opens PostCreateActivity and, one second later, posts a
 * PostCreateEvent with this screen's group id and name. Activity results are passed to the shared
 * UMShareAPI kept in BaseApplication.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.PostCreateEvent;
import social.ibananas.cn.fragment.GroupPostFragment;
import social.ibananas.cn.fragment.NewGroupPostFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

public class GroupPostActivity extends FrameActivity {
    @InjectView(id = R.id.viewPager)
    private ViewPager viewPager;

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    @InjectView(id = R.id.recommendText)
    private TextView recommendText;
    @InjectView(id = R.id.newText)
    private TextView newText;
    @InjectView(id = R.id.recommendView)
    private View recommendView;
    @InjectView(id = R.id.newView)
    private View newView;
    /**
     * Index 0 is GroupPostFragment and index 1 is NewGroupPostFragment; onEventMainThread casts by
     * these indexes, so the order must not change.
     */
    private List<FrameFragmentV4> fragmentV4List;
    /**
     * Holds the theme's textColorValue, used as the colour of the unselected tab label.
     */
    private TypedArray array;
    @InjectView(id = R.id.linearLayout)
    private LinearLayout linearLayout;
    @InjectView(id = R.id.recommendTab, click = true)
    private LinearLayout recommendTab;
    @InjectView(id = R.id.newTab, click = true)
    private LinearLayout newTab;
    @InjectView(id = R.id.backButton, click = true)
    private ImageView backButton;
    @InjectView(id = R.id.createPost, click = true)
    private ImageView createPost;
    /**
     * line_in plays when the header is shown and line_out when it is hidden, in setVisibility.
     */
    private Animation line_in, line_out;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_grouppost);
        // Registering here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Stored globally so that onActivityResult can forward results to the share API.
        BaseApplication.mShareAPI = UMShareAPI.get(this);
        line_in = AnimationUtils.loadAnimation(this, R.anim.home_line_in);
        line_out = AnimationUtils.loadAnimation(this, R.anim.home_line_out);
        // Top padding equals the status bar height, so the header content starts below the status
        // bar.
        linearLayout.setPadding(0, AppUtils.getStatusHeight(this), 0, 0);
        // Only one attribute is requested, so textColorValue is at index 0 of the array.
        array = getTheme().obtainStyledAttributes(new int[]{R.attr.textColorValue});
        initViewPager();
    }

    /**
     * 设置viewPager适配器
     */
    private void initViewPager() {
        // The guard keeps the same fragment instances if the adapter is set again.
        if (fragmentV4List == null) {
            fragmentV4List = new ArrayList<>();
            fragmentV4List.add(new GroupPostFragment());
            fragmentV4List.add(new NewGroupPostFragment());
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentV4List.get(i);
            }

            @Override
            public int getCount() {
                return fragmentV4List.size();
            }
        });
        // Styling is applied directly because setCurrentItem(0) on a pager already at page 0 does
        // not report onPageSelected.
        tabChange(0);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        swipeBackLayout.setEnableGesture(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Styling follows the pager, so swipes and tab clicks both end up here.
                tabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * tab标签切换
     *
     * @param i 选中的页面序号
     */
    private void tabChange(int i) {
        switch (i) {
            case 0:
                recommendText.setTextColor(Color.WHITE);
                recommendView.setBackgroundColor(Color.WHITE);
                // The selected tab gets a white label and underline. The other label takes the
                // theme colour, with 0xFF00FF as the getColor default when the attribute is unset,
                // and a transparent underline.
                newText.setTextColor(array.getColor(0, 0xFF00FF));
                newView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                newText.setTextColor(Color.WHITE);
                newView.setBackgroundColor(Color.WHITE);
                recommendText.setTextColor(array.getColor(0, 0xFF00FF));
                recommendView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Every tab change brings the header back if it was hidden.
        setVisibility(true);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.recommendTab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.newTab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.createPost:
                startAct(PostCreateActivity.class);
                // PostCreateEvent carries the intent's groupId (0 if absent) and groupName, and is
                // posted 1000 ms after PostCreateActivity is started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new PostCreateEvent(getIntent().getIntExtra("groupId", 0), getIntent().getStringExtra("groupName")));
                    }
                }, 1000);
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    //刷新界面
    public void onEventMainThread(BaseEvent event) {
        ((GroupPostFragment) fragmentV4List.get(0)).refreshPost(event);
        ((NewGroupPostFragment) fragmentV4List.get(1)).refreshPost(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with isPush true, back opens MainActivity and closes this
        // screen instead of the default back behaviour.
        if (getIntent().getBooleanExtra("isPush", false)) {
            startAct(MainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置最上层的标题显示和消失
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            // Each branch acts only on a real change, so repeated calls do not restart the
            // animation; clearAnimation stops any running one first. INVISIBLE keeps the header's
            // layout space.
            if (linearLayout.getVisibility() == View.INVISIBLE) {
                linearLayout.clearAnimation();
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.startAnimation(line_in);
            }
        } else {
            if (linearLayout.getVisibility() == View.VISIBLE) {
                linearLayout.clearAnimation();
                linearLayout.setVisibility(View.INVISIBLE);
                linearLayout.startAnimation(line_out);
            }
        }
    }
}
