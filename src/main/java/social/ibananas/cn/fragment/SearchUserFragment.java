/*
 * Runs a paged keyword search for users and lists them in a load-more list where each user can be
 * marked for following. startSearch sets pageIndex to 1 and calls getData, and the list's
 * load-more callback raises pageIndex before calling getData again. A first page replaces the
 * adapter, later pages append to it, and failure callbacks roll pageIndex back by one. Each
 * returned user is marked selected when the server reports it as already followed.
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
import social.ibananas.cn.adapter.AddAttentionAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;

public class SearchUserFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private View view;
    /**
     * Page being requested, counted from 1; raised by onLoadMore and lowered again by the failure
     * callbacks.
     */
    private int pageIndex;
    public String SearchKey;
    private AddAttentionAdapter addAttentionAdapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_search_user, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Load-more starts off, so getData cannot run from onLoadMore before startSearch has set
        // SearchKey.
        loadListView.setPullLoadEnable(false);
    }

    public void startSearch(String searchKey) {
        // Resetting to page 1 makes the next successful response build a fresh adapter rather than
        // append.
        pageIndex = 1;
        SearchKey = searchKey;
        loadListView.setFooterViewState(LoadListViewFooter.STATE_SEARCHING);
        getData();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        // 保留原始关键字，翻页时不重复编码
        String encodedKey = SearchKey;
        try {
            // On an encoding exception encodedKey keeps the raw keyword and the request still goes
            // out.
            encodedKey = URLEncoder.encode(SearchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        map.put("SearchKey", encodedKey);
        map.put("UserId", BaseApplication.userid);
        // This endpoint uses capitalised PageIndex and PageSize and sends no sort key; PageSize 20
        // matches the full-page test in successResponse.
        map.put("PageIndex", pageIndex);
        map.put("PageSize", 20);

        String url = "https://interface.shop.example/api/user/searchuserlist.json";
        url = PathParameterUtils.parameter(getActivity(), url, map, false);
        ((FrameActivity) getActivity()).getTwoData(url, "userList", "user", new Y_NetWorkResponse<InvitationUser>() {
                    @Override
                    public void successResponse(List<InvitationUser> datas, String result) {
                        // Only the first page was started with a progress dialog that needs
                        // dismissing here.
                        if (pageIndex == 1) {
                            if (getActivity() != null)
                                ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        for (int i = 0; i < datas.size(); i++) {
                            // Maps the server's follow flag onto the selection state:
                            // getIsAttention of 1 gives isSelect true, 0 gives false.
                            datas.get(i).setIsSelect(datas.get(i).getIsAttention() != 0);
                        }
                        if (pageIndex == 1) {
                            // Page 1 replaces the adapter so earlier results vanish; later pages
                            // append to the adapter page 1 created.
                            addAttentionAdapter = new AddAttentionAdapter(getActivity(), datas);
                            loadListView.setAdapter(addAttentionAdapter);
                        } else {
                            loadListView.stopLoadMore();
                            addAttentionAdapter.addItem(datas);
                        }
                        // 20 or more users means the page was full and another may exist, so
                        // load-more is enabled; fewer turns it off.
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
                            // Code "1010" on the first page is shown as no results: the list is
                            // emptied, creating an adapter if none exists, load-more is disabled
                            // and the footer shows the no-result state.
                            if (result.getString("code").equals("1010")) {
                                if (pageIndex == 1) {
                                    loadListView.stopLoadMore();
                                    if (addAttentionAdapter == null) {
                                        addAttentionAdapter = new AddAttentionAdapter(getActivity(), new ArrayList<InvitationUser>());
                                        loadListView.setAdapter(addAttentionAdapter);
                                    } else {
                                        addAttentionAdapter.setData(new ArrayList<InvitationUser>());
                                    }
                                    loadListView.setPullLoadEnable(false);
                                    loadListView.setFooterViewState(LoadListViewFooter.STATE_NO_RESULT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Undoes the onLoadMore increment so the next load-more asks for the same
                        // page; on page 1 it drops to 0 until startSearch resets it.
                        pageIndex--;
                    }

                    @Override
                    public void endResponse() {
                        loadListView.stopLoadMore();
                        // For the first page this clears the list, reusing the adapter when
                        // present, disables load-more and shows the search-error footer, skipped
                        // when the fragment has no activity.
                        if (pageIndex == 1) {
                            if (getActivity() != null) {
                                ((FrameActivity) getActivity()).dismissProgressDialog();
                                if (addAttentionAdapter == null) {
                                    addAttentionAdapter = new AddAttentionAdapter(getActivity(), new ArrayList<InvitationUser>());
                                    loadListView.setAdapter(addAttentionAdapter);
                                } else {
                                    addAttentionAdapter.setData(new ArrayList<InvitationUser>());
                                }
                                loadListView.setPullLoadEnable(false);
                                loadListView.setFooterViewState(LoadListViewFooter.STATE_SEARCH_ERROR);
                            }
                        }
                        // Same rollback as in failResponse.
                        pageIndex--;
                    }
                }
                , InvitationUser.class);

    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Incremented before getData so the request targets the following page.
                pageIndex++;
                getData();
            }
        });
    }
}
