/*
 * Runs the app's home screen: four bottom tab icons each swap a different fragment list into one
 * shared HomePagerAdapter on a single ViewPager, and setTitle rebuilds the top title strip to
 * match while changeTopTab recolors it as pages change. Fragment lists are created the first time
 * their tab opens and then reused, so EventBus events handled in onEventMainThread can reach those
 * fragments by fixed list index once the tab has been visited. For a logged-in user, initData also
 * starts server calls for the daily login reward, report reasons, the user's report flag and
 * unread message counts, and starts location updates whose first successful fix is posted as the
 * user's city. Profile edits arrive as events, are compared against MeFragment's current values,
 * and only changed fields are posted and then written back.
 */
package social.ibananas.cn.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.HomePagerAdapter;
import social.ibananas.cn.alipush.AlibabaLoginInit;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.BananaCountInfo;
import social.ibananas.cn.entity.NotifyCount;
import social.ibananas.cn.entity.ReportReason;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.UserIsReport;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.DownLoadEvent;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.event.GoShopCarEvent;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostFriendEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.event.PostThemeEvent;
import social.ibananas.cn.fragment.CirOfFriendsFragment;
import social.ibananas.cn.fragment.DailyFragment;
import social.ibananas.cn.fragment.FoundFragment;
import social.ibananas.cn.fragment.HotPostFragment;
import social.ibananas.cn.fragment.MeFragment;
import social.ibananas.cn.fragment.ShopCarFragment;
import social.ibananas.cn.fragment.ShopDealsFragment;
import social.ibananas.cn.fragment.ShopRecommendFragment;
import social.ibananas.cn.fragment.ShopTypeFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.NotificationDownloadUtils;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PhoneIMEI;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.MyViewPage;
import social.ibananas.cn.widget.OneBtnDialogView;
import social.ibananas.cn.widget.SelectDialogView;
import social.ibananas.cn.widget.VersionUpdateView;

public class MainActivity extends FrameActivity implements AMapLocationListener {

    @InjectView(click = true, id = R.id.recommendTab)
    private ImageView recommendTab;
    @InjectView(click = true, id = R.id.findTab)
    private ImageView findTab;

    @InjectView(click = true, id = R.id.meTab)
    private ImageView meTab;

    @InjectView(click = true, id = R.id.seduceTab)
    private ImageView seduceTab;

    @InjectView(id = R.id.viewPager)
    private MyViewPage viewPager;

    @InjectView(click = true, id = R.id.messageBtn)
    private ImageView messageBtn;
    @InjectView(click = true, id = R.id.searchBtn)
    private ImageView searchBtn;

    @InjectView(id = R.id.titleLinearLayout)
    private LinearLayout titleLinearLayout;

    @InjectView(id = R.id.titleLinearLayoutBottom)
    private LinearLayout titleLinearLayoutBottom;

    @InjectView(click = true, id = R.id.coveringView)
    private View coveringView;

    @InjectView(click = true, id = R.id.createPost)
    private ImageView createPost;

    @InjectView(click = true, id = R.id.menuSwitch)
    private ImageView menuSwitch;

    @InjectView(id = R.id.relaLayout)
    private RelativeLayout relaLayout;

    @InjectView(id = R.id.msgRemind)
    private View msgRemind;

    /**
     * Holds the current theme's textColorValue at index 0; setTitle and changeTopTab read it for
     * unselected titles, and it is re-read when a theme event arrives.
     */
    private TypedArray array;

    private AnimatorSet menuInAnim;

    private AnimatorSet menuOutAnim;

    private AnimatorSet createAnim;

    private AnimatorSet goddessAnim;

    private AnimatorSet seduceAnim;

    /**
     * Header animations: line_in plays when the header is shown, line_out when it is hidden; both
     * are loaded in initData, so the listener setters below need initData to have run.
     */
    private Animation line_in;

    private Animation line_out;

    /**
     * Parallel arrays rebuilt by setTitle, one title and one underline per page of the current
     * tab; changeTopTab indexes both by page position.
     */
    private TextView[] textViews;

    private View[] tabViews;

    /**
     * Each tab's fragments are built once on first visit and reused. Event handlers rely on the
     * build order: in fragmentsFind 0 is FoundFragment, 1 DailyFragment, 3 CirOfFriendsFragment;
     * fragmentsMe holds MeFragment at 0. A null list means that tab has not been opened yet.
     */
    private List<Fragment> fragmentsRecommend;

    private List<Fragment> fragmentsFind;

    private List<Fragment> fragmentsMe;

    private List<Fragment> fragmentsSeduce;

    /**
     * Set once in setRootView; theme events use their own flag and do not update this field.
     */
    boolean isNightTheme;

    /**
     * One adapter shared by all tabs; switching tabs swaps its fragment list instead of creating a
     * new adapter.
     */
    private HomePagerAdapter homePagerAdapter;

    /**
     * Unread counts passed to MessageActivity; starts as a fresh NotifyCount and is replaced only
     * by a server reply with a non-zero count.
     */
    private NotifyCount notifyCount;

    //高德定位
    public AMapLocationClient mLocationClient;

    /**
     * Kept in fields so onLocationChanged can stop the client after a successful fix.
     */
    public AMapLocationClientOption mLocationOption;

    @Override
    public void setRootView() {
        // The theme must be set before setContentView so the inflated layout picks up its
        // attributes.
        isNightTheme = SavePreference.getBoolean(this,"theme");
        if (isNightTheme){
            setTheme(R.style.NightTheme);
        }else{
            setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_main);
        // Pairs with the unregister in onDestroy; events posted after this reach onEventMainThread
        // on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The version update view is shown on every initData, before the login check.
        VersionUpdateView versionUpdateView = new VersionUpdateView(this);
        versionUpdateView.show();

        notifyCount = new NotifyCount();
        menuInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.home_menu_rotation_in);
        menuOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.home_menu_rotation_out);
        createAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.startpage_scale_anim);
        createAnim.setTarget(createPost);

        line_in = AnimationUtils.loadAnimation(this, R.anim.home_line_in);
        line_out = AnimationUtils.loadAnimation(this, R.anim.home_line_out);
        // A one-element attribute array, so the color is read back at index 0; this must run
        // before InitRecommend at the end of the method, because setTitle reads it.
        array = getTheme().obtainStyledAttributes(new int[]{R.attr.textColorValue});

        // Keeps up to four pages on each side alive; the largest list has four fragments, so no
        // page of the current tab is destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        // Highlights the shop icon to match the recommend tab that InitRecommend opens below.
        recommendTab.setImageResource(R.mipmap.shop_day);

        //初始化友盟
        BaseApplication.mShareAPI = UMShareAPI.get(this);

        // Network calls and location start only when BaseApplication.islogin is 1; a guest still
        // gets the theme, header padding and recommend tab.
        if (BaseApplication.islogin == 1) {
            getData();
            //开始定位
            initAmap();

            //举报数据
            getReportReasonData();
            //消息提醒
            int SNotifyId = SavePreference.getInt(this, "SNotifyId");
            // A stored SNotifyId of -1 is replaced by 0 before it is sent with the count request.
            if (SNotifyId == -1) {
                SNotifyId = 0;
            }
            getNotifyCountData(SNotifyId);
            postUserIsReport();
            //推送通道绑定用户账号
            AlibabaLoginInit.initBaichuanData(this);
        }
        // Top padding equal to the status bar height keeps the header below the status bar.
        relaLayout.setPadding(0, AppUtils.getStatusHeight(this), 0, 0);

        InitRecommend();
    }

    /**
     * Passes the flag to MyViewPage.setNoScroll; the tab clicks in widgetClick pass false, so a
     * tab click undoes a true set earlier by a caller.
     */
    public void setViewPagerOnTouch(boolean noScroll) {
        viewPager.setNoScroll(noScroll);
    }

    /**
     * The event's class picks the branch; handlers that target a fragment do nothing while that
     * tab's list is still null, so events sent before the tab was first opened are dropped.
     */
    public void onEventMainThread(BaseEvent baseEvent) {
        if (baseEvent instanceof PostThemeEvent) {
            boolean isNight = ((PostThemeEvent) baseEvent).isNightTheme();
            // setTheme on a running activity does not restyle views already inflated, so the
            // header background and menu icon are set by hand, and the color array is re-read for
            // titles built later.
            if (isNight) {
                relaLayout.setBackgroundColor(getResources().getColor(R.color.title_bg_night));
                menuSwitch.setImageResource(R.mipmap.menu_icon_night);
                setTheme(R.style.NightTheme);
            } else {
                relaLayout.setBackgroundColor(getResources().getColor(R.color.title_bg_day));
                menuSwitch.setImageResource(R.mipmap.menu_icon_day);
                setTheme(R.style.DayTheme);
            }
            array = getTheme().obtainStyledAttributes(new int[]{R.attr.textColorValue});
        } else if (baseEvent instanceof GoShopCarEvent) {
            // Opens the cart tab exactly as a tap on its icon would, including the icon highlight.
            ShopCarTabLoad();

        } else if (baseEvent instanceof PostFriendEvent) {
            // Index 3 is the CirOfFriendsFragment added last in initFound.
            if (fragmentsFind != null) {
                ((CirOfFriendsFragment) fragmentsFind.get(3)).getAttentionData();
            }
        } else if (baseEvent instanceof PostMeRefresh) {//更新个人信息
            if (fragmentsMe != null) {
                ((MeFragment) fragmentsMe.get(0)).Refresh();
            }
        } else if (baseEvent instanceof ExitEvent) {
            // Returns the pager to the recommend tab; RecommendTabLoad does not call
            // setVisibility, so a hidden header stays hidden.
            RecommendTabLoad();
        } else if (baseEvent instanceof PostLoveEvent) {//设置是否喜欢状态
            // Index 1 is DailyFragment, which receives the like state here and the new comment
            // count in the next branch.
            if (fragmentsFind != null) {
                ((DailyFragment) fragmentsFind.get(1)).setIsSupport((PostLoveEvent) baseEvent);
            }
        } else if (baseEvent instanceof PostCommentEvent) {//更新评论数
            if (fragmentsFind != null) {
                ((DailyFragment) fragmentsFind.get(1)).setCommentCount((PostCommentEvent) baseEvent);
            }
        } else if (baseEvent instanceof DownLoadEvent) {//下载通知
            // Download results become notifications here only while SettingActivity is not active;
            // an error and a completion use different notification calls.
            if (!SettingActivity.isActive) {
                if (((DownLoadEvent) baseEvent).isDownloadError()) {
                    NotificationDownloadUtils.error();
                } else {
                    NotificationDownloadUtils.complete(this);
                }
            }
        } else if (baseEvent instanceof MePostEvent) {//设置个人资料
            // The home type selects the action: 2 fills MeFragment after login, 3 posts profile
            // edits, 4 updates group counts and refreshes the found page; other values are
            // ignored.
            switch (baseEvent.getHomeType()) {
                case 2:
                    if (fragmentsMe != null) {
                        ((MeFragment) fragmentsMe.get(0)).LoginForGetData(((MePostEvent) baseEvent).getNickName(), ((MePostEvent) baseEvent).getHeadUrl());
                    }
                    break;
                case 3:
                    if (fragmentsMe != null) {
                        // Each edited field is compared with what MeFragment holds and posted only
                        // when it differs. Tips are posted when MeFragment has none yet or the
                        // text differs, even if the new tips are empty; nickname and brief must
                        // also be non-empty. Example: only the nickname changed from A to B, so
                        // one request of type 3 is sent.
                        if (((MeFragment) fragmentsMe.get(0)).userTips == null || !((MeFragment) fragmentsMe.get(0)).userTips.equals(((MePostEvent) baseEvent).getTips())) {
                            postData(1, ((MePostEvent) baseEvent).getTips());
                        }

                        if (!((MeFragment) fragmentsMe.get(0)).userName.getText().toString().equals(((MePostEvent) baseEvent).getNickName()) && ((MePostEvent) baseEvent).getNickName().length() > 0) {
                            postData(3, ((MePostEvent) baseEvent).getNickName());
                        }

                        if (!((MeFragment) fragmentsMe.get(0)).userBrief.getText().toString().equals(((MePostEvent) baseEvent).getMeBrief()) && ((MePostEvent) baseEvent).getMeBrief().length() > 0) {
                            postData(2, ((MePostEvent) baseEvent).getMeBrief());
                        }

                        // The birthday is skipped when empty, unchanged, or still equal to the
                        // literal prompt text in this condition.
                        if (!((MePostEvent) baseEvent).getBirthday().equals(((MeFragment) fragmentsMe.get(0)).uBirthday) && ((MePostEvent) baseEvent).getBirthday().length() > 0 && !"宝宝的生日是？".equals(((MePostEvent) baseEvent).getBirthday())) {
                            postData(4, ((MePostEvent) baseEvent).getBirthday());
                        }
                    }
                    break;
                case 4:
                    // Both the list and its first entry are checked before casting; the found page
                    // then reloads its group list and focus data.
                    if (fragmentsMe != null && fragmentsMe.get(0) != null) {
                        ((MeFragment) fragmentsMe.get(0)).setGroupNums(((MePostEvent) baseEvent).getPosition());
                    }
                    if (fragmentsFind != null && fragmentsFind.get(0) != null) {
                        ((FoundFragment) fragmentsFind.get(0)).getMyGroupList();
                        ((FoundFragment) fragmentsFind.get(0)).getFocusData();
                    }
                    break;

            }

        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Swipe-back from the base class is turned off for the home screen.
        swipeBackLayout.setEnableGesture(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title strip in step with swipes and with the title clicks wired up in
                // setTitle.
                changeTopTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Each tab branch resets the four icons so only the chosen one uses its day image, then
        // loads that tab's fragment list.
        switch (v.getId()) {
            case R.id.recommendTab:
                setVisibility(true);
                setViewPagerOnTouch(false);
                RecommendTabLoad();
                break;
            case R.id.messageBtn://进入消息列表
                Bundle bundle = new Bundle();
                // The current counts go to MessageActivity and the red dot is hidden, but
                // notifyCount itself is not reset.
                bundle.putInt("atCount", notifyCount.getAtCount());
                bundle.putInt("commentCount", notifyCount.getCommentCount());
                bundle.putInt("supportInCount", notifyCount.getSupportInCount());
                bundle.putInt("supportOutCount", notifyCount.getSupportOutCount());
                bundle.putInt("systemCount", notifyCount.getSystemCount());
                startAct(MessageActivity.class, bundle);
                msgRemind.setVisibility(View.GONE);
                break;
            case R.id.searchBtn://进入搜索页面
                startAct(SearchTActivity.class);
                break;
            case R.id.findTab:
                setVisibility(true);
                setViewPagerOnTouch(false);
                recommendTab.setImageResource(R.mipmap.shop_night);
                findTab.setImageResource(R.mipmap.find_day);
                seduceTab.setImageResource(R.mipmap.shopping_cart_night);
                meTab.setImageResource(R.mipmap.me_night);
                initFound();
                break;
            case R.id.seduceTab:
                setViewPagerOnTouch(false);
                ShopCarTabLoad();
                break;
            case R.id.meTab:
                setVisibility(true);
                setViewPagerOnTouch(false);
                // A guest is sent to LoginActivity and the method returns, so neither the icon
                // change nor the header reveal below runs.
                if (BaseApplication.islogin != 1) {//只有登陆才能进入个人中心
                    startAct(LoginActivity.class);
                    return;
                }
                findTab.setImageResource(R.mipmap.find_night);
                recommendTab.setImageResource(R.mipmap.shop_night);
                seduceTab.setImageResource(R.mipmap.shopping_cart_night);
                meTab.setImageResource(R.mipmap.me_day);
                initMe();
                break;
            case R.id.menuSwitch:
                startAct(PostCreateActivity.class);
                break;
        }
        // setVisibility acts only on a GONE header; this block covers a header left INVISIBLE,
        // showing it with line_in whenever a tab icon is clicked.
        if ((v.getId() == R.id.recommendTab || v.getId() == R.id.findTab || v.getId() == R.id.seduceTab
                || v.getId() == R.id.meTab) && relaLayout.getVisibility() == View.INVISIBLE) {
            relaLayout.setVisibility(View.VISIBLE);
            relaLayout.startAnimation(line_in);
        }
    }

    /**
     * 加载购物车
     */
    private void ShopCarTabLoad() {
        // Shared by the cart icon and GoShopCarEvent; it shows the header first, then swaps in the
        // cart fragment list.
        setVisibility(true);
        findTab.setImageResource(R.mipmap.find_night);
        recommendTab.setImageResource(R.mipmap.shop_night);
        seduceTab.setImageResource(R.mipmap.shopping_cart_day);
        meTab.setImageResource(R.mipmap.me_night);
        initSeduce();
    }

    /**
     * 加载推荐界面
     */
    private void RecommendTabLoad() {
        // Unlike ShopCarTabLoad this does not show the header; the recommend click calls
        // setVisibility itself before coming here.
        recommendTab.setImageResource(R.mipmap.shop_day);
        findTab.setImageResource(R.mipmap.find_night);
        seduceTab.setImageResource(R.mipmap.shopping_cart_night);
        meTab.setImageResource(R.mipmap.me_night);
        InitRecommend();
    }

    /**
     * Selects title 1 and page 1 together, so the recommend page sits in the middle of three.
     * setAdapter is called again even when the adapter is reused, which makes the pager drop its
     * old pages and load them from the newly set list.
     */
    public void InitRecommend() {
        setTitle(1, "特卖", "推荐", "分类");
        if (fragmentsRecommend == null) {
            fragmentsRecommend = new ArrayList<>();
            fragmentsRecommend.add(new ShopDealsFragment());
            fragmentsRecommend.add(new ShopRecommendFragment());
            fragmentsRecommend.add(new ShopTypeFragment());
        }
        if (homePagerAdapter == null) {
            homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentsRecommend);
        } else {
            homePagerAdapter.setFragments(fragmentsRecommend);
        }

        viewPager.setAdapter(homePagerAdapter);
        viewPager.setCurrentItem(1);
    }

    /**
     * Single-page tab: setTitle with one title draws its underline transparent.
     */
    public void initMe() {
        setTitle(0, "我的");
        if (fragmentsMe == null) {
            fragmentsMe = new ArrayList<>();
            fragmentsMe.add(new MeFragment());
        }
        if (homePagerAdapter == null) {
            homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentsMe);
        } else {
            homePagerAdapter.setFragments(fragmentsMe);
        }
        viewPager.setAdapter(homePagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * The add order here fixes the indexes used by onEventMainThread; reordering it would send
     * events to the wrong fragment and fail the casts.
     */
    public void initFound() {
        setTitle(0, "广场", "日报", "帖子","关注");
        if (fragmentsFind == null) {
            fragmentsFind = new ArrayList<>();
            fragmentsFind.add(new FoundFragment());
            fragmentsFind.add(new DailyFragment());
            fragmentsFind.add(new HotPostFragment());
            fragmentsFind.add(new CirOfFriendsFragment());
        }
        if (homePagerAdapter == null) {
            homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentsFind);
        } else {
            homePagerAdapter.setFragments(fragmentsFind);
        }
        viewPager.setAdapter(homePagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Same pattern as initMe, with the cart fragment as the only page.
     */
    public void initSeduce() {
        setTitle(0, "购物车");
        if (fragmentsSeduce == null) {
            fragmentsSeduce = new ArrayList<>();
            fragmentsSeduce.add(new ShopCarFragment());
        }

        if (homePagerAdapter == null) {
            homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentsSeduce);
        } else {
            homePagerAdapter.setFragments(fragmentsSeduce);
        }
        viewPager.setAdapter(homePagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Rebuilds the title strip and underline row from scratch, one equal-width column per title,
     * and marks selectTab as chosen. A null title array leaves the old views and arrays in place.
     */
    public void setTitle(int selectTab, String... title) {
        if (title != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lp_line = new LinearLayout.LayoutParams(0,
                    2);
            // Underline side margins shrink as titles grow: more than three titles use 16dp,
            // exactly three use 28dp, one or two use 48dp. Example: initFound passes four titles,
            // so each 2px underline is inset 16dp on each side.
            if (title.length > 3) {
                lp_line.setMargins(DensityUtils.dp2px(16, this), DensityUtils.dp2px(5, this), DensityUtils.dp2px(16, this), 0);
            } else if (title.length > 2) {
                lp_line.setMargins(DensityUtils.dp2px(28, this), DensityUtils.dp2px(5, this), DensityUtils.dp2px(28, this), 0);
            } else {
                lp_line.setMargins(DensityUtils.dp2px(48, this), DensityUtils.dp2px(5, this), DensityUtils.dp2px(48, this), 0);

            }
            // Width 0 with weight 1 splits the row equally; the same params objects are shared by
            // every title and every underline.
            lp.weight = 1;
            lp_line.weight = 1;
            titleLinearLayout.removeAllViews();
            titleLinearLayoutBottom.removeAllViews();

            textViews = new TextView[title.length];
            tabViews = new View[title.length];

            for (int i = 0; i < title.length; i++) {
                textViews[i] = new TextView(this);
                textViews[i].setLayoutParams(lp);
                textViews[i].setTextSize(16f);
                textViews[i].setPadding(0, DensityUtils.dp2px(3, this), 0, 0);
                textViews[i].setGravity(Gravity.CENTER);
                textViews[i].setText(title[i]);
                // finalI copies the loop index so each click listener jumps to its own page.
                final int finalI = i;
                textViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(finalI);
                    }
                });

                tabViews[i] = new View(this);
                tabViews[i].setLayoutParams(lp_line);

                // Unselected titles take the theme color, with 0xFF00FF if the attribute is
                // missing; the selected one is white with a white underline, except with a single
                // title, where the underline is transparent.
                if (selectTab != i) {
                    textViews[i].setTextColor(array.getColor(0, 0xFF00FF));
                } else {
                    textViews[i].setTextColor(Color.WHITE);
                    if (title.length > 1) {
                        tabViews[i].setBackgroundColor(Color.WHITE);
                    } else {
                        tabViews[i].setBackgroundColor(Color.TRANSPARENT);
                    }

                }
                titleLinearLayout.addView(textViews[i]);
                titleLinearLayoutBottom.addView(tabViews[i]);

            }
        }
    }

    /**
     * Needs setTitle to have run, since textViews is null before that; positions map to the arrays
     * by index. Unlike setTitle, it paints the selected underline white even on a one-title tab,
     * and it also reshows the header.
     */
    public void changeTopTab(int selectTab) {
        for (int i = 0; i < textViews.length; i++) {
            if (selectTab != i) {
                textViews[i].setTextColor(array.getColor(0, 0xFF00FF));
                tabViews[i].setBackgroundColor(Color.TRANSPARENT);
            } else {
                textViews[i].setTextColor(Color.WHITE);
                tabViews[i].setBackgroundColor(Color.WHITE);
            }
        }
        setVisibility(true);
    }

    /**
     * Acts only on a real change between GONE and VISIBLE, so repeated calls do nothing and an
     * INVISIBLE header is left alone. Any running animation is cleared before switching so the new
     * one starts from its beginning.
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            if (relaLayout.getVisibility() == View.GONE) {
                relaLayout.clearAnimation();
                relaLayout.setVisibility(View.VISIBLE);
                relaLayout.startAnimation(line_in);
            }
        } else {
            if (relaLayout.getVisibility() == View.VISIBLE) {
                relaLayout.clearAnimation();
                relaLayout.setVisibility(View.GONE);
                relaLayout.startAnimation(line_out);
            }
        }
    }

    /**
     * Each setter replaces the single listener on the shared animation; call after initData, once
     * line_in and line_out are loaded.
     */
    public void setInAnimListener(Animation.AnimationListener line_inAnimListener) {
        line_in.setAnimationListener(line_inAnimListener);
    }

    public void setOutAnimListener(Animation.AnimationListener line_outAnimListener) {
        line_out.setAnimationListener(line_outAnimListener);
    }


    /**
     * Asks the server for the banana and experience reward granted for this login, identified by
     * user id, IMEI and IMSI.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("Imei", PhoneIMEI.getPhoneIMEI(this));
        map.put("Imsi", PhoneIMEI.getPhoneIMSI(this));
        String url = "https://interface.shop.example/api/user/getbananabylogin.json";
        postData(url, "bananaCountInfo", BananaCountInfo.class, map, new Y_NetWorkSimpleResponse<BananaCountInfo>() {

            @Override
            public void successResponse(final BananaCountInfo bean) {


                // Both amounts must be positive to show anything. Until the user opens the points
                // rules from the dialog, a dialog is used; after that the isLook flag turns later
                // rewards into a toast. Example: 5 bananas and 10 experience on a first login open
                // the dialog; 0 bananas shows nothing.
                if (bean.getBananaCount() > 0 && bean.getExp() > 0 && SavePreference.getBoolean(MainActivity.this, "isLook")) {
                    // The separator in the message is a single backslash, written as an escaped
                    // pair in the Java literal.
                    showToast("本次登录香蕉数+" + bean.getBananaCount() + "\\" + "经验+" + bean.getExp());
                } else if (bean.getBananaCount() > 0 && bean.getExp() > 0) {
                    //每日登录
                    final OneBtnDialogView oneBtnDialogView = new OneBtnDialogView(MainActivity.this);
                    oneBtnDialogView.setOneBtnDialogView("每日登录", "本次登录香蕉数+" + bean.getBananaCount() + "\\" + "经验+" + bean.getExp(), "了解积分/经验制度", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            oneBtnDialogView.dismiss();
                            startAct(PointsRuleActivity.class);
                            // Saving isLook here is what switches later rewards to the toast
                            // branch.
                            SavePreference.save(MainActivity.this, "isLook", true);
                        }
                    });
                    oneBtnDialogView.show();

                }
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    /**
     * Sends IsPrivateChat as 0 when checkState is true and 1 when false, and saves checkState
     * under the key checkState only after the server confirms.
     */
    private void postData(final boolean checkState) {
        String url = "https://interface.shop.example/api/user/updateisprivatechat.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("IsPrivateChat", checkState ? "0" : "1");
        postData(url, "设置失败", map, new Y_NetWorkSimpleResponse<Status>() {

            @Override
            public void successResponse(Status bean) {
                SavePreference.save(MainActivity.this, "checkState", checkState);
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    /**
     * 举报原因
     */

    private void getReportReasonData() {
        String url = "https://interface.shop.example/api/group/getreportreasonlist.json";

        url = PathParameterUtils.addParameter(this, url);
        getTwoData(url, "reportReasonList", "reportReason", new Y_NetWorkResponse<ReportReason>() {

            @Override
            public void successResponse(List<ReportReason> datas, String result) {
                // Stored in the static Const.REPORT_REASON_LIST for use outside this activity; on
                // failure the list keeps its previous value.
                Const.REPORT_REASON_LIST = datas;
            }

            @Override
            public void failResponse(JSONObject result) {

            }

            @Override
            public void endResponse() {

            }
        }, ReportReason.class);
    }

    private void postUserIsReport() {
        String url = "https://interface.shop.example/api/user/getuserisreport.json";
        Map<String, Object> map = new HashMap<>();

        map.put("UserId", BaseApplication.userid);

        url = PathParameterUtils.parameter(this, url, map, true);


        getData(url, "userIsReport", new Y_NetWorkSimpleResponse<UserIsReport>() {
            @Override
            public void successResponse(UserIsReport bean) {
                // The report flag is kept in BaseApplication.isReport; a failed request leaves it
                // unchanged.
                BaseApplication.isReport = bean.getIsReport();
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        }, UserIsReport.class);
    }

    /**
     * 获取消息
     */
    private void getNotifyCountData(int SNotifyId) {
        String url = "https://interface.shop.example/api/user/getnotifycount.json";
        Map<String, Object> map = new HashMap<>();

        map.put("UserId", BaseApplication.userid);
        map.put("SNotifyId", SNotifyId);

        url = PathParameterUtils.parameter(this, url, map, true);


        getData(url, "notifyCount", new Y_NetWorkSimpleResponse<NotifyCount>() {
            @Override
            public void successResponse(NotifyCount bean) {
                // An all-zero reply is dropped, so the red dot stays hidden and notifyCount keeps
                // its earlier value; any non-zero count replaces it and shows the dot. Example:
                // commentCount 2 with the rest 0 shows the dot and passes 2 to MessageActivity.
                if (bean.getCommentCount() != 0 || bean.getSupportInCount() != 0 || bean.getSupportOutCount() != 0 || bean.getSystemCount() != 0 || bean.getAtCount() != 0) {
                    notifyCount = bean;
                    msgRemind.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        }, NotifyCount.class);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a successful fix. The client is stopped on the first one, so although
        // the options ask for repeated fixes every minute, one city update is sent per
        // startLocation; failed fixes leave the client running to retry.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocationClient.stopLocation();
                postUpdateCity(aMapLocation);
            }
        }
    }


    private void postUpdateCity(AMapLocation amapLocation) {
        String url = "https://interface.shop.example/api/user/updateusercity.json";

        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        // Concatenating with an empty string turns a null value into the text null rather than
        // leaving a null map entry.
        map.put("City", amapLocation.getCity() + "");
        map.put("Province", amapLocation.getProvince() + "");
        map.put("Area", amapLocation.getDistrict() + "");
        // Coordinate is latitude then longitude joined by a comma, for example 31.2,121.5.
        map.put("Coordinate", amapLocation.getLatitude() + "," + amapLocation.getLongitude());

        postData(url, "更新用户位置信息失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {

            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in setRootView so the finished activity receives no more events.
        EventBus.getDefault().unregister(this);
    }

    private void initAmap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000 * 60);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // Options are applied before starting, so the first attempt already uses high accuracy and
        // address lookup; results arrive in onLocationChanged.
        mLocationClient.startLocation();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API saved in initData so share flows started from this
        // activity receive their result.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly: super is not called, and only the dialog's yes
        // button calls finish.
        final SelectDialogView dialogView = new SelectDialogView(this, "你狠心离我而去?", "是", "否");
        dialogView.setYesClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogView.setNoClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        dialogView.show();
    }

    /**
     * Types 1 to 4 choose the field key and endpoint: 1 tips, 2 description, 3 nickname, 4
     * birthday; UserId is added in every case. The callers in this class pass only these four
     * values.
     */
    private void postData(final int types, final String content) {
        String url = null;
        Map<String, String> map = new HashMap<>();
        switch (types) {
            case 1:
                map.put("Tips", content);
                url = "https://interface.shop.example/api/user/updateusertips.json";

                break;
            case 2:
                map.put("Description", content);
                url = "https://interface.shop.example/api/user/updateuserdescription.json";
                break;
            case 3:
                map.put("NickName", content);
                url = "https://interface.shop.example/api/user/updateusernickname.json";
                break;
            case 4:
                map.put("Birthday", content);
                url = "https://interface.shop.example/api/user/updateuserbirthday.json";
                break;
        }
        map.put("UserId", BaseApplication.userid + "");
        // The failure text is chosen by type: 1 the tips message, 2 the brief message, any other
        // the nickname message.
        postData(url, (types == 1 ? "更新用户标签失败" : (types == 2 ? "更新用户简介失败" : "更新用户昵称失败")), map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {

                // The confirmed value is written back into MeFragment so the next profile event
                // compares against it and does not resend the same field.
                switch (types) {
                    case 1:
                        ((MeFragment) fragmentsMe.get(0)).userTips = content;
                        break;
                    case 2:
                        ((MeFragment) fragmentsMe.get(0)).userBrief.setText(content);
                        break;
                    case 3:
                        ((MeFragment) fragmentsMe.get(0)).userName.setText(content);
                        break;
                    case 4:
                        ((MeFragment) fragmentsMe.get(0)).uBirthday = content;
                        break;
                }

                // One-time completion message: shown when tips, nickname and brief are all
                // non-empty and isComplete is not yet saved, then isComplete is saved so later
                // updates skip it. The birthday is not part of this check.
                if (!TextUtils.isEmpty(((MeFragment) fragmentsMe.get(0)).userTips) && ((MeFragment) fragmentsMe.get(0)).userName.getText().length() > 0 && ((MeFragment) fragmentsMe.get(0)).userBrief.getText().length() > 0 && !SavePreference.getBoolean(MainActivity.this, "isComplete")) {
                    showToast("更新资料成功" + ",香蕉数+10");
                    SavePreference.save(MainActivity.this, "isComplete", true);
                }

            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }
}
