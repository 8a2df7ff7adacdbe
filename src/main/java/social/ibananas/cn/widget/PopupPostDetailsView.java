/*
 * Popup menu for a post's details, built on AbsPopView, with comment, follow, share, comment-sort,
 * refresh and quit entries. initData looks up the text entries and their divider views. The quit
 * entry is handled here by dismissing the popup, while setOnClickListener hands the other five
 * entries to a caller's listener. setHideModular hides chosen entries together with their
 * dividers, and setCommentSort relabels the sort entry.
 */
package social.ibananas.cn.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import social.ibananas.cn.R;

public class PopupPostDetailsView extends AbsPopView<Integer> {

    private TextView cmtTextView;
    private TextView attentionTextView;
    private TextView shareTextView;
    private TextView commentSort;
    private TextView refreshTextView;
    private TextView quitTextView;
    private View attView;
    private View cmtView;
    private View shareView;
    private View commentView;

    public PopupPostDetailsView(Activity mActivity) {
        super(mActivity, R.layout.popup_user_postdetails_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initData() {
        cmtTextView = (TextView) findViewById(R.id.cmtTextView, true);
        attentionTextView = (TextView) findViewById(R.id.attentionTextView, true);
        shareTextView = (TextView) findViewById(R.id.shareTextView, true);
        commentSort = (TextView) findViewById(R.id.commentSort, true);
        refreshTextView = (TextView) findViewById(R.id.refreshTextView, true);
        quitTextView = (TextView) findViewById(R.id.quitTextView, true);
        attView = findViewById(R.id.attView, false);
        cmtView = findViewById(R.id.cmtView, false);
        shareView = findViewById(R.id.shareView, false);
        commentView = findViewById(R.id.commentView, false);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.quitTextView:
                this.dismiss();
                break;
            default:
                break;
        }

    }


    /**
     * Replaces the sort entry's label.
     */
    public void setCommentSort(String text) {
        commentSort.setText(text);
    }

    /**
     * 设置 显示状态
     */
    public void setHideModular(Modular[] hideModular) {

        // Each listed module is set to GONE together with its divider; refresh and quit have no
        // divider, and an empty array changes nothing. This class never makes a hidden entry
        // visible again.
        for (Modular modular : hideModular) {

            switch (modular) {
                case attention:
                    attentionTextView.setVisibility(View.GONE);
                    attView.setVisibility(View.GONE);
                    break;
                case cmt:
                    cmtTextView.setVisibility(View.GONE);
                    cmtView.setVisibility(View.GONE);
                    break;
                case share:
                    shareTextView.setVisibility(View.GONE);
                    shareView.setVisibility(View.GONE);
                    break;
                case commentsort:
                    commentSort.setVisibility(View.GONE);
                    commentView.setVisibility(View.GONE);
                    break;
                case refresh:
                    refreshTextView.setVisibility(View.GONE);
                    break;
                case quit:
                    quitTextView.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * quitTextView does not receive the caller's listener; quit is handled only by this class's
     * onClick, which dismisses the popup.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        cmtTextView.setOnClickListener(onClickListener);
        attentionTextView.setOnClickListener(onClickListener);
        shareTextView.setOnClickListener(onClickListener);
        commentSort.setOnClickListener(onClickListener);
        refreshTextView.setOnClickListener(onClickListener);
    }


    /**
     * Entries that setHideModular can hide; each constant maps to one menu entry.
     */
    public enum  Modular {
        /**
         * 模块
         */
        attention,
        cmt,
        share,
        commentsort,
        refresh,
        quit;
    }//模块

}
