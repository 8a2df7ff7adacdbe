/*
 * Lets the user pick people to mention while writing a post, across three pages (recommended,
 * following, nearby) in a ViewPager with matching tabs. Each page reports a select or unselect
 * through changeInvitation. That method keeps one shared list of selected IDs and copies the state
 * to the other two pages. Pressing confirm posts the list in an AtPeopleEvent for the post editor
 * and closes the screen.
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
import social.ibananas.cn.event.AtPeopleEvent;
import social.ibananas.cn.fragment.AttentionFragment;
import social.ibananas.cn.fragment.NearbyFragment;
import social.ibananas.cn.fragment.RecommendFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 发帖时选择要@的人：推荐、关注、附近三页，确定后把选中的用户ID发给发帖页
 */
public class InvitationUserActivity extends FrameActivity {

    @InjectView(id = R.id.titleBarView)
    private TitleBarView titleBarView;
    @InjectView(click = true, id = R.id.atOkButton)
    private TextView atOkButton;
    @InjectView(click = true, id = R.id.recommendTab)
    private LinearLayout recommendTab;
    @InjectView(id = R.id.recommendText)
    private TextView recommendText;
    @InjectView(id = R.id.recommendView)
    private View recommendView;
    @InjectView(click = true, id = R.id.attentionTab)
    private LinearLayout attentionTab;
    @InjectView(id = R.id.attentionText)
    private TextView attentionText;
    @InjectView(id = R.id.attentionView)
    private View attentionView;
    @InjectView(click = true, id = R.id.nearbyTab)
    private LinearLayout nearbyTab;
    @InjectView(id = R.id.nearbyText)
    private TextView nearbyText;
    @InjectView(id = R.id.nearbyView)
    private View nearbyView;
    @InjectView(id = R.id.viewPager)
    private ViewPager viewPager;

    //推荐:0 关注:1 附近:2，和各页适配器的 type 一致
    private RecommendFragment recommendFragment;
    private AttentionFragment attentionFragment;
    private NearbyFragment nearbyFragment;
    private List<Fragment> fragmentList;

    //选中的用户ID
    private List<Integer> userIdList = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_invitation_user);
    }

    @Override
    public void initData() {
        super.initData();
        titleBarView.setTitleBarTitle("@好友");
        recommendFragment = new RecommendFragment();
        attentionFragment = new AttentionFragment();
        nearbyFragment = new NearbyFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(recommendFragment);
        fragmentList.add(attentionFragment);
        fragmentList.add(nearbyFragment);
        viewPager.setOffscreenPageLimit(2);//三个页面都保留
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
        // Called directly so the first tab is highlighted without relying on the page listener.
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
                // Both swipes and tab clicks arrive here.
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
            case R.id.attentionTab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.nearbyTab:
                viewPager.setCurrentItem(2);
                break;
            case R.id.atOkButton://确定
                // The list is posted even when it is empty, and it is posted before finish.
                EventBus.getDefault().post(new AtPeopleEvent(userIdList));
                finish();
                break;
        }
    }

    /**
     * 某页选中或取消了一个用户：记下ID，同步到另外两页
     *
     * @param invitationUser 已改好选中状态、homeType 为所在页
     * @return 该用户最终是否选中
     */
    public boolean changeInvitation(InvitationUser invitationUser) {
        Integer userId = invitationUser.getUserId();
        if (invitationUser.isSelect()) {
            // The contains check keeps each ID once, even if several pages select the same user.
            if (!userIdList.contains(userId)) {
                userIdList.add(userId);
            }
        } else {
            // remove(Object) on the Integer removes by value; an ID that was never selected is
            // ignored.
            userIdList.remove(userId);
        }
        // homeType names the page the change came from; that page already shows the new state, so
        // it is skipped. Example: homeType 1 (following) updates only the recommended and nearby
        // pages. A homeType outside 0 to 2 updates all three.
        if (invitationUser.getHomeType() != 0) {
            recommendFragment.changeState(invitationUser, userIdList);
        }
        if (invitationUser.getHomeType() != 1) {
            attentionFragment.changeState(invitationUser, userIdList);
        }
        if (invitationUser.getHomeType() != 2) {
            nearbyFragment.changeState(invitationUser, userIdList);
        }
        return invitationUser.isSelect();
    }

    /**
     * Position 0 to 2 highlights the matching tab text and underline; the other tabs are gray with
     * a transparent underline.
     */
    private void tabChange(int position) {
        recommendText.setTextColor(getResources().getColor(position == 0 ? R.color.title_bg_day : R.color.gray_9));
        recommendView.setBackgroundColor(getResources().getColor(position == 0 ? R.color.title_bg_day : R.color.transparent));
        attentionText.setTextColor(getResources().getColor(position == 1 ? R.color.title_bg_day : R.color.gray_9));
        attentionView.setBackgroundColor(getResources().getColor(position == 1 ? R.color.title_bg_day : R.color.transparent));
        nearbyText.setTextColor(getResources().getColor(position == 2 ? R.color.title_bg_day : R.color.gray_9));
        nearbyView.setBackgroundColor(getResources().getColor(position == 2 ? R.color.title_bg_day : R.color.transparent));
    }
}
