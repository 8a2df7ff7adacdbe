/*
 * Shows a paged list of users from the getuserrecomendlist endpoint, requested with sort 0 and
 * twenty users per page, and lets their attention state be changed from outside. initData sets
 * pageIndex to 1 and fetches the first page. The load-more listener from initWidget advances
 * pageIndex and fetches the next page. getData serves both paths. Its callback creates the
 * AddAttentionAdapter for page 1, appends for later pages and rolls pageIndex back when a request
 * fails. pageIndex and addAttentionAdapter are the shared state.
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

/**
 * 描述：推荐Fragment
 */
public class AttRecommendFragment extends FrameFragmentV4 {

    @InjectView(id = R.id.llv_attRecommendListView)
    private LoadListView llv_attRecommendListView;
    /**
     * 布局View
     */
    private View view;
    /**
     * 页码
     */
    private int pageIndex;
    // 关注适配器
    private AddAttentionAdapter addAttentionAdapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attrecommend_layout, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        ((FrameActivity) getActivity()).showProgressDialog();
        // 控制上拉加载开关,false为关闭
        llv_attRecommendListView.setPullLoadEnable(false);
        // Starting at 1 routes the response into the branch that builds a new adapter rather than
        // appending.
        pageIndex = 1;
        getData();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // 底部加载监听,当在最底部则加载下一页
        llv_attRecommendListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Advanced before getData so the request carries the next page; a failed request
                // steps it back.
                pageIndex++;
                // 获取下一页数据
                getData();
            }
        });
    }

    /**
     * 改变关注状态
     *
     * @param invitationUser 用户实体类
     * @param userIdList     用户ID列表
     */
    public void changeState(InvitationUser invitationUser, List<Integer> userIdList) {
        // Has no effect before the first page has loaded and created the adapter.
        if (addAttentionAdapter != null) {
            addAttentionAdapter.changeState(invitationUser, userIdList);
        }
    }

    /**
     * 获取接口数据
     */
    private void getData() {
        // 接口地址
        String url = "https://interface.example/api/user/getuserrecomendlist.json";
        // 用户ID,排序状态，分页
        Map<String, Object> map = new HashMap<>();
        map.put("userid", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // Keep this in step with the check against 20 in successResponse, which decides whether
        // more pages may be requested.
        map.put("pageSize", 20);
        map.put("sort", 0);
        // Combines the base address and the parameter map into the request URL, using the current
        // activity.
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        // 联网获取数据
        ((FrameActivity) getActivity()).getTwoData(url, "userRecommendList", "userRecommend",
                new Y_NetWorkResponse<InvitationUser>() {

                    @Override
                    public void successResponse(List<InvitationUser> datas, String result) {
                        // The fragment may already be detached when the response comes back, so
                        // the dialog is only dismissed while an activity exists.
                        if (getActivity() != null) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        // Sets each user's selection from getIsAttention: any non-zero value gives
                        // true and 0 gives false. The list then opens with the server's attention
                        // state.
                        for (int i = 0; i < datas.size(); i++) {
                            // 设置选择状态
                            if (datas.get(i).getIsAttention() != 0) {
                                datas.get(i).setIsSelect(true);
                            } else {
                                datas.get(i).setIsSelect(false);
                            }
                        }
                        if (pageIndex == 1) {
                            // If page 1 holds 20 users, load-more is enabled. If it holds 15, it
                            // stays off and no further page is requested.
                            if (datas.size() >= 20) {
                                llv_attRecommendListView.setPullLoadEnable(true);
                            }
                            addAttentionAdapter = new AddAttentionAdapter(getActivity(), datas);
                            addAttentionAdapter.setIsAddAttentionActivity(true);
                            llv_attRecommendListView.setAdapter(addAttentionAdapter);
                        } else {
                            // Subsequent pages stop the load-more indicator and are added after
                            // the users already in the adapter.
                            llv_attRecommendListView.stopLoadMore();
                            addAttentionAdapter.addItem(datas);
                        }
                    }

                    @Override
                    public void failResponse(JSONObject result) {
                        if (getActivity() != null) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        // Ends load-more so the list is not left in its loading state after a
                        // failure.
                        llv_attRecommendListView.loadMoreOver();
                        // Undoes the increment made in onLoadMore: if page 2 fails, pageIndex
                        // returns to 1 and the next scroll requests page 2 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        } else {
                            pageIndex = 1;
                        }
                    }

                    // Applies the same cleanup as failResponse: dialog dismissal, load-more end
                    // and a one-step rollback of pageIndex above 1.
                    @Override
                    public void endResponse() {
                        if (getActivity() != null) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        llv_attRecommendListView.loadMoreOver();
                        if (pageIndex > 1) {
                            pageIndex--;
                        } else {
                            pageIndex = 1;
                        }
                    }
                }, InvitationUser.class);

    }

}
