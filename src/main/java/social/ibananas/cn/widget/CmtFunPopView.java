/*
 * Popup for reporting an object: it lists report reasons from Const.REPORT_REASON_LIST under a
 * centered header prompt, and tapping a reason posts a report through the hosting FrameActivity.
 * The request carries the reason's id, the current user id and objectId, sent to an endpoint
 * chosen by the ReportType. The tapped row stays disabled while the request runs and is re-enabled
 * in every callback. On success the popup shows a toast and closes. The quit text only closes the
 * popup.
 */
package social.ibananas.cn.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.appenum.ReportType;
import social.ibananas.cn.entity.ReportReason;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.string.DensityUtils;

public class CmtFunPopView extends AbsPopView<ReportReason> {

    private ListView listView;
    private TextView quitTextView;
    private int objectId;
    private ReportType type;

    public CmtFunPopView(Activity activity, int objectId, ReportType type) {
        super(activity, R.layout.cmt_fun_pop_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Const.REPORT_REASON_LIST);
        // Assigned after super returns, which has already run initData and initWidget; these
        // fields are only read later, when a reason is tapped.
        this.objectId = objectId;
        this.type = type;
    }

    @Override
    protected void initData() {
        this.quitTextView = findViewById(R.id.quitTextView, true);
        this.listView = findViewById(R.id.listView, false);
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(0, DensityUtils.dp2px(10, mActivity), 0, DensityUtils.dp2px(10, mActivity));
        textView.setTextColor(Color.BLACK);
        textView.setText("请选择举报理由");
        textView.setGravity(Gravity.CENTER);
        // The header sits above the adapter rows, but the position passed to getView excludes it,
        // so position indexes beans directly.
        this.listView.addHeaderView(textView);
    }

    @Override
    protected void initWidget() {
        this.listView.setAdapter(new ReportAdapter());
    }

    private class ReportAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public ReportReason getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Creates a new TextView for each row without reusing convertView; the row position is
            // stored as the tag for onClick.
            TextView textView = new TextView(mActivity);
            textView.setOnClickListener(this);
            textView.setBackgroundResource(R.drawable.list_dialog_layout);
            textView.setTextColor(Color.RED);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, DensityUtils.dp2px(10, mActivity), 0, DensityUtils.dp2px(10, mActivity));
            textView.setText(beans.get(position).getContent());
            textView.setTag(position);
            return textView;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Disabling the row blocks repeat taps until a response callback re-enables it.
            v.setEnabled(false);
            postReportData(beans.get(position).getId(), v);
        }
    }

    private void postReportData(int reason, final View v) {
        String url = "";
        Map<String, String> map = new HashMap<>();
        // Every type sends UserId and ReasonId plus one id key chosen by type; for example, type
        // commentId with objectId 42 and reason 3 gives UserId, CommentId=42 and ReasonId=3.
        map.put("UserId", "" + BaseApplication.userid);
        switch (type) {
            case objectUserId:// 举报用户
                url = "https://interface.social-app.example/api/group/reportuser.json";
                map.put("ObjectUserId", "" + objectId);
                break;
            case commentId:// 举报评论
                url = "https://interface.social-app.example/api/group/reportcomment.json";
                map.put("CommentId", objectId + "");
                break;
            case GoudaId:
                url = "https://interface.social-app.example/api/group/reportgouda.json";
                map.put("GoudaId", objectId + "");
                break;
            case postId:// 举报帖子
                url = "https://interface.social-app.example/api/group/reporttopic.json";
                map.put("TopicId", objectId + "");
                break;
        }
        // ReasonId is added after the switch so every type carries it; the request then goes
        // through mActivity, which must be a FrameActivity for the cast below.
        map.put("ReasonId", reason + "");
        ((FrameActivity) mActivity).postData(url, "举报失败", map, new Y_NetWorkSimpleResponse<Status>() {

            @Override
            public void successResponse(Status Bean) {
                // Success shows a toast, re-enables the row and closes the popup; failure and end
                // only re-enable the row.
                showToast("举报成功!");
                v.setEnabled(true);
                dismiss();
            }

            @Override
            public void failResponse(JSONObject jo) {
                v.setEnabled(true);
            }

            @Override
            public void endResponse() {
                v.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the quit text is registered with this listener, through findViewById with setclick
        // true.
        switch (v.getId()) {
            case R.id.quitTextView:
                dismiss();
                break;
        }
    }
}
