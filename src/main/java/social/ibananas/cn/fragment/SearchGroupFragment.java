/*
 * Searches groups by keyword and shows the results 20 per page. The host calls startSearch, which
 * stores the key, resets to page 1 and fetches. The load-more listener increments pageIndex and
 * fetches again with the stored key. On page 1, success installs a new HotGroupAdapter, and later
 * pages append; load-more stays on only after a full page. Failure code 1010 or an end callback on
 * page 1 empties the list and sets a no-result or search-error footer.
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
import social.ibananas.cn.adapter.HotGroupAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Group;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.LoadListView.LoadListViewFooter;

public class SearchGroupFragment extends FrameFragmentV4 {

	private HotGroupAdapter hotGroupAdapter;

	private View view;

	private int pageIndex;

	@InjectView(id = R.id.loadListView)
	private LoadListView loadListView;

	/**
	 * startSearch sets this public field, and getData reads it for every page, so load-more keeps
	 * using the last search key.
	 */
	public String SearchKey;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_post, container, false);
		return view;
	}

	@Override
	protected void initData() {
		super.initData();
		// Load-more stays off until a search returns a full page.
		loadListView.setPullLoadEnable(false);
	}

	/**
	 * A new search resets to page 1 and shows the searching footer before the request is sent.
	 */
	public void startSearch(String SearchKey) {
		pageIndex = 1;
		this.SearchKey = SearchKey;
		loadListView.setFooterViewState(LoadListViewFooter.STATE_SEARCHING);
		getData();
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				pageIndex++;
				getData();
			}
		});
	}

	/**
	 * SearchKey must be set by startSearch first, because URLEncoder.encode throws a
	 * NullPointerException on a null string.
	 */
	private void getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Encode into a local so that later pages do not encode the key again
		String encodedKey = SearchKey;
		try {
			// If UTF-8 were unsupported, the catch would leave the raw key in place and send it
			// unencoded.
			encodedKey = URLEncoder.encode(SearchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("pageIndex", pageIndex);
		map.put("pageSize", "20");
		map.put("sort", 1);
		map.put("userid", BaseApplication.userid);
		map.put("SearchKey", encodedKey);

		String url = "https://interface.service.example/api/group/gethotgrouplist.json";
		url = PathParameterUtils.parameter(getActivity(), url, map, true);


		((FrameActivity) getActivity()).getTwoData(url, "groupList", "group",
				new Y_NetWorkResponse<Group>() {

					@Override
					public void successResponse(List<Group> datas, String result) {

						// This dismisses a dialog that the host may have shown; getData itself
						// never shows one.
						if (pageIndex == 1
								&& SearchGroupFragment.this.getActivity() != null) {
							((FrameActivity) SearchGroupFragment.this
									.getActivity()).dismissProgressDialog();
						}


						// A new adapter on page 1 drops the results of any earlier search.
						if (pageIndex == 1) {
							hotGroupAdapter = new HotGroupAdapter(
									getActivity(), datas);
							loadListView.setAdapter(hotGroupAdapter);
						} else {
							// 停止加载更多
							loadListView.stopLoadMore();
							// This appends to the adapter that page 1 created.
							hotGroupAdapter.addGroup(datas);
						}
						// 如果这次获取的数据小于 分页数量 则不再加载更多
						loadListView.setPullLoadEnable(datas.size() < 20 ? false
								: true);
					}

					@Override
					public void failResponse(JSONObject result) {
						// This ends the footer's loading state before the code check.
						loadListView.loadMoreOver();
						if (pageIndex == 1
								&& SearchGroupFragment.this.getActivity() != null) {
							((FrameActivity) SearchGroupFragment.this
									.getActivity()).dismissProgressDialog();
						}
						try {
							// Code "1010" on page 1 empties the list and shows the no-result
							// footer instead of keeping the old results.
							if (result.getString("code").equals("1010")) {
								// On later pages, code 1010 leaves the results already shown.
								if (pageIndex == 1) {
									loadListView.stopLoadMore();
									// The very first search can return this code before any
									// adapter exists, so one is created empty here; otherwise the
									// adapter's groups are replaced.
									if (hotGroupAdapter == null) {
										hotGroupAdapter = new HotGroupAdapter(
												getActivity(),
												new ArrayList<Group>());
										loadListView.setAdapter(hotGroupAdapter);
									} else {
										hotGroupAdapter.setGroups(new ArrayList<Group>());
									}
									loadListView.setPullLoadEnable(false);
									loadListView
											.setFooterViewState(LoadListViewFooter.STATE_NO_RESULT);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after every failure, after the checks above that read the
						// failed page number.
						pageIndex--;

					}

					@Override
					public void endResponse() {
						// This ends the load-more footer before the page-1 handling.
						loadListView.stopLoadMore();
						if (pageIndex == 1
								&& SearchGroupFragment.this.getActivity() != null) {
							((FrameActivity) SearchGroupFragment.this
									.getActivity()).dismissProgressDialog();

							// When page 1 ends this way, the list is emptied, load-more is turned
							// off and the footer shows the search error.
							if (hotGroupAdapter == null) {
								hotGroupAdapter = new HotGroupAdapter(
										getActivity(), new ArrayList<Group>());
								loadListView.setAdapter(hotGroupAdapter);
							} else {
								hotGroupAdapter.setGroups(new ArrayList<Group>());
							}
							// Load-more is turned off so the empty list cannot request page 2.
							loadListView.setPullLoadEnable(false);
							loadListView
									.setFooterViewState(LoadListViewFooter.STATE_SEARCH_ERROR);
						}
						// This steps back the page number, as failResponse does.
						pageIndex--;
					}
				}, Group.class);

	}
}
