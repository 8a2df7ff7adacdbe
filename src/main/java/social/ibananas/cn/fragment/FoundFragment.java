/*
 * Builds the discovery screen: a staggered grid of groups under a header with a banner carousel, a
 * page indicator and entries to nearby people, points exchange and hot groups. On first build,
 * initData shows a progress dialog and requests the user's joined groups. It then tops them up
 * with recommended groups plus a trailing "more" cell. It also fetches banners, showing a locally
 * cached copy before the network result and then caching the fresh list. The two adapter fields
 * outlive the view, so a rebuilt view reuses them instead of fetching again. The network callbacks
 * run against the fragment's current activity and bail out when it is detached.
 */
package social.ibananas.cn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.HotGroupActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.PeopleNearbyActivity;
import social.ibananas.cn.adapter.GridGroupAdapter;
import social.ibananas.cn.adapter.HomeGroupFocusAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.GroupBanner;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.autoscrollviewpager.AutoScrollViewPager;
import social.ibananas.cn.widget.autoscrollviewpager.PageIndicatorView;
import social.ibananas.cn.widget.grid.StaggeredGridView;

/**
 * 项目名称：iBanana
 * 类描述：发现界面
 */
public class FoundFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.myGroupGridView)
    private StaggeredGridView myGroupGridView;
    /**
     * Null means the group list has not loaded yet; the callbacks of getMyGroupList and
     * getGroupList test it to decide between creating a new adapter and appending to the existing
     * one.
     */
    public GridGroupAdapter gridGroupAdapter;
    public HomeGroupFocusAdapter homeGroupFocusAdapter;   //焦点图适配器
    private LinearLayout linearLayout;
    private View view;
    private AutoScrollViewPager focusmap;
    private PageIndicatorView pageView;
    private TextView allGroupBtn;
    private LinearLayout nearbyPartner;
    private LinearLayout freeExperience;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment host attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_found, container, false);
        return view;
    }

    //    添加头部局
    @Override
    protected void initData() {
        super.initData();

        View headView = View.inflate(getActivity(), R.layout.item_found_head_layout, null);
        linearLayout = (LinearLayout) findViewById(headView, R.id.linearLayout, false);
        nearbyPartner = (LinearLayout) findViewById(headView, R.id.nearbyPartner, true);
        freeExperience = (LinearLayout) findViewById(headView, R.id.freeExperience, true);
        focusmap = (AutoScrollViewPager) findViewById(headView, R.id.focusmap, false);
        pageView = (PageIndicatorView) findViewById(headView, R.id.pageView, false);
        allGroupBtn = (TextView) findViewById(headView, R.id.allGroupBtn, true);

        // Top padding is the status bar height plus 45dp, so header content starts below both; for
        // example a 72px status bar plus 135px (45dp at 3x density) gives 207px.
        linearLayout.setPadding(0, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(45f, getActivity()), 0, 0);
        // Width matches the parent (-1) and height is three fifths of the screen width, computed
        // with integer division first: a 1080px screen gives 1080/5*3 = 648px.
        focusmap.setLayoutParams(new RelativeLayout.LayoutParams(-1, DensityUtils.getScreenW(getActivity()) / 5 * 3));

        myGroupGridView.addHeaderView(headView);
        // Pull-to-load and the footer are turned off because the grid is filled once per load, not
        // paged.
        myGroupGridView.setPullLoadEnable(false);
        myGroupGridView.setFooterViewState(View.GONE);
        myGroupGridView.setFooterViewBackgroundColor(Color.WHITE);
        // The adapter fields outlive the view. On rebuild they are reattached to the new widgets
        // instead of fetching again. An existing grid adapter skips the group list fetch, and an
        // existing banner adapter skips the banner fetch.
        if (gridGroupAdapter != null) {
            myGroupGridView.setAdapter(gridGroupAdapter);
            myGroupGridView.setVisibility(View.VISIBLE);
        } else {
            ((FrameActivity) getActivity()).showProgressDialog();
            getMyGroupList();
        }
        //加载焦点图
        if (homeGroupFocusAdapter != null) {
            // A new adapter is built from the old adapter's banner list so that it uses the
            // current activity rather than the one the old adapter was created with.
            List<GroupBanner> groupBanners = homeGroupFocusAdapter.getGroupBannerList();
            homeGroupFocusAdapter = new HomeGroupFocusAdapter(getActivity(), groupBanners);
            focusmap.setAdapter(homeGroupFocusAdapter);
            pageView.setTotalPage(groupBanners.size());
            pageView.setCurrentPage(0);
            focusmap.setBorderAnimation(true);
            focusmap.startAutoScroll();
            // The carousel advances every 10000 ms.
            focusmap.setInterval(10000);
        } else {
            getFocusData();  //获取焦点图数据
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Keeps the page indicator in step with the carousel position.
        focusmap.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pageView.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.nearbyPartner:   //附近的伙伴
                // Nearby people opens only when isReport is 0; any other value shows a toast
                // saying the account is suspended for 24 hours.
                if (BaseApplication.isReport == 0) {
                    if (getActivity() != null)
                        ((FrameActivity) getActivity()).startAct(PeopleNearbyActivity.class);
                } else {
                    showToast("您已被封号24小时,不能进行任何操作！");
                }
                break;
            case R.id.freeExperience:  //免费体验
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).startAct(IntegralExchangeActivity.class);
                break;
            case R.id.allGroupBtn:  //更多小组按钮
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).startAct(HotGroupActivity.class);

                break;
        }
    }

    //获取焦点图数据
    public void getFocusData() {
        String bannerLink = PathParameterUtils.addParameter(getActivity(), "https://interface.service.example/api//group/getappgroupbannerlist.json");
        // The cache key is the MD5 of the full parameterized banner URL, so GroupBannerCache and
        // the success callback read and write the same entry.
        final LocalCache cache = new LocalCache();
        cache.setKey(BananaMD5Utils.md5(bannerLink));
        try {
            // Shows cached banners before the request returns. Any exception while reading the
            // cache is printed and ignored, so the network request still runs.
            GroupBannerCache(bannerLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((FrameActivity) getActivity()).<GroupBanner>getTwoData(bannerLink, "appGroupBannerList", "appGroupBanner", new Y_NetWorkResponse<GroupBanner>() {

            @Override
            public void successResponse(List<GroupBanner> datas, String result) {
                if (getActivity() == null)
                    return;
                // The adapter is created only when the field is null. The cached banners from
                // GroupBannerCache used a separate adapter and left the field null, so the first
                // network result replaces them.
                if (homeGroupFocusAdapter == null)
                    homeGroupFocusAdapter = new HomeGroupFocusAdapter(getActivity(), datas);
                focusmap.setAdapter(homeGroupFocusAdapter);
                pageView.setTotalPage(datas.size());
                pageView.setCurrentPage(0);
                // Stores the fresh list as JSON under the URL key, so the next call to
                // GroupBannerCache can show it immediately.
                cache.setResult(FastJSONParser.getJsonString(datas));
                MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);

            }

            @Override
            public void failResponse(JSONObject object) {

            }

            @Override
            public void endResponse() {

            }
        }, GroupBanner.class);

    }

    private void GroupBannerCache(String key) {
        // Looks up the entry written by the banner success callback and parses its stored JSON
        // back into banners.
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(key));
        List<GroupBanner> bean = FastJSONParser.getBeanList(nc.getResult(), GroupBanner.class);
        // An empty or unparsable cache leaves the carousel untouched.
        if (bean != null && bean.size() > 0) {
            focusmap.setAdapter(new HomeGroupFocusAdapter(getActivity(), bean));
            pageView.setTotalPage(bean.size());
            pageView.setCurrentPage(0);
        }

    }

    /**
     * 获取我加入的小组
     */
    public void getMyGroupList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", BaseApplication.userid);
        String listLink = PathParameterUtils.parameter(getActivity(), "https://interface.service.example/api/user/getmygrouplist.json", map, true);
        ((FrameActivity) getActivity()).<Group>getTwoData(listLink, "groupList", "group", new Y_NetWorkResponse<Group>() {

            @Override
            public void successResponse(List<Group> datas, String result) {
                if (getActivity() == null)
                    return;
                // Each joined group is marked type 0. A preference keyed "groupid=<id>" holds the
                // last seen topic count. When the count has grown, for example from 5 stored to 8,
                // the group is flagged as updated and 8 is saved, so the next load does not flag
                // it again.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setGrouptypes(0);
                    if (SavePreference.getInt(getActivity(), "groupid=" + datas.get(i).getId()) < datas.get(i).getGroupTopicCount()) {
                        datas.get(i).setIsUpdate(true);
                        SavePreference.save(getActivity(), "groupid=" + datas.get(i).getId(), datas.get(i).getGroupTopicCount());
                    }
                }
                gridGroupAdapter = new GridGroupAdapter(getActivity(), datas);
                myGroupGridView.setAdapter(gridGroupAdapter);
                //是否启用边界动画效果
                focusmap.setBorderAnimation(true);
                focusmap.startAutoScroll();
                focusmap.setInterval(10000);
                // Asks for enough recommended groups that joined plus recommended plus the "more"
                // cell fill whole rows of three. For 3 joined, 3%3=0 gives 2, and 3+2+1=6. For 4
                // joined, 1 is requested (6 total). For 5 joined, 2-2=0 falls to 3, and 5+3+1=9.
                if (datas.size() > 2) {
                    if (2 - datas.size() % 3 > 0) {
                        getGroupList(2 - datas.size() % 3);
                    } else {
                        getGroupList(3);
                    }

                } else {
                    // With 1 joined, 4 are requested (1+4+1=6). With 2 joined, 3 are requested
                    // (2+3+1=6). With 0 joined, 4 are requested, giving 5 cells.
                    getGroupList(datas.size() < 2 ? 4 : 3);
                }
                myGroupGridView.setVisibility(View.VISIBLE);
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void failResponse(JSONObject object) {
                try {
                    // Code "1010" from the joined-group request leads to 5 recommended groups
                    // instead of the joined list, which also replace a grid shown before (the
                    // last group was quit). Other failure codes show nothing extra.
                    if (object.getString("code").equals("1010") && getActivity() != null) {
                        gridGroupAdapter = null;
                        getGroupList(5); //如果没稼的小组，则显示5个推荐小组
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();

            }

            @Override
            public void endResponse() {
                // Guarantees the grid has an adapter after any outcome. If this runs before the
                // recommended groups arrive, those groups are appended to this empty adapter
                // through addData.
                if (gridGroupAdapter == null) {
                    gridGroupAdapter = new GridGroupAdapter(getActivity(), new ArrayList<Group>());
                    myGroupGridView.setAdapter(gridGroupAdapter);
                }
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
            }
        }, Group.class);
    }

    private void getGroupList(int pageSize) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Always requests the first page, sized by the caller, with sort 1.
        map.put("pageIndex", 1);
        map.put("pageSize", pageSize);//小组数量
        map.put("sort", 1);    //1最热，2最新,
        map.put("userid", BaseApplication.userid);
        String listLink = PathParameterUtils.parameter(getActivity(), "https://interface.service.example/api/group/getrecommendgrouplist.json", map, true);
        ((FrameActivity) getActivity()).<Group>getTwoData(listLink, "groupList", "group", new Y_NetWorkResponse<Group>() {

            @Override
            public void successResponse(List<Group> datas, String result) {
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setGrouptypes(1);
                }
                // A type 2 group with zero topics is appended as the extra "more groups" cell;
                // recommended groups are marked type 1.
                Group group = new Group();   //添加多一个item显示更多小组
                group.setGrouptypes(2);
                group.setGroupTopicCount(0);
                datas.add(group);
                // With no adapter, as in the 1010 case, the recommended list becomes the whole
                // grid and the carousel is started here.
                if (gridGroupAdapter == null) {
                    //是否启用边界动画效果
                    focusmap.setBorderAnimation(true);
                    focusmap.startAutoScroll();
                    focusmap.setInterval(10000);
                    gridGroupAdapter = new GridGroupAdapter(getActivity(), datas);
                    myGroupGridView.setAdapter(gridGroupAdapter);
                    myGroupGridView.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise, as after getMyGroupList succeeds, the recommended groups and the
                    // "more" cell are appended after the joined groups.
                    gridGroupAdapter.addData(datas);
                }
            }

            @Override
            public void failResponse(JSONObject object) {

            }

            @Override
            public void endResponse() {

            }
        }, Group.class);
    }
}
