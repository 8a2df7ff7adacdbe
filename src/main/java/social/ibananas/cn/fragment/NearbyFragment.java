/*
 * Shows a paged list of nearby users. initData turns off load-more, sets pageIndex to 1 and
 * fetches; each onLoadMore raises pageIndex and fetches again. The first page creates the adapter
 * and turns load-more on, and later pages are appended to it. The shared pageIndex field is read
 * by getData and changed by the listener and the callbacks. changeState forwards to the adapter
 * once it exists.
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
import social.ibananas.cn.adapter.InvitationUserAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.InvitationUser;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;

/**
 * 附近的人 fragment
 */
public class NearbyFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.nearbyListView)
    private LoadListView nearbyListView;

    private InvitationUserAdapter invitationUserAdapter;

    private View view;
    /**
     * One-based page number shared by the load-more listener and all three callbacks.
     */
    private int pageIndex;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_nearby, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Stays off until the first page arrives, so load-more cannot fire before the adapter
        // exists.
        nearbyListView.setPullLoadEnable(false);
        pageIndex = 1;
        getData();
    }


    private void getData() {
        // The blocking progress dialog is shown only for the first page; later pages rely on the
        // list's own footer.
        if (pageIndex == 1) {
            ((FrameActivity) getActivity()).showProgressDialog();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        map.put("pageIndex", pageIndex);
        // Page size, Sex and IsOnline are fixed for every request; only pageIndex changes between
        // calls.
        map.put("pageSize", 20);
        map.put("Sex", 2);
        map.put("IsOnline", 0);
        String url = PathParameterUtils.parameter(getActivity(), "https://interface.social-app.example/api/user/getnearbypeoplelist.json", map, true);

        ((FrameActivity) getActivity()).getTwoData(url, "nearbyPeopleList", "nearbyPeople", new Y_NetWorkResponse<InvitationUser>() {
            @Override
            public void successResponse(List<InvitationUser> datas, String result) {
                // The reply can arrive after the fragment is detached; then nothing is touched.
                if (getActivity() == null) {
                    return;
                }
                ((FrameActivity) getActivity()).dismissProgressDialog();
                nearbyListView.stopLoadMore();
                // Page 1 replaces any earlier adapter with a new one. Later pages call addData,
                // which needs the adapter that page 1 created.
                if (pageIndex == 1) {
                    invitationUserAdapter = new InvitationUserAdapter(getActivity(), datas);
                    nearbyListView.setAdapter(invitationUserAdapter);
                    invitationUserAdapter.setType(2);
                    nearbyListView.setPullLoadEnable(true);
                } else {
                    invitationUserAdapter.addData(datas);
                }
            }

            @Override
            public void endResponse() {
                if (pageIndex == 1 && getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                pageIndex--;
                nearbyListView.loadMoreOver();
            }

            @Override
            public void failResponse(JSONObject result) {
                if (pageIndex == 1 && getActivity() != null) {
                    ((FrameActivity) getActivity()).dismissProgressDialog();
                }
                // Rolls pageIndex back so the next load-more asks for the same page again. For
                // example, a failed page 3 drops the index to 2, and the next onLoadMore raises it
                // to 3 again.
                pageIndex--;
                nearbyListView.loadMoreOver();
            }
        }, InvitationUser.class);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        nearbyListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The index is raised before the request, so getData asks for the next page.
                pageIndex++;
                getData();
            }
        });
    }

    public void changeState(InvitationUser invitationUser, List<Integer> userIdList) {
        // The adapter is still null before the first page arrives; calls made then are ignored.
        if (invitationUserAdapter != null) {
            invitationUserAdapter.changeState(invitationUser, userIdList);
        }
    }
}
