/*
 * Shows a paged list of group topics from the topic list endpoint, filtered by the sex chosen in
 * the hosting HotPostActivity. initData adds a spacer header, resets to page 1 and loads. Each
 * load-more callback increments pageIndex and loads again, and the failure handlers step it back.
 * Page 1 creates the PostAdapter and later pages append to it. Scrolling hides or shows the host's
 * bars, and setIsSupport and setCommentCount let the host push like and comment changes into a
 * loaded row.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.HotPostActivity;
import social.ibananas.cn.adapter.PostAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.GroupTopic;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

public class CrossPostFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    /**
     * A 1-based page number sent to the server. It is raised before each load-more request and
     * lowered when that request fails or ends.
     */
    public int pageIndex;
    private PostAdapter postAdapter;
    private View view;
    /**
     * The first visible index at which the host's visibility was last toggled. It starts at 0.
     */
    private int firstVisible;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_hotpost, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        View view = new View(getActivity());
        // The spacer's height is the status bar height plus 55 dp, so the first real topic row
        // sits that far down.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(55, getActivity())));
        loadListView.addHeaderView(view);
        // Load-more stays off until a full first page arrives.
        loadListView.setPullLoadEnable(false);
        pageIndex = 1;
        getData();
    }

    private void getData() {
        // Only the first page shows the blocking progress dialog. Later pages rely on the list's
        // own load-more state.
        if (pageIndex == 1) {
            ((FrameActivity) getActivity()).showProgressDialog();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // 20 must match the check at the first page below: a page of fewer than 20 is taken to
        // mean there is no more data.
        map.put("pageSize", 20);
        map.put("sort", 0);
        map.put("Sex", ((HotPostActivity) getActivity()).sex);
        String url = PathParameterUtils.parameter(getActivity(), "https://interface.example/api/group/getfindtopiclist.json", map, true);
        ((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<GroupTopic>() {
            @Override
            public void successResponse(List<GroupTopic> datas, String result) {
                // The fragment may already be detached when the response arrives, and getActivity
                // is then null.
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }

                // An empty page leaves both the adapter and the list unchanged.
                if (datas.size() > 0) {
                    loadListView.stopLoadMore();
                    if (pageIndex == 1) {
                        // For example, a first page of 12 topics leaves load-more off, while a
                        // page of 20 turns it on.
                        if (datas.size() >= 20) {
                            loadListView.setPullLoadEnable(true);
                        }
                        // The adapter is only created for page 1, and every later page assumes it
                        // exists. Loading page 1 again replaces the adapter with a new one.
                        postAdapter = new PostAdapter(getActivity(), "hotpost", datas);
                        postAdapter.setShowGroupName();
                        loadListView.setAdapter(postAdapter);
                    } else {
                        postAdapter.addItem(datas);
                    }
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                loadListView.loadMoreOver();
                // This undoes the increment made in onLoadMore, so the next load-more asks for the
                // same page again.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                if (getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                loadListView.loadMoreOver();
                // endResponse steps the page back in the same way as failResponse.
                pageIndex--;
            }
        }, GroupTopic.class);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and both failure paths lower it again.
                pageIndex++;
                getData();
            }
        });

        loadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // There is a one-row dead band, so small scrolls do not flicker the bars. For
                // example, with firstVisible at 3, moving to 5 hides the bars and records 5,
                // moving back to 3 shows them, and index 4 does nothing.
                if (firstVisibleItem > firstVisible + 1) {
                    ((HotPostActivity) getActivity()).setVisibility(false);
                    firstVisible = firstVisibleItem;
                } else if (firstVisibleItem < firstVisible - 1) {
                    ((HotPostActivity) getActivity()).setVisibility(true);
                    firstVisible = firstVisibleItem;
                }
            }
        });
    }

    /**
     * position is an adapter position supplied by the caller. The topic id check makes sure the
     * row still holds the same topic before it is changed. Any non-zero isSupport is stored as
     * "1". postAdapter must already exist.
     */
    public void setIsSupport(int isSupport, int supportCount, int position, String topicId) {
        if (postAdapter.getItem(position) != null) {
            GroupTopic groupTopic = postAdapter.getItem(position);
            if (groupTopic.getId().equals(topicId)) {
                groupTopic.setIsSupport(isSupport == 0 ? "0" : "1");
                groupTopic.setSupportCount(supportCount + "");
                postAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The topic id is matched the same way as in setIsSupport, but the item at the position is not
     * null-checked first.
     */
    public void setCommentCount(PostCommentEvent postCommentEvent) {
        GroupTopic groupTopic = postAdapter.getItem(postCommentEvent.getPosition());
        if (groupTopic.getId().equals(postCommentEvent.getTopicId())) {
            groupTopic.setCommentCount(postCommentEvent.getCommentCount() + "");
            postAdapter.notifyDataSetChanged();
        }
    }
}
