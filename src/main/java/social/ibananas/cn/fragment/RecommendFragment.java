/*
 * Lists recommended users, 20 per page. initData loads page 1 behind a progress dialog, and the
 * load-more listener increments pageIndex before each further request. The success callback builds
 * an InvitationUserAdapter for page 1 and appends to it for later pages. changeState forwards
 * follow-state changes to that adapter once it exists.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.R;
import social.ibananas.cn.adapter.InvitationUserAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

public class RecommendFragment extends FrameFragmentV4 {

	private View view;

	/**
	 * This is the 1-based page number; callbacks read it when the response arrives to decide
	 * between creating the adapter and appending to it.
	 */
	private int pageIndex;

	@InjectView(id = R.id.recommendListView)
	private LoadListView recommendListView;

	private InvitationUserAdapter invitationUserAdapter;


	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recommend, container, false);
		return view;
	}

	@Override
	protected void initData() {
		super.initData();
		// Load-more stays off until page 1 succeeds.
		recommendListView.setPullLoadEnable(false);
		pageIndex = 1;
		getData();
	}

	private void getData() {
		if (pageIndex == 1) {
			((FrameActivity) getActivity()).showProgressDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageIndex", pageIndex);
		map.put("pageSize", 20);
		map.put("Sort", 1);
		String url = "https://interface.service.example/api/user/getuseroftj.json";
		url = PathParameterUtils.parameter(getActivity(), url, map, true);
		((FrameActivity) getActivity()).getTwoData(url, "tjList", "tj",
				new Y_NetWorkResponse<InvitationUser>() {
					@Override
					public void successResponse(List<InvitationUser> datas,
							String result) {
						// This guard keeps a response that arrives after detachment from touching
						// a null activity.
						if (getActivity() == null) {
							return;
						}
						((FrameActivity) getActivity()).dismissProgressDialog();
						recommendListView.stopLoadMore();
						if (pageIndex == 1) {
							invitationUserAdapter = new InvitationUserAdapter(
									getActivity(), datas);
							recommendListView.setAdapter(invitationUserAdapter);
							invitationUserAdapter.setType(0);
							// Load-more is turned on after page 1 whatever number of users came
							// back.
							recommendListView.setPullLoadEnable(true);
						} else {
							// This appends to the adapter created by page 1.
							invitationUserAdapter.addData(datas);
						}
					}

					@Override
					public void failResponse(JSONObject result) {
						// The dialog check sees the failed page's index; the decrement comes after it.
						if (pageIndex == 1
								&& RecommendFragment.this.getActivity() != null) {
							((FrameActivity) RecommendFragment.this
									.getActivity()).dismissProgressDialog();
						}
						// This undoes the increment that onLoadMore made before the request.
						pageIndex--;
						recommendListView.loadMoreOver();
					}

					@Override
					public void endResponse() {
						// Like failResponse, this lowers pageIndex after the page-1 check.
						if (pageIndex == 1
								&& RecommendFragment.this.getActivity() != null) {
							((FrameActivity) RecommendFragment.this
									.getActivity()).dismissProgressDialog();
						}
						pageIndex--;
						recommendListView.loadMoreOver();
					}
				}, InvitationUser.class);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		recommendListView
				.setXListViewListener(new LoadListView.IXListViewListener() {
					@Override
					public void onLoadMore() {
						// The page is advanced before the request, and both failure callbacks step
						// it back.
						pageIndex++;
						getData();
					}
				});
	}

	/**
	 * 关注状态改变
	 * @param invitationUser
	 */
	public void changeState(InvitationUser invitationUser, List<Integer> userIdList) {
		// Calls before page 1 has built the adapter are ignored.
		if (invitationUserAdapter != null) {
			invitationUserAdapter.changeState(invitationUser, userIdList);
		}
	}
}
