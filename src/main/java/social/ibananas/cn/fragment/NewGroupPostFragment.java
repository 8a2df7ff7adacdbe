/*
 * Shows a paged list of one group's topics, 20 per page, under a spacer and a header with the
 * group's name, description and a join button. initData builds the spacer and header and loads
 * page 1. The load-more listener increments pageIndex and the swipe refresh resets it to 1, and
 * both then call getData. getData's callbacks create a new PostAdapter for page 1 and append to it
 * for later pages. The listeners and callbacks share pageIndex, so a callback reads the value it
 * holds when the response arrives.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.adapter.PostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

/**
 * The hosting activity must be a FrameActivity for the dialogs and requests, and a
 * GroupPostActivity for the scroll listener, because getActivity() is cast to both without a type
 * check.
 */
public class NewGroupPostFragment extends FrameFragmentV4 {

	private View view;

	/**
	 * This is the 1-based page number sent to the server; when it equals 1, the callbacks replace
	 * the adapter instead of appending to it.
	 */
	private int pageIndex;

	@InjectView(id = R.id.loadListView)
	private LoadListView loadListView;

	@InjectView(id = R.id.srl_NewGroupPostRefresh)
	private SwipeRefreshLayout srlNewGroupPostRefresh;

	private PostAdapter postAdapter;

	/**
	 * The join-group header is inflated once in initData. It is added to the list only on a first
	 * page-1 load and is removed after a successful join.
	 */
	private View headView;

	private TextView groupNameText;

	private TextView groupBriefText;

	private TextView joinGroup;

	/**
	 * This is filled from the page-1 response and reused in the join toast; it stays null until
	 * that response parses.
	 */
	private String groupName;

	/**
	 * This is the last first-visible row that onScroll saw. It starts at 0, so the first scroll
	 * down the list hides the activity's bar.
	 */
	private int firstVisible;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new_grouppost, container,
				false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BananasLoger.debug("------------------------postAdapter-------------------");
		// The media player exists only inside an adapter, so there is nothing to release if page 1
		// never loaded.
		if (postAdapter != null) {
			if (postAdapter.mPlayer != null) {
				postAdapter.mPlayer.release();
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();

		// Spacer below the status bar and title bar
		View spaceView = new View(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(
						getActivity())
						+ DensityUtils.dp2px(54, getActivity()));
		spaceView.setLayoutParams(layoutParams);
		loadListView.addHeaderView(spaceView);

		// Load-more stays off until a response returns a full page of 20 topics.
		loadListView.setPullLoadEnable(false);
		// The refresh spinner stops 150dp down, so it appears below the area covered by the spacer
		// header.
		srlNewGroupPostRefresh.setProgressViewEndTarget(true,
				DensityUtils.dp2px(150, getActivity()));
		srlNewGroupPostRefresh.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The header is inflated without a parent; the page-1 success callback attaches it later.
		headView = View.inflate(getActivity(), R.layout.item_join_group_layout,
				null);
		groupNameText = (TextView) headView.findViewById(R.id.groupName);
		groupBriefText = (TextView) headView.findViewById(R.id.groupBrief);

		joinGroup = (TextView) headView.findViewById(R.id.joinGroup);
		// The fragment itself is the click listener, and widgetClick below handles the joinGroup
		// id.
		joinGroup.setOnClickListener(this);

		// The first load passes false, so the page-1 callback adds the join header.
		pageIndex = 1;
		getData(false);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent, and the failure callbacks step
				// it back.
				pageIndex++;
				getData(false);
			}
		});

		srlNewGroupPostRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh after a first load that succeeded passes true, so its header is not
				// added a second time.
				pageIndex = 1;
				getData(postAdapter != null);
			}
		});

		loadListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only a change in the first visible row toggles the bar: a larger row hides it
				// and a smaller row shows it. An equal value leaves both the bar and firstVisible
				// unchanged.
				if (firstVisibleItem > firstVisible) {
					((GroupPostActivity) getActivity()).setVisibility(false);
					firstVisible = firstVisibleItem;
				} else if (firstVisibleItem < firstVisible) {
					((GroupPostActivity) getActivity()).setVisibility(true);
					firstVisible = firstVisibleItem;
				}
			}
		});

	}

	/**
	 * The query is built for the current pageIndex. isRefresh matters only on page 1, where true
	 * stops the header from being added again.
	 */
	private void getData(boolean isRefresh) {

		// Only page 1 shows the blocking progress dialog; later pages use the list's load-more
		// footer.
		if (pageIndex == 1) {
			((FrameActivity) getActivity()).showProgressDialog();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// The group id comes from the activity's intent extra and is 0 when the extra is absent.
		map.put("GroupId", getActivity().getIntent().getIntExtra("groupId", 0));
		map.put("UserId", BaseApplication.userid);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", 20);
		map.put("sort", 2);

		String url = "https://interface.service.example/api/group/gettopiclist.json";
		url = PathParameterUtils.parameter(getActivity(), url, map, true);

		((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic",
				new Y_NetWorkResponse<GroupTopic>() {
					@Override
					public void successResponse(List<GroupTopic> datas,
							String result) {
						// The response can arrive after the fragment has left its activity; this
						// return keeps the code below from using a null activity.
						if (getActivity() == null) {
							return;
						}
						srlNewGroupPostRefresh.setRefreshing(false);

						if (pageIndex == 1) {
							((FrameActivity) getActivity()).dismissProgressDialog();
							try {
								// Each field is parsed from a new JSONObject. A missing field
								// throws and skips the rest of the header setup, but the adapter
								// is still built after the catch.
								int isJoin = new JSONObject(result)
										.getInt("isJoin");

								/**
								 * 1 是未加入
								 */
								isJoin = isJoin == 0 ? 1 : 0;


								groupName = new JSONObject(result)
										.getString("groupName");
								String groupBrief = new JSONObject(result)
										.getString("groupDescription");

								groupNameText.setText(groupName);
								groupBriefText.setText(groupBrief);

								// After the flip, a server value of 0 becomes 1 and keeps the join
								// button visible; any other value, such as 1, becomes 0 and hides
								// it.
								if (isJoin == 0) {
									joinGroup.setVisibility(View.GONE);
								}

								if (!isRefresh) {
									// A refresh passes true and skips this line because the header
									// is already in the list from the first load.
									loadListView.addHeaderView(headView);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Page 1 always gets a fresh adapter, so a refresh discards every page
							// appended before it.
							postAdapter = new PostAdapter(getActivity(), datas);
							loadListView.setAdapter(postAdapter);
						} else {
							// 停止加载更多
							loadListView.stopLoadMore();
							// This appends to the adapter that page 1 created.
							postAdapter.addItem(datas);
						}
						// 如果这次获取的数据小于 分页数量 则不再加载更多
						loadListView.setPullLoadEnable(datas.size() < 20 ? false
								: true);
					}

					@Override
					public void failResponse(JSONObject result) {
						loadListView.loadMoreOver();
						srlNewGroupPostRefresh.setRefreshing(false);
						if (pageIndex == 1
								&& NewGroupPostFragment.this.getActivity() != null) {
							((FrameActivity) NewGroupPostFragment.this
									.getActivity()).dismissProgressDialog();
						}
						// This undoes the increment made by onLoadMore, so the next load-more asks
						// for the same page again.
						pageIndex--;
					}

					@Override
					public void endResponse() {
						// This performs the same cleanup as failResponse, but ends the footer with
						// stopLoadMore instead of loadMoreOver.
						loadListView.stopLoadMore();
						srlNewGroupPostRefresh.setRefreshing(false);
						if (pageIndex == 1
								&& NewGroupPostFragment.this.getActivity() != null) {
							((FrameActivity) NewGroupPostFragment.this
									.getActivity()).dismissProgressDialog();
						}
						pageIndex--;
					}
				}, GroupTopic.class);
	}

	/**
	 * This applies a like or comment change to the matching topic and redraws the list. It expects
	 * a page-1 adapter to exist and the topic id to be in it, because neither lookup result is
	 * checked.
	 */
	public void refreshPost(BaseEvent event) {

		if (event instanceof PostLoveEvent) {
			GroupTopic post = postAdapter
					.getByTopicId(((PostLoveEvent) event).getTopicId());
			// Any nonzero isSupport value in the event is stored as 1.
			post.setIsSupport(((PostLoveEvent) event).getIsSupport() == 0 ? 0 : 1);
			post.setSupportCount(((PostLoveEvent) event).getSupportCount());
			postAdapter.notifyDataSetChanged();
		} else if (event instanceof PostCommentEvent) {
			GroupTopic post = postAdapter
					.getByTopicId(((PostCommentEvent) event).getTopicId());
			post.setCommentCount(((PostCommentEvent) event).getCommentCount());
			postAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.joinGroup:
			postJoinGroupData();
			break;
		}
	}

	/**
	 * userid and GroupId are sent as strings. On success a toast shows groupName and the join
	 * header is removed from the list; the fail and end callbacks do nothing here.
	 */
	private void postJoinGroupData() {
		String url = "https://interface.service.example/api/user/joingroup.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", BaseApplication.userid + "");
		map.put("GroupId", getActivity().getIntent().getIntExtra("groupId", 0)
				+ "");
		((FrameActivity) getActivity()).postData(url, "加入小组失败", map,
				new Y_NetWorkSimpleResponse<Status>() {
					@Override
					public void successResponse(Status bean) {
						showToast("加入小组 " + groupName + " 成功!");
						loadListView.removeHeaderView(headView);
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
