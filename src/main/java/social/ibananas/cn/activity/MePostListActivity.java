/*
 * Lists the signed-in user's own topics, 20 per page, and shows a cached copy of page one before
 * the network reply arrives. pageIndex is shared by three parts of the code. The load-more
 * listener increments it before fetching, and the fail and end callbacks decrement it, so the next
 * attempt asks for the same page again. Each successful page is saved in a LocalCache keyed by an
 * MD5 of the request URL plus the parameter map, but only page one is ever read back. On destroy
 * the adapter's media player is released, and closing the screen posts PostMeRefresh.
 */
package social.ibananas.cn.activity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.MePostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.Topic;
import social.ibananas.cn.event.PostMeRefresh;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

/**
 * 我的帖子列表
 */
public class MePostListActivity extends FrameActivity {

    /**
     * 我的帖子列表
     */
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    /**
     * This is the 1-based number of the page being requested. It is set to 1 in initData and moved
     * by onLoadMore and the failure callbacks.
     */
    private int pageIndex;
    private MePostAdapter mePostAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mepost_list);
    }

    @Override
    public void initData() {
        super.initData();
        pageIndex = 1;
        getPostData();
    }

    //---------------------对返回键进行处理----------
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new PostMeRefresh(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BananasLoger.debug("------------------------postAdapter-------------------");
        //释放视频播放器资源
        if (null != mePostAdapter && null != mePostAdapter.mPlayer) mePostAdapter.mPlayer.release();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the fetch. If the fetch fails, the fail and end
                // callbacks lower it again, so the same page is retried.
                pageIndex++;
                getPostData();
            }
        });
    }

    /**
     * 获取帖子列表
     */
    public void getPostData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 20);
        String url = "https://api.example/api/user/getmytopiclist.json";
        map.put("userid", BaseApplication.userid);
        map.put("sort", "1");
        url = PathParameterUtils.parameter(this, url, map, true);

        final LocalCache cache = new LocalCache();
        // The map includes pageIndex, so each page gets its own key: page 1 and page 2 hash
        // different strings. loadCacheMePost rebuilds the same string from the same url and map,
        // so its lookup matches this key.
        cache.setKey(BananaMD5Utils.md5(url + map.toString()));

        // The cache is shown only for page one. Any exception while reading or parsing it is
        // printed and ignored, so the network request below still goes out.
        if (pageIndex == 1) {
            //加载缓存
            try {
                loadCacheMePost(url, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // url was reassigned above, so a separate final copy is needed for the anonymous callback
        // to capture it.
        final String finalUrl = url;
        getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<Topic>() {
            @Override
            public void successResponse(List<Topic> datas, String result) {
                if (pageIndex == 1) {
                    // The adapter may already exist from the cached load. In that case the fresh
                    // data replaces the cached items instead of creating a second adapter.
                    if (null == mePostAdapter) {
                        mePostAdapter = new MePostAdapter(MePostListActivity.this, datas);
                    } else {
                        mePostAdapter.setData(datas);
                    }
                    // The adapter receives the unhashed url plus map string, which is the same
                    // text whose MD5 forms this page's cache key.
                    mePostAdapter.setDelMePostCacheKey(finalUrl + map.toString());
                    loadListView.setAdapter(mePostAdapter);
                    loadListView.setPullLoadEnable(true);
                    loadListView.setFooterIsMeFragment();
                } else {
                    loadListView.stopLoadMore();
                    mePostAdapter.addData(datas);
                }
                // This overrides the true set just above. A full page of 20 keeps load-more on,
                // while a short page such as 13 items marks the end and turns it off.
                loadListView.setPullLoadEnable(datas.size() >= 20);
                // Every successful page is cached under its own key. Page one's entry is the one
                // the next first load reads.
                cache.setResult(FastJSONParser.getJsonString(datas));
                MeCacheBusiness.getInstance(MePostListActivity.this).createOrUpdate(cache);
            }

            @Override
            public void failResponse(JSONObject result) {
                loadListView.loadMoreOver();
                try {
                    // A "1010" code on the first page empties whatever the adapter shows,
                    // including cached items. If the reply has no "code" field, getString throws,
                    // and the exception is caught and printed.
                    if (result.getString("code").equals("1010") && pageIndex == 1 && null != mePostAdapter) {
                        mePostAdapter.clearItems();
                        loadListView.setPullLoadEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page number is lowered on every failure. After a failed first page it
                // becomes 0, and the next onLoadMore raises it back to 1.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                loadListView.loadMoreOver();
                // This is the same rollback as in failResponse, so a page that ends without
                // success is requested again on the next load-more.
                pageIndex--;
            }
        }, Topic.class);
    }

    /**
     * 加载缓存
     */
    private void loadCacheMePost(String url, Map<String, Object> map) {
        // The key is recomputed here from the same url and map that getPostData used for the cache
        // key.
        LocalCache nc = MeCacheBusiness.getInstance(this).queryBykey(BananaMD5Utils.md5(url + map.toString()));
        if (null != nc) {
            List<Topic> bean = FastJSONParser.getBeanList(nc.getResult(), Topic.class);
            updateMePostUI(bean);
        } else {
            // When nothing is cached, an empty list still installs an adapter, so the list view is
            // attached before the network reply arrives.
            updateMePostUI(new ArrayList<Topic>());
        }
    }

    private void updateMePostUI(List<Topic> result) {
        if (null == mePostAdapter) {
            mePostAdapter = new MePostAdapter(this, result);
            loadListView.setAdapter(mePostAdapter);
        } else {
            mePostAdapter.setData(result);
        }
    }
}
