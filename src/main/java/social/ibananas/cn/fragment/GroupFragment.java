/*
 * Builds the group home list: a spacer header and an auto-scrolling banner header, then the user's
 * own groups, then pages of recommended groups. initData adds the headers and loads banners. It
 * either activates the device first (postUserActivate) or goes straight to getMyGroupList. Once
 * own groups are shown, from the network or from the cache fallback, pageIndex is reset to 1 and
 * getGroupList is chained; later pages come from the load-more callback. Each response is stored
 * in a local cache keyed by an MD5 of the request URL (plus the parameter map for group lists) and
 * read back when the network does not deliver.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.adapter.HomeGroupAdapter;
import social.ibananas.cn.adapter.HomeGroupFocusAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.GetUserIdEntity;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.entity.GroupBanner;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PhoneIMEI;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.autoscrollviewpager.AutoScrollViewPager;
import social.ibananas.cn.widget.autoscrollviewpager.PageIndicatorView;

public class GroupFragment extends FrameFragmentV4
{

    private View view;
    /**
     * Bound to R.id.myGroupListView through the InjectView annotation; this class never assigns
     * it, yet initData uses it right away.
     */
    @InjectView(id = R.id.myGroupListView)
    private LoadListView myGroupListView;
    private AutoScrollViewPager focusmap;
    private PageIndicatorView pageView;
    private HomeGroupAdapter myGroupAdapter;
    /**
     * First-visible row index at the last time the bar visibility was toggled; onScroll measures
     * movement against it.
     */
    private int firstVisible;
    /**
     * Page of recommended groups to request next; load-more increments it before fetching, and
     * both own-group paths reset it to 1.
     */
    private int pageIndex;
    private View auto_view;
    /**
     * Recommended groups gathered across pages: replaced on page 1, appended to on later pages.
     */
    private List<Group> groupsTemp;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        view = inflater.inflate(R.layout.fragment_group, container, false);
        return view;
    }

    @Override
    protected void initData()
    {
        super.initData();

        // Blank first header, status bar height plus 52dp tall, so list content starts below that
        // much space at the top.
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(52, getActivity())));
        myGroupListView.addHeaderView(view);

        auto_view = View.inflate(getActivity(), R.layout.autoscroll_layout, null);
        focusmap = (AutoScrollViewPager) auto_view.findViewById(R.id.focusmap);
        // Banner height is three fifths of screen width, divided first in integer math: 1080px
        // wide gives 1080 / 5 = 216, times 3 = 648px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.getScreenW(getActivity()) / 5 * 3);

        focusmap.setLayoutParams(layoutParams);
        pageView = (PageIndicatorView) auto_view.findViewById(R.id.pageView);
        // Added after the spacer, so the banner is the second header and group rows follow it.
        myGroupListView.addHeaderView(auto_view);

        // Load-more stays off until a page of recommended groups arrives; getGroupList's success
        // turns it on.
        myGroupListView.setPullLoadEnable(false);
        myGroupListView.setXListViewListener(new LoadListView.IXListViewListener()
        {

            @Override
            public void onLoadMore()
            {
                // Advance before fetching, since getGroupList reads pageIndex when it builds its
                // request.
                pageIndex ++;
                getGroupList();
            }
        });

        // Banners load independently of the login branch below.
        getFocusData();

        // Only islogin 1 skips activation; every postUserActivate callback, success or not,
        // continues to getMyGroupList.
        if (BaseApplication.islogin != 1)
        {
            postUserActivate();
        }
        else
        {
            getMyGroupList();
        }

    }

    @Override
    protected void initWidget(View parentView)
    {
        super.initWidget(parentView);

        focusmap.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the indicator in step with the pager page.
                pageView.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        myGroupListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Uses a one-row tolerance and requires the host to be MainActivity. With
                // firstVisible 3, reaching row 5 hides the bar and stores 5. Row 4 then does
                // nothing, because 4 is not below 5 - 1. Row 3 shows the bar again.
                if (firstVisibleItem > firstVisible + 1)
                {
                    ((MainActivity) getActivity()).setVisibility(false);
                    firstVisible = firstVisibleItem;
                }
                else if (firstVisibleItem < (firstVisible - 1))
                {
                    ((MainActivity) getActivity()).setVisibility(true);
                    firstVisible = firstVisibleItem;
                }
            }
        });
    }

    private void getFocusData()
    {

        // Adds the common request parameters; the resulting URL is also the source of the cache
        // key.
        String url = PathParameterUtils
                .addParameter(getActivity(), "https://api.grouphub.example/api//group/getappgroupbannerlist.json");
        // The banner cache key is the MD5 of the full URL; GroupBannerCache rebuilds the same key
        // to read it.
        final LocalCache cache = new LocalCache();
        cache.setKey(BananaMD5Utils.md5(url));
        try
        {
            // Cached banners are shown before the network reply; any exception while reading the
            // cache is only logged, so the request below still runs.
            GroupBannerCache(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ((FrameActivity) getActivity()).getTwoData(url, "appGroupBannerList", "appGroupBanner", new Y_NetWorkResponse<GroupBanner>()
        {

            @Override
            public void successResponse(List<GroupBanner> datas, String result)
            {

                // An empty reply leaves whatever banners are showing and does not overwrite the
                // cache.
                if (datas.size() > 0)
                {
                    focusmap.setAdapter(new HomeGroupFocusAdapter(getActivity(), datas));
                    pageView.setTotalPage(datas.size());
                    pageView.setCurrentPage(0);

                    // Stores the serialized list so GroupBannerCache can show it on the next call.
                    cache.setResult(FastJSONParser.getJsonString(datas));
                    MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
                }

            }

            @Override
            public void failResponse(JSONObject result)
            {

            }

            @Override
            public void endResponse()
            {

            }

        }, GroupBanner.class);
    }

    private void GroupBannerCache(String url)
    {
        // Reads the entry getFocusData writes; any exception here propagates to getFocusData's
        // catch.
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(url));
        List<GroupBanner> bean = FastJSONParser.getBeanList(nc.getResult(), GroupBanner.class);
        if (bean != null && bean.size() > 0)
        {
            focusmap.setAdapter(new HomeGroupFocusAdapter(getActivity(), bean));
            pageView.setTotalPage(bean.size());
            pageView.setCurrentPage(0);
        }
    }

    /**
     * Loads the user's own groups for BaseApplication.userid, which postUserActivate sets before
     * calling this for devices not logged in.
     */
    public void getMyGroupList()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", BaseApplication.userid);
        String url = PathParameterUtils.parameter(getActivity(), "https://api.grouphub.example/api/user/getmygrouplist.json", map, true);
        final LocalCache cache = new LocalCache();
        // URL plus map text as the key, rebuilt identically by MyGroupCache from the same url and
        // map.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));
        ((FrameActivity) getActivity()).getTwoData(url, "groupList", "group", new Y_NetWorkResponse<Group>()
        {

            @Override
            public void successResponse(List<Group> datas, String result)
            {
                if (datas.size() > 0)
                {
                    // Only the first own group gets types 1, the same flag getGroupList sets on
                    // the first recommended group of page 1.
                    datas.get(0).setTypes(1);
                    for (int i = 0; i < datas.size(); i++)
                    {
                        datas.get(i).setGrouptypes(0);//0 代表我的小组，1代表推荐的小组
                    }
                    myGroupAdapter = new HomeGroupAdapter(getActivity(), datas);
                    // Passes the adapter the url and map that make up this list's cache key.
                    myGroupAdapter.setMyGroupClearKey(url, map);
                    myGroupListView.setAdapter(myGroupAdapter);
                    // The banner starts auto-scrolling only after own groups load, here or in
                    // MyGroupCache; the interval is set to 10000 ms.
                    focusmap.setBorderAnimation(true);
                    focusmap.startAutoScroll();
                    focusmap.setInterval(10000);
                    cache.setResult(FastJSONParser.getJsonString(datas));
                    MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
                    // Recommended groups always restart at page 1 and are appended below the own
                    // groups just set.
                    pageIndex = 1;
                    getGroupList();
                }
            }

            @Override
            public void failResponse(JSONObject result)
            {
                // Falls back to the cached own groups; MyGroupCache also starts the recommended
                // list.
                MyGroupCache(url, map);
            }

            @Override
            public void endResponse()
            {
                MyGroupCache(url, map);
            }

        }, Group.class);
    }

    /**
     * Fetches one page of 20 recommended groups and appends it to myGroupAdapter. The adapter must
     * already exist; both own-group paths create it before calling.
     */
    private void getGroupList()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", "20");
        map.put("sort", 1);
        map.put("userid", BaseApplication.userid);
        String url = PathParameterUtils.parameter(getActivity(), "https://api.grouphub.example/api/group/getrecommendgrouplist.json", map, true);

        final LocalCache cache = new LocalCache();
        // pageIndex is part of both url and map, so each page has its own cache entry.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));

        ((FrameActivity) getActivity()).getTwoData(url, "groupList", "group", new Y_NetWorkResponse<Group>()
        {

            @Override
            public void successResponse(List<Group> datas, String result)
            {
                myGroupListView.stopLoadMore();
                myGroupAdapter.setGroupClearKey(url, map);
                for (int i = 0; i < datas.size(); i++)
                {
                    datas.get(i).setGrouptypes(1);//0 代表我的小组，1代表推荐的小组
                }
                // Rows are appended after the rows already in the adapter.
                myGroupAdapter.addGroup(datas);

                // Page 1 starts groupsTemp afresh and flags its first item. Later pages append to
                // it, so a page-1 success must have set groupsTemp before any later page arrives.
                if (pageIndex == 1)
                {
                    if (datas.size() > 0)
                    {
                        datas.get(0).setTypes(1);
                    }
                    groupsTemp = datas;
                }
                else
                {
                    groupsTemp.addAll(datas);
                }
                // Load-more turns on after any successful page, even an empty one.
                myGroupListView.setPullLoadEnable(true);
                cache.setResult(FastJSONParser.getJsonString(datas));
                MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
            }

            @Override
            public void failResponse(JSONObject result)
            {
                myGroupListView.loadMoreOver();
                // Undoes the load-more increment so the next attempt asks for the same page, then
                // shows that page from cache if it is stored.
                pageIndex--;
                try
                {
                    GroupCache(url, map);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse()
            {
                myGroupListView.loadMoreOver();
                pageIndex--;
                try
                {
                    GroupCache(url, map);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }, Group.class);
    }

    /**
     * Appends the cached copy of one recommended page, keyed exactly as getGroupList stores it;
     * callers catch any exception.
     */
    private void GroupCache(String url, Map<String, Object> map)
    {
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(url + map.toString()));

        List<Group> bean = FastJSONParser.getBeanList(nc.getResult(), Group.class);
        if (bean != null && bean.size() > 0)
        {
            myGroupAdapter.setGroupClearKey(url, map);
            myGroupAdapter.addGroup(bean);
        }
    }

    private void MyGroupCache(String url, Map<String, Object> map)
    {
        List<Group> bean = null;

        try
        {
            LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(url + map.toString()));
            bean = FastJSONParser.getBeanList(nc.getResult(), Group.class);
        }
        catch (Exception e)
        {

        }

        // A missing or unreadable entry leaves bean null; an empty list replaces it so the adapter
        // and the recommended chain still start.
        if (bean == null)
        {
            bean = new ArrayList<Group>();
        }

        // Built even when empty, because getGroupList appends into it.
        myGroupAdapter = new HomeGroupAdapter(getActivity(), bean);

        myGroupAdapter.setMyGroupClearKey(url, map);

        myGroupListView.setAdapter(myGroupAdapter);

        pageIndex = 1;
        getGroupList();
        focusmap.setBorderAnimation(true);
        focusmap.startAutoScroll();

    }

    private void postUserActivate()
    {

        // Registers the device by IMEI and IMSI. The returned user id and islogin -1 are saved to
        // preferences and to BaseApplication, whose userid getMyGroupList reads.
        String url = "https://api.grouphub.example/api/user/activateuser.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("imei", PhoneIMEI.getPhoneIMEI(getActivity()));
        map.put("imsi", PhoneIMEI.getPhoneIMSI(getActivity()));
        ((FrameActivity) getActivity()).postData(url, "userInfo", GetUserIdEntity.class, map, new Y_NetWorkSimpleResponse<GetUserIdEntity>()
        {

            @Override
            public void successResponse(GetUserIdEntity bean)
            {
                // Persisted here, and mirrored in memory below, because the request that follows
                // uses the in-memory fields.
                SavePreference.save(getActivity(), "islogin", -1);
                SavePreference.save(getActivity(), "userid", bean.getUserId());

                BaseApplication.islogin = -1;
                BaseApplication.userid = bean.getUserId();

                getMyGroupList();
            }

            @Override
            public void failResponse(JSONObject response)
            {
                getMyGroupList();
            }

            @Override
            public void endResponse()
            {
                getMyGroupList();
            }

        });

    }
}
