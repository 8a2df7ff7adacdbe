/*
 * Shows a list of recommended posts that pages by date. dateTime holds the createtime of the last
 * item shown and is sent without dashes as the "date" parameter. An empty dateTime sends no date,
 * which is the newest list. On a first load the cached list for the same request key is shown
 * before the network call, and a successful response replaces both the cache and the adapter.
 * Later loads append to the adapter and move the cursor to the new last item. The two public event
 * methods patch like and comment counts in place. Swipe distance toggles the main activity's bars
 * as in the friends feed.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.adapter.HomeListAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.IndexRecommend;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.VersionUpdateView;

public class DailyFragment extends FrameFragmentV4 {

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;

    @InjectView(id = R.id.slr_dayRefresh)
    private SwipeRefreshLayout slr_dayRefresh;

    private HomeListAdapter homeListAdapter;

    /**
     * Paging cursor: empty means the newest entries; otherwise it holds the last item's
     * createtime, or its first 10 characters while a load-more is running.
     */
    private String dateTime = "";
    private View view;

    /**
     * Raw Y anchor for the swipe-to-toggle logic; 0 means it is unset.
     */
    private float moveDistance;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily, container, false);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        //设置刷新圈显示位置
        slr_dayRefresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
        slr_dayRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        View view = new View(getActivity());
        // The blank header is the status-bar height plus 59dp tall, so the first row starts below
        // that band.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(59, getActivity())));
        loadListView.addHeaderView(view);
        // Load-more starts off and is enabled only when updateDailyListUI builds an adapter.
        loadListView.setPullLoadEnable(false);
        getData(true);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        slr_dayRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the cursor, so the request carries no date and counts as a first
                // load.
                dateTime = "";
                getData(true);
            }
        });

        //上拉刷新,加载更多
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Load-more only fires while the cursor is longer than 10 characters. Cutting it
                // to 10 blocks a second load-more until a success sets a new full createtime.
                // Example: a 19-character value becomes 10 characters, and getData then strips its
                // dashes.
                if (dateTime.length() > 10) {
                    dateTime = dateTime.substring(0, 10);
                    getData(false);
                }
            }
        });

        loadListView.setIxListViewTouchEvent(new LoadListView.IXListViewTouchEvent() {
            @Override
            public void onTouchEvent(MotionEvent e) {
                //e.getRawY();表示滑动的绝对距离,e.getY();表示滑动的相对距离
                if (moveDistance == 0) {
                    moveDistance = e.getRawY();
                }
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    moveDistance = e.getRawY();
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // The anchor resets after each 200px swing: moving up hides the bars and
                    // moving down shows them.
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

    //获取首页数据
    public void getData(final boolean isFirst) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", BaseApplication.userid);
        // With an empty cursor the map holds only userid, so every first load shares one cache
        // key.
        if (dateTime.length() > 0) {
            map.put("date", dateTime.replace("-", ""));
        }
        String url = "https://interface.example/api/group/getlastrecommendlist2.json";
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        //生成本地数缓存
        final LocalCache cache = new LocalCache();
        // The key is the MD5 of the URL plus the map's text and must match the key HomeCache
        // computes.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));
        if (isFirst) {
            // The cache is read synchronously before the request, so a cached list, or an empty
            // adapter, is on screen while the network call runs.
            try {
                //获取缓存
                HomeCache(url, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ((FrameActivity) getActivity()).getTwoData(url, "recommendList", "indexRecommend", new Y_NetWorkResponse<IndexRecommend>() {

            @Override
            public void successResponse(List<IndexRecommend> datas, String result) {
                if (getActivity() == null) {
                    return;
                }
                slr_dayRefresh.setRefreshing(false);
                ((FrameActivity) getActivity()).dismissProgressDialog();
                loadListView.stopLoadMore();
                if (isFirst) {
                    //缓存本地
                    cache.setResult(FastJSONParser.getJsonString(datas));
                    // Only first loads are cached, and each one overwrites the entry for the same
                    // key.
                    MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);

                    Handler handler = new Handler();
                    // Posting to a Handler runs the update dialog on a later pass of the current
                    // thread's message loop, after this callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VersionUpdateView versionUpdateView = new VersionUpdateView(getActivity());
                            versionUpdateView.show();
                        }
                    });

                    // The adapter is rebuilt from the network list, replacing the cached one shown
                    // earlier.
                    updateDailyListUI(datas);
                } else {
                    // The cursor advances to the createtime of the last item in the new page.
                    dateTime = datas.get(datas.size() - 1).getCreatetime();
                    // The first item of each appended page is marked with index type "1".
                    datas.get(0).setIndexType("1");
                    //上拉加载
                    homeListAdapter.addData(datas);
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                slr_dayRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                // On failure the cursor keeps its cut 10-character value.
                loadListView.loadMoreOver();
            }

            @Override
            public void endResponse() {
                slr_dayRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                loadListView.loadMoreOver();
            }
        }, IndexRecommend.class);
    }

    /**
     * 本地缓存
     */
    private void HomeCache(String url, Map<String, Object> map) {
        // Reads the entry stored by the most recent successful first load for this key.
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(BananaMD5Utils.md5(url + map.toString()));
        if (nc != null) {
            List<IndexRecommend> bean = FastJSONParser.getBeanList(nc.getResult(), IndexRecommend.class);
            updateDailyListUI(bean);
        } else {
            // With no cache, an empty list still builds an adapter, so load-more listeners and
            // later appends have one.
            List<IndexRecommend> bean = new ArrayList<>();
            updateDailyListUI(bean);
        }
    }

    private void updateDailyListUI(List<IndexRecommend> bean) {
        // An empty list leaves the cursor unchanged.
        if (bean.size() > 0) {
            dateTime = bean.get(bean.size() - 1).getCreatetime();
        }
        homeListAdapter = new HomeListAdapter(getActivity(), bean);
        loadListView.setAdapter(homeListAdapter);
        // Every rebuilt adapter, including an empty or cached one, enables pull-up loading.
        loadListView.setPullLoadEnable(true);
    }


    public void setIsSupport(PostLoveEvent postLoveEvent) {
        // Assumes the topic is present in the current adapter.
        IndexRecommend indexRecommend = homeListAdapter.getByTopicId(postLoveEvent.getTopicId());
        // The like state and count from the event are copied onto the matching item, and the
        // adapter is then told to redraw.
        indexRecommend.setIsSupport(postLoveEvent.getIsSupport());
        indexRecommend.setSupportCount(postLoveEvent.getSupportCount());
        homeListAdapter.notifyDataSetChanged();

    }

    public void setCommentCount(PostCommentEvent postCommentEvent) {
        // Looks up the post by topic id, stores the new comment count and redraws the list.
        IndexRecommend indexRecommend = homeListAdapter.getByTopicId(postCommentEvent.getTopicId());
        indexRecommend.setCommentCount(postCommentEvent.getCommentCount());
        homeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the list clears the date, so the next view's first load starts from the newest
        // entries.
        dateTime = "";
    }

}
