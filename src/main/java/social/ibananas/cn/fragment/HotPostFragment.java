/*
 * Shows a paged list of group topics from a remote endpoint, under three tabs that each set a sort
 * value and restart at page 1. initData sizes a header spacer and padding from the status bar
 * height, then fetches page 1. Pull-to-refresh, load-more and tab clicks all adjust pageIndex and
 * call getData, which sends the request through the host FrameActivity. A page-1 success rebuilds
 * the adapter and stores the list in a local cache keyed by an MD5 of the URL and parameters, and
 * endResponse on page 1 reads that cache back. List drags toggle the host MainActivity's
 * navigation, whose animation listeners adjust this fragment's status view and top padding.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.adapter.PostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.event.PostCommentEvent;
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

public class HotPostFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.linearLayout)
    private RelativeLayout linearLayout;
    @InjectView(id = R.id.viewStatus)
    private View viewStatus;
    @InjectView(id = R.id.srl_Refresh)
    private SwipeRefreshLayout srl_Refresh;
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    @InjectView(click = true, id = R.id.newPostBtn)
    private TextView newPostBtn;
    @InjectView(click = true, id = R.id.hotPostBtn)
    private TextView hotPostBtn;
    @InjectView(click = true, id = R.id.sameCityBtn)
    private TextView sameCityBtn;

    @InjectView(id = R.id.lin_Nav)
    private LinearLayout linNav;
    /**
     * Replaced on each page-1 success and on a cache load; later pages append to the current
     * instance.
     */
    private PostAdapter postAdapter;
    /**
     * Holds the inflated layout first, then initData reassigns it to the header spacer view.
     */
    private View view;
    private int statusHeight;
    private int titleHeiht;
    /**
     * Sent as the sort parameter: 2 for the hot tab (the default), 1 for the newest tab, 0 for the
     * same-city tab.
     */
    private int sort = 2;
    /**
     * One-based page sent with each request. Refresh and tab clicks reset it to 1, load-more
     * increments it, and the fail and end callbacks decrement it.
     */
    public int pageIndex;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        view = inflater
                .inflate(R.layout.fragment_hotpost, container, false);

        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Load-more stays off until a response shows a full page.
        loadListView.setPullLoadEnable(false);
        statusHeight = AppUtils.getStatusHeight(getActivity());
        titleHeiht = DensityUtils.dp2px(45, getActivity());
        // Header spacer height is the status bar height plus 85dp, so the first row starts below
        // the overlaid title and tabs; with a 24px status bar at density 3 that gives 24 + 255 =
        // 279px.
        view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(85, getActivity())));
        loadListView.addHeaderView(view);
        // Top padding is the 45dp title plus the status bar, for example 135 + 24 = 159px at
        // density 3.
        linNav.setPadding(0, titleHeiht + statusHeight, 0, 0);
        viewStatus.getLayoutParams().height = statusHeight;
        // Pushes the refresh spinner's resting position to 150dp so it lands below the overlay
        // instead of under it.
        srl_Refresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
        srl_Refresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        pageIndex = 1;
        getData();

    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // The page size of 20 is also the threshold used to decide whether another page may exist.
        map.put("pageSize", 20);
        map.put("sort", sort);
        map.put("Sex", 0);
        String url = PathParameterUtils.parameter(getActivity(),
                "https://interface.social.example/api/group/getfindtopiclist.json", map, true);
        LocalCache cache = new LocalCache();
        // The key is built from the URL plus the map's toString, the same derivation HotPostCache
        // uses, so both must see identical parameters to hit the same entry.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));
        ((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<GroupTopic>() {
            @Override
            public void successResponse(List<GroupTopic> datas, String result) {
                ((FrameActivity) getActivity()).dismissProgressDialog();
                srl_Refresh.setRefreshing(false);
                loadListView.stopLoadMore();
                // Page 1 rebuilds the adapter and refreshes the cache; any later page appends to
                // the existing adapter.
                if (pageIndex == 1) {
                    postAdapter = new PostAdapter(getActivity(), datas);
                    postAdapter.setShowGroupName();
                    loadListView.setAdapter(postAdapter);
                    cache.setResult(FastJSONParser.getJsonString(datas));
                    MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
                } else
                    postAdapter.addItem(datas);
                // A full page enables load-more; for example 20 items enables it, while 7 items
                // marks this as the last page and disables it.
                loadListView.setPullLoadEnable(datas.size() >= 20);
            }

            @Override
            public void failResponse(JSONObject result) {
                // getActivity returns null once the fragment is detached, so the dialog call is
                // skipped in that case.
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                srl_Refresh.setRefreshing(false);
                loadListView.loadMoreOver();
                // Undoes the increment made by onLoadMore, so the next load asks for the same page
                // again.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                // On page 1, the cached copy of the first page is loaded through HotPostCache; any
                // exception from that is only printed.
                if (pageIndex == 1)
                    try {
                        HotPostCache(url, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                srl_Refresh.setRefreshing(false);
                loadListView.loadMoreOver();
                pageIndex--;
            }
        }, GroupTopic.class);
    }

    //获取帖子缓存
    private void HotPostCache(String url, Map<String, Object> map) {
        // Looks up the entry written by getData on a page-1 success; a null result means nothing
        // was cached for these parameters, and the current list is left unchanged.
        LocalCache nc = MeCacheBusiness
                .getInstance(getActivity())
                .queryBykey(BananaMD5Utils.md5(url + map.toString()));
        if (nc != null) {
            List<GroupTopic> datas = FastJSONParser.getBeanList(nc.getResult(), GroupTopic.class);
            postAdapter = new PostAdapter(getActivity(), datas);
            loadListView.setAdapter(postAdapter);
            // A cached list is shown without load-more, since it is not tied to a live page
            // sequence.
            loadListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BananasLoger.debug("------------------------postAdapter-------------------");
        // The adapter owns a media player, which must be released here or it outlives the
        // fragment.
        if (postAdapter != null && postAdapter.mPlayer != null) {
            postAdapter.mPlayer.release();
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        srl_Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the response rebuild the adapter rather than append to it.
                pageIndex = 1;
                ((FrameActivity) getActivity()).showProgressDialog();
                getData();
            }
        });
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                getData();
            }
        });
        // Hide or show the main navigation once the list is dragged more than 200px
        loadListView.setIxListViewTouchEvent(new LoadListView.IXListViewTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                // A zero anchor counts as unset, so the first event seen initialises it.
                if (moveDistance == 0) {
                    moveDistance = event.getRawY();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveDistance = event.getRawY();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The anchor resets after each toggle, so repeated 200px drags alternate the
                    // navigation. For example, with the anchor at 900 and a move to 690, 900 >
                    // 890, so the navigation hides and the anchor becomes 690.
                    if (moveDistance > event.getRawY() + 200) {
                        ((MainActivity) getActivity()).setVisibility(false);
                        moveDistance = event.getRawY();
                    } else if (moveDistance < event.getRawY() - 200) {
                        ((MainActivity) getActivity()).setVisibility(true);
                        moveDistance = event.getRawY();
                    }

                }
            }
        });
        ((MainActivity) getActivity()).setInAnimListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewStatus.setVisibility(View.GONE);
                linNav.setPadding(0, titleHeiht + statusHeight, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((MainActivity) getActivity()).setOutAnimListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewStatus.setVisibility(View.VISIBLE);
                linNav.setPadding(0, statusHeight, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Raw Y of the last anchor point for the drag check above; 0 means no anchor yet.
     */
    private float moveDistance;

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // Each tab highlights itself, greys the other two, sets sort, resets to page 1, shows the
        // progress dialog and fetches.
        switch (v.getId()) {
            case R.id.hotPostBtn: // 最热

                hotPostBtn.setTextColor(getResources().getColor(R.color.post_title_tab_pre));
                newPostBtn.setTextColor(getResources().getColor(R.color.gray_9));
                sameCityBtn.setTextColor(getResources().getColor(R.color.gray_9));
                sort = 2;
                pageIndex = 1;
                ((FrameActivity) getActivity()).showProgressDialog();
                getData();
                break;
            case R.id.sameCityBtn:
                sameCityBtn.setTextColor(getResources().getColor(R.color.post_title_tab_pre));
                hotPostBtn.setTextColor(getResources().getColor(R.color.gray_9));
                newPostBtn.setTextColor(getResources().getColor(R.color.gray_9));
                sort = 0;
                pageIndex = 1;
                ((FrameActivity) getActivity()).showProgressDialog();
                getData();
                break;
            case R.id.newPostBtn: // 最新
                newPostBtn.setTextColor(getResources().getColor(R.color.post_title_tab_pre));
                sameCityBtn.setTextColor(getResources().getColor(R.color.gray_9));
                hotPostBtn.setTextColor(getResources().getColor(R.color.gray_9));
                sort = 1;
                pageIndex = 1;
                ((FrameActivity) getActivity()).showProgressDialog();
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Called from outside to patch one row. The topic id must match the id at that position, so a
     * stale position after the list has changed is ignored. Any nonzero isSupport is stored as 1.
     */
    public void setIsSupport(int isSupport, int supportCount, int position, int topicId) {
        if (postAdapter.getItem(position) != null) {
            GroupTopic groupTopic = postAdapter.getItem(position);
            if (groupTopic.getId() == topicId) {
                groupTopic.setIsSupport(isSupport == 0 ? 0 : 1);
                groupTopic.setSupportCount(supportCount);
                postAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setCommentCount(PostCommentEvent postCommentEvent) {
        // Applies the same id check as setIsSupport before updating the comment count and
        // redrawing.
        GroupTopic groupTopic = postAdapter.getItem(postCommentEvent.getPosition());
        if (groupTopic.getId() == postCommentEvent.getTopicId()) {
            groupTopic.setCommentCount(postCommentEvent.getCommentCount());
            postAdapter.notifyDataSetChanged();
        }
    }

}
