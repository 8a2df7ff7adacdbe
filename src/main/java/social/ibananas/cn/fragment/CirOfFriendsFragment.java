/*
 * Shows a paged feed of posts from followed users. Every load, whether on start or on
 * pull-to-refresh, first asks for the follow list; its success and end callbacks hide the
 * add-friend panel or keep it, reset pageIndex to 1 and then fetch the feed. Page 1 builds a new
 * PostAdapter and writes the list to the local cache; later pages append to that adapter. The end
 * callback of a page-1 feed request reloads the cached list for the same request key. pageIndex is
 * shared by the load-more listener and every feed callback. moveDistance is shared by touch events
 * that show or hide the main activity's bars.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.adapter.PostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.Attention;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

public class CirOfFriendsFragment extends FrameFragmentV4 {

    @InjectView(id = R.id.srl_CiroFriend)
    private SwipeRefreshLayout srl_CiroFriend;
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    @InjectView(id = R.id.lin_AddFriend)
    private LinearLayout lin_AddFriend;
    @InjectView(click = true, id = R.id.img_AddFriend)
    private ImageView img_AddFriend;

    private PostAdapter postAdapter;
    /**
     * Feed page to request; starts at 1 from the follow-list callbacks, goes up on load-more and
     * is stepped back when a later page fails or ends.
     */
    private int pageIndex;
    private View view;
    /**
     * Raw Y anchor for the swipe-to-toggle logic; 0 means no anchor yet.
     */
    private float moveDistance;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ciroffriends, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        View view = new View(getActivity());
        // A blank header with the height of the status bar plus 45dp pushes the first post down by
        // exactly that amount.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(45, getActivity())));
        loadListView.addHeaderView(view);
        // Load-more stays off until a first page returns a full 20 items.
        loadListView.setPullLoadEnable(false);
        //设置刷新圈显示位置
        srl_CiroFriend.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
        srl_CiroFriend.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        getAttentionData();// 获取关注的人以后才能加载朋友圈
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        srl_CiroFriend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes through the follow list again, which resets pageIndex to 1 before
                // the feed is fetched.
                getAttentionData();
            }
        });
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The page number rises before the request, and the fail and end callbacks lower
                // it again if the page does not arrive.
                pageIndex++;
                getCirofFriendData();
            }
        });

        loadListView.setIxListViewTouchEvent(new LoadListView.IXListViewTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent e) {
                //e.getRawY();表示滑动的绝对距离,e.getY();表示滑动的相对距离
                if (moveDistance == 0) {
                    // The first event after the anchor was cleared sets the anchor, so the first
                    // comparison is never made against 0.
                    moveDistance = e.getRawY();
                }
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    moveDistance = e.getRawY();
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // A 200px threshold in either direction toggles the bars and then moves the
                    // anchor. Example: a finger goes down at 800 and moves to 590; 800 > 790, so
                    // the bars are hidden and the anchor becomes 590.
                    if (moveDistance > e.getRawY() + 200) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setVisibility(false);
                        moveDistance = e.getRawY();
                    } else if (moveDistance < e.getRawY() - 200) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setVisibility(true);
                        moveDistance = e.getRawY();
                    }
                }
            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.img_AddFriend:
                ((FrameActivity) getActivity()).startAct(AddAtttentionActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BananasLoger.debug("------------------------postAdapter-------------------");
        // The adapter owns a media player, which is released here when it exists.
        if (postAdapter != null && postAdapter.mPlayer != null) {
            postAdapter.mPlayer.release();
        }
    }

    /**
     * 获取朋友圈的数据
     */

    private void getCirofFriendData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // The page size of 20 is the same number used to decide whether load-more is enabled.
        map.put("pageSize", 20);
        map.put("sort", 1);
        String url = "https://interface.example/api/group/getfriendscirclelist.json";
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        //生成本地数缓存
        final LocalCache cache = new LocalCache();
        // The cache key is the MD5 of the final URL plus the parameter map's text, so the same
        // user and page always map to the same cache row.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));
        final String finalUrl = url;
        ((FrameActivity) getActivity()).getTwoData(url, "friendCircleList", "friendCircle", new Y_NetWorkResponse<GroupTopic>() {
            @Override
            public void successResponse(List<GroupTopic> datas, String result) {
                // If the fragment has been detached, the callback returns without touching any
                // views.
                if (getActivity() == null) {
                    return;
                }
                ((FrameActivity) getActivity()).dismissProgressDialog();
                srl_CiroFriend.setRefreshing(false);
                if (pageIndex == 1) {
                    //监听集合的大小
                    if (datas.size() >= 20) {
                        // A full page means there may be more, so pull-up loading is enabled; a
                        // shorter first page leaves it off.
                        loadListView.setPullLoadEnable(true);
                    }
                    postAdapter = new PostAdapter(getActivity(), datas);
                    loadListView.setAdapter(postAdapter);
                    //缓存本地
                    cache.setResult(FastJSONParser.getJsonString(datas));
                    // Only page 1 is cached, and createOrUpdate replaces the earlier entry with
                    // the same key.
                    MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
                } else {
                    loadListView.stopLoadMore();
                    // Later pages go into the existing adapter, which page 1 must already have
                    // created.
                    postAdapter.addItem(datas);
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                srl_CiroFriend.setRefreshing(false);
                loadListView.loadMoreOver();
                // Rolls back the increment from onLoadMore. Example: a failed page 3 sets
                // pageIndex to 2, so the next load-more asks for page 3 again; page 1 never drops
                // below 1.
                if (pageIndex > 1) {
                    --pageIndex;
                } else {
                    pageIndex = 1;
                }
            }

            @Override
            public void endResponse() {
                // On page 1 the cached list for the same key replaces the adapter. Any error while
                // reading the cache is only printed.
                if (pageIndex == 1) {
                    try {
                        //获取缓存
                        CirOfFriendsCache(finalUrl, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                srl_CiroFriend.setRefreshing(false);
                loadListView.loadMoreOver();
                if (pageIndex > 1) {
                    --pageIndex;
                } else {
                    pageIndex = 1;

                }
            }

        }, GroupTopic.class);
    }

    /**
     * 实现本地缓存
     */

    private void CirOfFriendsCache(String url, Map<String, Object> map) {
        // The key is built the same way as when writing, so it only matches a cache row stored for
        // the same URL and parameters.
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(url + map.toString()));
        if (nc != null) {
            List<GroupTopic> datas = FastJSONParser.getBeanList(nc.getResult(), GroupTopic.class);
            postAdapter = new PostAdapter(getActivity(), datas);
            loadListView.setAdapter(postAdapter);
            // A cached list is shown without load-more.
            loadListView.setPullLoadEnable(false);
        }

    }

    /**
     * 获取关注人的列表信息
     */
    public void getAttentionData() {
        ((FrameActivity) getActivity()).showProgressDialog();
        String url = "https://interface.example/api/user/getattentionlist.json";
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        ((FrameActivity) getActivity()).getTwoData(url, "attentionList", "attention", new Y_NetWorkResponse<Attention>() {
            @Override
            public void successResponse(List<Attention> datas, String result) {
                if (getActivity() == null) {
                    return;
                }
                // Having a follow list hides the panel that prompts the user to follow people.
                lin_AddFriend.setVisibility(View.GONE);
                // Each successful follow-list load restarts the feed at page 1.
                pageIndex = 1;
                getCirofFriendData();//获取友圈以后才加载朋友圈
            }

            @Override
            public void failResponse(JSONObject result) {
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                srl_CiroFriend.setRefreshing(false);
                try {
                    // getString throws JSONException when the response has no "code"; that is
                    // caught below and only printed.
                    String resultCode = result.getString("code");
                    Log.i("failResponse,", result.toString());
                    // Code "1010" is the only failure that shows the add-friend panel; other codes
                    // just stop the spinner.
                    if (resultCode.equals("1010")) {
                        lin_AddFriend.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void endResponse() {
                srl_CiroFriend.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }
                ((FrameActivity) getActivity()).dismissProgressDialog();
                // The end callback also resets to page 1 and requests the feed, unless the
                // fragment has been detached.
                pageIndex = 1;
                getCirofFriendData();//获取友圈以后才加载朋友圈
            }
        }, Attention.class);
    }
}
