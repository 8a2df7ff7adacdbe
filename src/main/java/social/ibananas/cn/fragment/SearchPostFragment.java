/*
 * Runs a paged keyword search for group topics and shows the results in a load-more list.
 * startSearch sets pageIndex to 1 and calls getData, and the list's load-more callback raises
 * pageIndex and calls getData again, so pageIndex is shared state naming the page being requested.
 * A successful first page replaces the adapter and later pages append to it. The failure callbacks
 * roll pageIndex back by one, and load-more is switched on only after a page returns at least 20
 * items.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.PostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;

public class SearchPostFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private View view;
    /**
     * Page being requested, counted from 1; onLoadMore raises it before the request and the
     * failure callbacks lower it again.
     */
    private int pageIndex;
    private PostAdapter postAdapter;
    public String SearchKey;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_search_post, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Load-more starts disabled, so onLoadMore cannot run getData before startSearch has set
        // SearchKey; URLEncoder.encode would throw on a null key.
        loadListView.setPullLoadEnable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BananasLoger.debug("------------------------postAdapter-------------------");
        // Both checks are needed because the adapter is created only once a first-page response
        // arrives, and its mPlayer may not be set.
        if (postAdapter != null) {
            if (postAdapter.mPlayer != null) {
                postAdapter.mPlayer.release();
            }
        }
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        // 保留原始关键字，翻页时不重复编码
        String encodedKey = SearchKey;
        try {
            // If encoding throws, encodedKey still holds the raw keyword and the request is sent
            // anyway.
            encodedKey = URLEncoder.encode(SearchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("SearchKey", encodedKey);
        map.put("UserId", BaseApplication.userid);
        // This endpoint takes lower camel case pageIndex and pageSize plus a fixed sort of 1;
        // pageSize 20 is also the threshold used below to judge whether another page may exist.
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 20);
        map.put("sort", 1);
        String url = "https://interface.shop.example/api/group/gettopiclist.json";
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        ((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<GroupTopic>() {
                    @Override
                    public void successResponse(List<GroupTopic> datas, String result) {
                        // The progress dialog is dismissed only for the first page; later pages
                        // end the list's own loading state through stopLoadMore.
                        if (pageIndex == 1) {
                            if (getActivity() != null)
                                ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        if (pageIndex == 1) {
                            // Page 1 builds a new adapter, so a new search drops earlier results;
                            // later pages append, which relies on the adapter that page 1 created.
                            postAdapter = new PostAdapter(getActivity(), datas);
                            loadListView.setAdapter(postAdapter);
                        } else {
                            loadListView.stopLoadMore();
                            postAdapter.addItem(datas);
                        }
                        // A full page suggests more data: 20 results turn load-more on, while 7
                        // results turn it off so no empty page is requested.
                        loadListView.setPullLoadEnable(datas.size() >= 20);
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        loadListView.loadMoreOver();
                        if (pageIndex == 1) {
                            if (getActivity() != null)
                                ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        try {
                            // A code of "1010" on the first page is shown as no results: the list
                            // is emptied, with an adapter created if none exists yet, load-more is
                            // turned off and the footer shows the no-result state.
                            if (result.getString("code").equals("1010")) {
                                if (pageIndex == 1) {
                                    loadListView.stopLoadMore();
                                    if (postAdapter == null) {
                                        postAdapter = new PostAdapter(getActivity(), new ArrayList<GroupTopic>());
                                        loadListView.setAdapter(postAdapter);
                                    } else {
                                        postAdapter.setItem(new ArrayList<GroupTopic>());
                                    }
                                    loadListView.setPullLoadEnable(false);
                                    loadListView.setFooterViewState(LoadListViewFooter.STATE_NO_RESULT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again; after a first-page failure it drops to 0 until
                        // startSearch sets it back to 1.
                        pageIndex--;
                    }

                    @Override
                    public void endResponse() {
                        loadListView.stopLoadMore();
                        // On the first page this empties the list, reusing the adapter when one
                        // exists, disables load-more and shows the search-error footer; the
                        // getActivity check skips these steps once the fragment has no activity.
                        if (pageIndex == 1) {
                            if (getActivity() != null) {
                                ((FrameActivity) getActivity()).dismissProgressDialog();
                                if (postAdapter == null) {
                                    postAdapter = new PostAdapter(getActivity(), new ArrayList<GroupTopic>());
                                    loadListView.setAdapter(postAdapter);
                                } else {
                                    postAdapter.setItem(new ArrayList<GroupTopic>());
                                }
                                loadListView.setPullLoadEnable(false);
                                loadListView.setFooterViewState(LoadListViewFooter.STATE_SEARCH_ERROR);
                            }
                        }
                        // Same rollback as in failResponse, so a later load-more repeats this page
                        // number.
                        pageIndex--;
                    }
                }
                , GroupTopic.class);

    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The increment comes before getData reads pageIndex, so the request is for the
                // next page.
                pageIndex++;
                getData();
            }
        });
    }

    public void startSearch(String searchKey) {
        // Going back to page 1 makes the next successful response replace the adapter instead of
        // appending to it.
        pageIndex = 1;
        SearchKey = searchKey;
        loadListView.setFooterViewState(LoadListViewFooter.STATE_SEARCHING);
        getData();
    }
}
