/*
 * Hosts three follow-suggestion pages (recommended, active, same city) in a ViewPager, with one
 * tab header per page. Tab clicks call setCurrentItem, and swipes end in onPageSelected; both
 * paths end in tabChange, so the highlight always matches the page. The fragments report each
 * follow or unfollow through changeInvitation. That method keeps this screen's list of followed
 * IDs and pushes the user's new state to all three pages. On finish, if anything was changed, two
 * EventBus events ask the friends feed and the profile page to refresh.
 */
package social.ibananas.cn.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.event.PostFriendEvent;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.fragment.AttActiveFragment;
import social.ibananas.cn.fragment.AttCityFragment;
import social.ibananas.cn.fragment.AttRecommendFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 添加关注：推荐、活跃、同城三页
 */
public class AddAtttentionActivity extends FrameActivity {

    @InjectView(id = R.id.titleBarView)
    private TitleBarView titleBarView;
    @InjectView(click = true, id = R.id.recommendTab)
    private LinearLayout recommendTab;
    @InjectView(id = R.id.recommendText)
    private TextView recommendText;
    @InjectView(id = R.id.recommendView)
    private View recommendView;
    @InjectView(click = true, id = R.id.activeTab)
    private LinearLayout activeTab;
    @InjectView(id = R.id.activeText)
    private TextView activeText;
    @InjectView(id = R.id.activeView)
    private View activeView;
    @InjectView(click = true, id = R.id.cityTab)
    private LinearLayout cityTab;
    @InjectView(id = R.id.cityText)
    private TextView cityText;
    @InjectView(id = R.id.cityView)
    private View cityView;
    @InjectView(id = R.id.viewPager)
    private ViewPager viewPager;

    private AttRecommendFragment attRecommendFragment;
    private AttActiveFragment attActiveFragment;
    private AttCityFragment attCityFragment;
    /**
     * The list order fixes the page indexes: 0 recommended, 1 active, 2 city. widgetClick and
     * tabChange use the same numbers.
     */
    private List<Fragment> fragmentList;

    //本页关注了的用户ID
    private List<Integer> userIdList = new ArrayList<>();
    //关注状态是否有变化
    private boolean isChange;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_add_attention);
    }

    @Override
    public void initData() {
        super.initData();
        titleBarView.setTitleBarTitle("添加关注");
        attRecommendFragment = new AttRecommendFragment();
        attActiveFragment = new AttActiveFragment();
        attCityFragment = new AttCityFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(attRecommendFragment);
        fragmentList.add(attActiveFragment);
        fragmentList.add(attCityFragment);
        viewPager.setOffscreenPageLimit(2);//三个页面都保留
        // getItem returns the instances kept in the fields, so changeInvitation calls changeState
        // on the same fragments this pager shows.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        viewPager.setCurrentItem(0);
        // Called directly so the first tab is highlighted without depending on the page listener
        // firing for the initial item.
        tabChange(0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and tab clicks arrive here, which keeps the tab colours in step with
                // the visible page.
                tabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.recommendTab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.activeTab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.cityTab:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 关注或取消关注成功后调用：记下ID，同步三页里同一个用户的状态
     *
     * @param invitationUser 已改好选中状态的用户
     * @return 该用户最终是否已关注
     */
    public boolean changeInvitation(InvitationUser invitationUser) {
        // Set on every call, even if the user ends up back in the original state; a follow
        // followed by an unfollow still triggers the refresh events.
        isChange = true;
        Integer userId = invitationUser.getUserId();
        if (invitationUser.isSelect()) {
            // The contains check keeps IDs unique, so repeated follow reports for the same user
            // add it only once.
            if (!userIdList.contains(userId)) {
                userIdList.add(userId);
            }
        } else {
            // userId is an Integer, so this is remove(Object) and removes by value, not by index.
            // An ID that is absent is simply ignored.
            userIdList.remove(userId);
        }
        // All three pages are updated, including the one the change came from, so a user listed on
        // several pages shows the same state everywhere.
        attRecommendFragment.changeState(invitationUser, userIdList);
        attActiveFragment.changeState(invitationUser, userIdList);
        attCityFragment.changeState(invitationUser, userIdList);
        return invitationUser.isSelect();
    }

    @Override
    public void finish() {
        super.finish();
        // The refresh events are posted only when at least one follow state changed during this
        // visit.
        if (isChange) {
            //刷新朋友圈和我的关注数
            EventBus.getDefault().post(new PostFriendEvent(true));
            EventBus.getDefault().post(new PostMeRefresh(true));
        }
    }

    /**
     * Position 0 to 2 gives the matching tab the title colour for both text and underline. The
     * other tabs get gray text and a transparent underline. Any other value leaves all three
     * unselected.
     */
    private void tabChange(int position) {
        recommendText.setTextColor(getResources().getColor(position == 0 ? R.color.title_bg_day : R.color.gray_9));
        recommendView.setBackgroundColor(getResources().getColor(position == 0 ? R.color.title_bg_day : R.color.transparent));
        activeText.setTextColor(getResources().getColor(position == 1 ? R.color.title_bg_day : R.color.gray_9));
        activeView.setBackgroundColor(getResources().getColor(position == 1 ? R.color.title_bg_day : R.color.transparent));
        cityText.setTextColor(getResources().getColor(position == 2 ? R.color.title_bg_day : R.color.gray_9));
        cityView.setBackgroundColor(getResources().getColor(position == 2 ? R.color.title_bg_day : R.color.transparent));
    }
}
