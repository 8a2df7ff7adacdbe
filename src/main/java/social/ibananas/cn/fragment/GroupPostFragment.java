/*
 * Shows the topics of one group, whose id is the host intent's groupId extra, with
 * pull-to-refresh, load-more in pages of 20, and a join header. getData fetches a page. Page 1
 * fills the header from the response's isJoin, groupName and groupDescription and builds a new
 * PostAdapter; later pages append. refreshPost applies like and comment changes from events. The
 * join button posts a join request and removes the header on success. The adapter's mPlayer is
 * reset on resume and released on destroy.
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

public class GroupPostFragment extends FrameFragmentV4 {

	private View view;
	/**
	 * Both list views are bound by the InjectView annotation and never assigned in this class.
	 */
	@InjectView(id = R.id.srl_GroupPostRefresh)
	private SwipeRefreshLayout srlGroupPostRefresh;
	@InjectView(id = R.id.loadListView)
	private LoadListView loadListView;

	private PostAdapter postAdapter;
	/**
	 * Page to request next; refresh sets it to 1, and load-more increments it before fetching.
	 */
	private int pageIndex;
	private TextView groupNameText;
	private TextView groupBriefText;
	private TextView joinGroup;
	private String groupName;
	private View headView;

	private int firstVisible;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		view = inflater.inflate(R.layout.fragment_grouppost, container, false);
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        BananasLoger.debug("------------------------postAdapter-------------------");
        // Both null checks cover a fragment destroyed before any page has built the adapter.
        if (postAdapter != null && postAdapter.mPlayer != null) {
            postAdapter.mPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the adapter's player on every resume; the adapter is null until the first page
        // arrives.
        if (postAdapter != null && postAdapter.mPlayer != null) {
            postAdapter.mPlayer.reset();
        }
    }
    @Override
	protected void initData() {
		super.initData();

		// Blank first header, status bar height plus 54dp tall, keeping topics below that space.
		View view = new View(getActivity());
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(54, getActivity())));
		loadListView.addHeaderView(view);

		// With scale true the indicator grows as it moves and stops 150dp from the top.
		srlGroupPostRefresh.setProgressViewEndTarget(true, DensityUtils.dp2px(150, getActivity()));
		srlGroupPostRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// Stays off until a page of at least 20 topics arrives.
		loadListView.setPullLoadEnable(false);

		// Inflated now, but added to the list only when page 1 arrives in getData.
		headView = View.inflate(getActivity(), R.layout.item_join_group_layout, null);

		groupNameText = (TextView) headView.findViewById(R.id.groupName);
		groupBriefText = (TextView) headView.findViewById(R.id.groupBrief);
		joinGroup = (TextView) headView.findViewById(R.id.joinGroup);
		// Passing this requires FrameFragmentV4 to implement View.OnClickListener; the join id is
		// handled in widgetClick.
		joinGroup.setOnClickListener(this);

		pageIndex = 1;

		getData(false);

	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);

		loadListView.setXListViewListener(new LoadListView.IXListViewListener() {

			@Override
			public void onLoadMore() {

				pageIndex++;
				getData(false);
			}
		});

		srlGroupPostRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				// True when an adapter exists means the join header is already in the list, so
				// getData does not add it again.
				getData(postAdapter != null);
			}
		});

		loadListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Any change of the first visible row toggles the bar, with no tolerance: moving
				// down hides it, moving up shows it. The host must be GroupPostActivity.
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

	private void getData(final boolean isRefresh) {
		// The progress dialog appears only for page 1, on the first load and on refresh.
		if (pageIndex == 1) {
			((FrameActivity) getActivity()).showProgressDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();

		// A missing groupId extra sends 0.
		map.put("GroupId", getActivity().getIntent().getIntExtra("groupId", 0));
		map.put("UserId", BaseApplication.userid);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", 20);
		map.put("sort", 1);

		String url = PathParameterUtils.parameter(getActivity(),
				"https://api.grouphub.example/api/group/gettopiclist.json", map, true);
		((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<GroupTopic>() {

			@Override
			public void successResponse(List<GroupTopic> datas, String result) {
				// The reply can arrive after the fragment has left its activity; return before
				// touching views.
				if (getActivity() == null) {
					return;
				}
				if (pageIndex == 1) {
					((FrameActivity) getActivity()).dismissProgressDialog();
					srlGroupPostRefresh.setRefreshing(false);
					try {
						// isJoin 0 means the user can still join; any other value hides the join
						// button, while the name and description still show.
						int isJoin = new JSONObject(result).getInt("isJoin");
						boolean canJoin = isJoin == 0;
						groupName = new JSONObject(result).getString("groupName");
						String groupBrief = new JSONObject(result).getString("groupDescription");

						groupNameText.setText(groupName);
						groupBriefText.setText(groupBrief);

						if (canJoin == false) {
							joinGroup.setVisibility(View.GONE);
						}

						if (!isRefresh) {
							loadListView.addHeaderView(headView);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Page 1 always replaces the adapter, so a refresh drops pages appended
					// earlier.
					postAdapter = new PostAdapter(getActivity(), datas);

					loadListView.setAdapter(postAdapter);
				} else {
					loadListView.stopLoadMore();
					postAdapter.addItem(datas);
				}

				// A short page is taken as the last: 20 topics keep load-more on, 7 turn it off.
				loadListView.setPullLoadEnable(datas.size() >= 20);
			}

			@Override
			public void failResponse(JSONObject result) {
				loadListView.loadMoreOver();
				srlGroupPostRefresh.setRefreshing(false);
				if (pageIndex == 1 && getActivity() != null) {
					((FrameActivity) getActivity()).dismissProgressDialog();
				}
				// Undoes the load-more increment so the same page is retried.
				pageIndex--;
			}

			@Override
			public void endResponse() {
				loadListView.stopLoadMore();
				srlGroupPostRefresh.setRefreshing(false);
				if (pageIndex == 1 && getActivity() != null) {
					((FrameActivity) getActivity()).dismissProgressDialog();
				}
				pageIndex--;
			}

		}, GroupTopic.class);

	}

	/**
	 * Applies a like or comment change to the matching loaded topic and redraws. postAdapter must
	 * exist, and the topic must be in the loaded pages, because the lookup result is used without
	 * a check.
	 */
	public void refreshPost(BaseEvent event) {
		if (event instanceof PostLoveEvent) {
			GroupTopic topic = postAdapter.getByTopicId(((PostLoveEvent) event).getTopicId());

			// Any nonzero isSupport is stored as 1.
			topic.setIsSupport(((PostLoveEvent) event).getIsSupport() == 0 ? 0 : 1);
			topic.setSupportCount(((PostLoveEvent) event).getSupportCount());
			postAdapter.notifyDataSetChanged();

		} else if (event instanceof PostCommentEvent) {
			GroupTopic topic = postAdapter.getByTopicId(((PostCommentEvent) event).getTopicId());
			topic.setCommentCount(((PostCommentEvent) event).getCommentCount());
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

		default:
			break;
		}
	}

	private void postJoinGroupData() {
		String url = "https://api.grouphub.example/api/user/joingroup.json";
		Map<String, String> map = new HashMap<String, String>();
		// Form values are strings, so the ids are concatenated with an empty string.
		map.put("userid", BaseApplication.userid + "");
		map.put("GroupId", getActivity().getIntent().getIntExtra("groupId", 0) + "");
		((FrameActivity) getActivity()).postData(url, "加入小组失败", map, new Y_NetWorkSimpleResponse<Status>() {

			@Override
			public void successResponse(Status bean) {
				showToast("加入小组 " + groupName + " 成功!");
				// Removing the header hides the join offer after success; on failure it stays.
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
