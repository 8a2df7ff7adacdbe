/*
 * Shows a popup of extra actions for a post's detail screen, inflated from a fixed layout at full
 * width and wrapped height. Clicks arrive in onClick, which dismisses this popup first. It then
 * either opens a report popup for the stored post, anchored at the bottom of showView, or passes
 * the click to a listener registered through setOnClickListener.
 */
package social.ibananas.cn.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.appenum.ReportType;
import social.ibananas.cn.utils.Const;

public class PostDetailsMorePopView  extends AbsPopView<Integer>{
    private TextView cmtTextView;
    private TextView refreshTextView;
    private RefreshOnClickListener refreshOnClickListener;
    private int postId;
    private View showView;
    private CmtFunPopView cmtFunPopView;
    public PostDetailsMorePopView(Activity context,int postId,View showView) {
        super(context, R.layout.popup_postdetails_more_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.postId = postId;
        this.showView = showView;
    }

    @Override
    protected void initWidget() {
    }

    @Override
    protected void initData() {
        cmtTextView = (TextView) findViewById(R.id.cmtTextView,true);
        refreshTextView = (TextView) findViewById(R.id.refreshTextView,true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.cmtTextView:
                dismiss();
                // The report popup opens only when Const.REPORT_REASON_LIST is non-null; otherwise
                // the tap just closes this popup.
                if(Const.REPORT_REASON_LIST != null){
                    // Built on first use and reused afterwards, so it always reports the postId
                    // given to this popup's constructor.
                    if(cmtFunPopView == null)
                        cmtFunPopView = new CmtFunPopView(mActivity,postId,ReportType.postId);

                    cmtFunPopView.showBottom(showView);
                }
                break;
            case R.id.refreshTextView:
                dismiss();
                // With no listener set, tapping refresh only dismisses the popup.
                if(refreshOnClickListener != null){
                    refreshOnClickListener.onClick(v);
                }
                break;
        }
    }

    public void setOnClickListener(RefreshOnClickListener refreshOnClickListener){
        this.refreshOnClickListener = refreshOnClickListener;
    }
    public interface RefreshOnClickListener{
        void onClick(View v);
    }
}
