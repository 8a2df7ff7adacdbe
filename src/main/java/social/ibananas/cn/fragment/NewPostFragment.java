/*
 * Shows a paged list of the newest group topics inside HotPostActivity, which supplies the sex
 * filter and owns a top bar that this list hides or shows. initData adds a spacer header and loads
 * page 1; each load-more from the list raises pageIndex and calls getData again, and its callback
 * either builds the PostAdapter for page 1 or appends to it. Scrolling tracks firstVisible to
 * toggle the host's top bar. setIsSupport and setCommentCount patch one cached topic in the
 * adapter when a like or comment change is reported from elsewhere.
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

/**
 *
 * Describe    :最新帖子页面
 */

public class NewPostFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    private View view;
    /**
     * 1-based page number sent to the server; it is raised before each load-more request and
     * stepped back when a request fails.
     */
    public int pageIndex;
    private PostAdapter postAdapter;
    /**
     * First visible row at the last top-bar toggle; onScroll compares against it with a margin of
     * one row.
     */
    private int firstVisible;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_newpost, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Empty header sized to the status bar height plus 55dp, so the first post starts below
        // the host's top bar; it is added here, before getData's callback sets any adapter.
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(55.0F, getActivity())));
        loadListView.addHeaderView(view);

        // Load-more stays off until a first page comes back with a full 20 items.
        loadListView.setPullLoadEnable(false);
        pageIndex = 1;
        getData();
    }

    private void getData() {
        // Only the first page shows the blocking progress dialog; later pages load without it.
        if (pageIndex == 1)
            ((FrameActivity) getActivity()).showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // Page size 20 matches the threshold in successResponse that decides whether more pages
        // may follow.
        map.put("pageSize", 20);
        map.put("sort", 1);
        map.put("Sex", ((HotPostActivity) getActivity()).sex);
        String url = PathParameterUtils.parameter(getActivity(), "https://interface.example/api/group/getfindtopiclist.json", map, true);
        ((FrameActivity) getActivity()).getTwoData(url, "topicList", "topic", new Y_NetWorkResponse<GroupTopic>() {
            @Override
            public void successResponse(List<GroupTopic> datas, String result) {
                // The fragment may be detached by the time the response arrives, so getActivity()
                // is checked before dismissing the dialog.
                if (getActivity() != null)
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                // An empty page leaves the list and adapter unchanged.
                if (datas.size() > 0) {
                    loadListView.stopLoadMore();

                    // Page 1 creates a new adapter; a page with fewer than 20 items keeps
                    // load-more disabled, e.g. 12 results means no second page is ever requested.
                    if (pageIndex == 1) {
                        if (datas.size() >= 20)
                            loadListView.setPullLoadEnable(true);
                        postAdapter = new PostAdapter(getActivity(), "hotpost", datas);
                        postAdapter.setShowGroupName();
                        loadListView.setAdapter(postAdapter);
                    } else {
                        // Later pages append to the adapter that page 1 created.
                        postAdapter.addItem(datas);
                    }
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                if (getActivity() != null)
                ((FrameActivity) getActivity()).dismissProgressDialog();
                loadListView.loadMoreOver();
                // Stepping pageIndex back lets the next load-more request the same page again.
                pageIndex--;
            }

            @Override
            public void endResponse() {
                if (getActivity() != null)
                ((FrameActivity) getActivity()).dismissProgressDialog();
                loadListView.loadMoreOver();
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
                // Advanced before the request so getData asks for the next page; the failure
                // callback undoes this.
                pageIndex++;
                getData();
            }
        });

        loadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The top bar toggles only when the first visible row moves more than one row from the
            // last toggle point: scrolling from row 3 to row 5 hides the bar and records 5, and
            // dropping back to row 3 shows it again, while a single-row move does nothing.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //根据滑动方向隐藏或显示顶部栏
                if (firstVisibleItem > (firstVisible + 1)) {
                    ((HotPostActivity) getActivity()).setVisibility(false);
                    firstVisible = firstVisibleItem;
                } else if (firstVisibleItem < (firstVisible - 1)) {
                    ((HotPostActivity) getActivity()).setVisibility(true);
                    firstVisible = firstVisibleItem;
                }

            }
        });
    }

    //设置是否点赞
    public void setIsSupport(int isSupport, int supportCount, int position, String topicId) {
        // Nothing changes when the adapter has no item at this position.
        if (postAdapter.getItem(position) == null)
            return;
        GroupTopic groupTopic = postAdapter.getItem(position);
        // The id check means a position that no longer holds the same topic updates nothing.
        if (groupTopic.getId().equals(topicId)) {
            // Any non-zero isSupport is stored as "1"; the entity keeps both the flag and the
            // count as strings.
            groupTopic.setIsSupport(isSupport == 0 ? "0" : "1");
            groupTopic.setSupportCount("" + supportCount);
            postAdapter.notifyDataSetChanged();
        }
    }

    //设置评论数
    public void setCommentCount(PostCommentEvent postCommentEvent) {
        // Uses the same position-plus-id match as setIsSupport, taking the position, topic id and
        // new count from the event.
        GroupTopic groupTopic = postAdapter.getItem(postCommentEvent.getPosition());
        if (groupTopic.getId().equals(postCommentEvent.getTopicId())) {
            groupTopic.setCommentCount("" + postCommentEvent.getCommentCount());
            postAdapter.notifyDataSetChanged();
        }
    }
}
