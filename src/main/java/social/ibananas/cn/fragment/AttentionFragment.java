/*
 * Loads the current user's attention list from the getattentionlist endpoint in one unpaged
 * request and shows it through an InvitationUserAdapter. initData switches load-more off and calls
 * getData. getData shows the progress dialog and builds the URL from the user id. Its success
 * callback hands the parsed InvitationUser list to a new adapter. changeState forwards attention
 * changes to that adapter once it exists.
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
 * 描述：关注列表Fragment
 */
public class AttentionFragment extends FrameFragmentV4 {

    @InjectView(id = R.id.attentionListView)
    private LoadListView attentionListView;

    private View view;

    private InvitationUserAdapter invitationUserAdapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attention, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // This list is not paged, so load-more is switched off here and nothing in this class
        // turns it back on.
        attentionListView.setPullLoadEnable(false);
        getData();

    }

    /**
     * 获取数据
     */
    private void getData() {
        ((FrameActivity) getActivity()).showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        String url = "https://interface.example/api/user/getattentionlist.json";
        // Builds the request URL from the base address and the map holding the user id.
        url = PathParameterUtils.parameter(getActivity(), url, map, true);
        ((FrameActivity) getActivity()).getTwoData(url, "attentionList", "attention",
                new Y_NetWorkResponse<InvitationUser>() {

                    @Override
                    public void successResponse(List<InvitationUser> datas, String result) {
                        // Dismissed only while the fragment is still attached, since the response
                        // can arrive after it has left its activity.
                        if (null != getActivity()) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                        // Each successful response replaces the adapter with a new one over the
                        // returned list.
                        invitationUserAdapter = new InvitationUserAdapter(getActivity(), datas);
                        attentionListView.setAdapter(invitationUserAdapter);
                        // The type is set to 1 after the adapter has been attached to the list
                        // view.
                        invitationUserAdapter.setType(1);
                    }

                    // Failure only dismisses the dialog; the list keeps whatever adapter it
                    // already had, or none.
                    @Override
                    public void failResponse(JSONObject result) {
                        if (null != getActivity()) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                    }

                    // Like failResponse, this callback only dismisses the dialog and leaves the
                    // list unchanged.
                    @Override
                    public void endResponse() {
                        if (null != getActivity()) {
                            ((FrameActivity) getActivity()).dismissProgressDialog();
                        }
                    }
                }, InvitationUser.class);
    }

    /**
     * 改变关注状态
     */
    public void changeState(InvitationUser invitationUser, List<Integer> userIdList) {
        // Does nothing until a successful response has created the adapter.
        if (null != invitationUserAdapter) {
            invitationUserAdapter.changeState(invitationUser, userIdList);
        }
    }

}
