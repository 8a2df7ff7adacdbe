/*
 * Switches a content view between loading, empty, error and content states. On the first state
 * change it fills in any missing empty, loading or error view from default layouts, stacks them
 * centred in a full-size RelativeLayout, and adds that overlay to the content view's parent. Later
 * changes only toggle visibility and the overlay's click listener: empty and error make the whole
 * overlay call their listener, while loading and content clear it. Views, messages and drawable
 * ids take effect only if set before the first state change.
 */
package social.ibananas.cn.frameworkold.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import social.ibananas.cn.R;

/**
 * @desc 刷新数据多状态切换视图
 */
public class UIEmptyLayoutView {
    /**
     * 当页面在初始化加载数据时显示
     */
    public final static int TYPE_LOADING = 0x02;
    /**
     * 界面无内容时显示
     */
    public final static int TYPE_EMPTY = 0x01;

    /**
     * 出现网络等连接异常显示
     */
    public final static int TYPE_ERROR = 0x03;

    /**
     * 数据正常显示
     */
    public final static int TYPE_CONTENT = 0x04;

    /**
     * Used for inflating layouts and for building the overlay.
     */
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * 显示类型，默认为加载布局
     */
    private int mEmptyType = TYPE_LOADING;
    /**
     * 错误信息
     */
    private String mErrorMessage = "点击屏幕，重新加载";

    /**
     * 空布局信息
     */
    private String mEmptyMessage = "点击屏幕，重新加载";

    /**
     * 加载信息
     */
    private String mLoadingMessage = "载入中，请稍后！";

    /**
     * 空布局文字图标
     */
    private int emptyDrawableId = R.mipmap.ic_empty;

    /**
     * 错误布局文字图标
     */
    private int errorDrawableId = R.mipmap.ic_error;

    /**
     * 为空布局显示内容
     */
    private View contentView;

    /**
     * 为空布局显示视图
     */
    private View emptyView;

    /**
     * 空布局显示信息
     */
    private TextView mEmptyMessageView;

    //-----------loading ---------------
    /**
     * 加载布局显示视图
     */
    private View loadingView;

    /**
     * 加载布局显示信息
     */
    private TextView loadingMessageView;

    //----------error layout--------------
    /**
     * 错误布局显示视图
     */
    private View errorView;

    /**
     * 错误布局显示信息
     */
    private TextView errorMessageView;
    /**
     * 为空布局是否添加
     */
    private boolean mViewsAdded;
    /**
     * 空布局整体视图
     */
    private RelativeLayout rlayViewLayout;
    /**
     * 点击'空'进行界面的再次请求
     */
    private View.OnClickListener mEmptyButtonClickListener;
    /**
     * 错误点击进行界面的再次请求
     */
    private View.OnClickListener mErrorButtonClickListener;

    /**
     * contentView stays null until setContentView, and the first state change needs it.
     */
    public UIEmptyLayoutView(Context context) {
        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Takes the content view directly, so no setContentView call is needed.
     */
    public UIEmptyLayoutView(Context context, View contentView) {
        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = contentView;
    }


    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public int getEmptyType() {
        return mEmptyType;
    }

    /**
     * Any int is accepted; a value other than the four TYPE constants builds the overlay but
     * changes no visibility.
     */
    public void setEmptyType(int emptyType) {
        mEmptyType = emptyType;
        changeEmptyType();
    }


    /**
     * Messages are applied only when a default layout is inflated, so they work only before the
     * first state change and only for default views.
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setEmptyMessage(String emptyMessage) {
        mEmptyMessage = emptyMessage;
    }


    public void setLoadingMessage(String loadingMessage) {
        mLoadingMessage = loadingMessage;
    }

    public View.OnClickListener getEmptyButtonClickListener() {
        return mEmptyButtonClickListener;
    }

    /**
     * The listener is attached to the overlay only when the empty state is entered, so a change
     * made later needs another showEmpty.
     */
    public void setEmptyButtonClickListener(View.OnClickListener emptyButtonClickListener) {
        mEmptyButtonClickListener = emptyButtonClickListener;
    }

    public View.OnClickListener getErrorButtonClickListener() {
        return mErrorButtonClickListener;
    }

    public void setErrorButtonClickListener(View.OnClickListener errorButtonClickListener) {
        mErrorButtonClickListener = errorButtonClickListener;
    }


    private void changeEmptyType() {

        // 设置默认值
        setDefaultValues();


        // The overlay is built only once; a view set after this point is never added to it.
        if (!mViewsAdded) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            rlayViewLayout = new RelativeLayout(mContext);
            rlayViewLayout.setLayoutParams(lp);

            if (emptyView != null) {
                RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                errorParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlayViewLayout.addView(emptyView, errorParams);
            }
            if (loadingView != null) {
                RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlayViewLayout.addView(loadingView, loadingParams);
            }
            if (errorView != null) {
                RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                errorParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlayViewLayout.addView(errorView, errorParams);
            }

            mViewsAdded = true;
            // The content view must already have a parent; the overlay becomes its last child, so
            // it draws over the earlier siblings.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.addView(rlayViewLayout);

        }

        if (contentView == null) return;

        // Every case except TYPE_CONTENT hides the content view and shows exactly one of the three
        // state views.
        switch (mEmptyType) {
            case TYPE_EMPTY:
                //-------content view---------
                contentView.setVisibility(View.GONE);
                //-------显示为空的view--------
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (rlayViewLayout != null) {
                    rlayViewLayout.setVisibility(View.VISIBLE);
                    // A tap anywhere on the overlay runs the empty listener.
                    rlayViewLayout.setOnClickListener(mEmptyButtonClickListener);
                }
                break;

            case TYPE_LOADING:
                //-------content view---------
                contentView.setVisibility(View.GONE);
                //-------显示加载的view--------
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (rlayViewLayout != null) {
                    rlayViewLayout.setVisibility(View.VISIBLE);
                    // With no listener set, taps on the overlay do nothing while loading.
                    rlayViewLayout.setOnClickListener(null);
                }
                break;
            case TYPE_ERROR:
                //-------content view---------
                contentView.setVisibility(View.GONE);
                //-------显示错误的view--------
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (rlayViewLayout != null) {
                    rlayViewLayout.setVisibility(View.VISIBLE);
                    rlayViewLayout.setOnClickListener(mErrorButtonClickListener);
                }
                break;
            case TYPE_CONTENT:
                //-------content view---------
                contentView.setVisibility(View.VISIBLE);
                //-------隐藏其他的view--------
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (rlayViewLayout != null) {
                    // The overlay is hidden, not removed, so later state changes reuse it.
                    rlayViewLayout.setVisibility(View.GONE);
                    rlayViewLayout.setOnClickListener(null);
                }
                break;
        }
    }

    /**
     * set default values for content
     */
    private void setDefaultValues() {
        // Each missing view is inflated from its default layout, and its R.id.textViewMessage text
        // gets the current message. The empty and error icons are set as top drawables at their
        // natural size, while custom views keep their own text.
        if (emptyView == null) {
            emptyView = (ViewGroup) mInflater.inflate(
                    R.layout.view_empty, null);
            mEmptyMessageView = (TextView) emptyView.findViewById(R.id.textViewMessage);
            mEmptyMessageView.setText(mEmptyMessage);

            Drawable drawable = mEmptyMessageView.getContext().getResources().getDrawable(emptyDrawableId);
            mEmptyMessageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // The default loading view gets a message but no icon.
        if (loadingView == null) {
            loadingView = (ViewGroup) mInflater.inflate(
                    R.layout.view_loading, null);
            loadingMessageView = (TextView) loadingView.findViewById(R.id.textViewMessage);
            loadingMessageView.setText(mLoadingMessage);
        }

        if (errorView == null) {
            errorView = (ViewGroup) mInflater.inflate(
                    R.layout.view_error, null);
            errorMessageView = (TextView) errorView.findViewById(R.id.textViewMessage);
            errorMessageView.setText(mErrorMessage);
            // 设置错误图标
            Drawable drawable = errorMessageView.getContext().getResources().getDrawable(errorDrawableId);
            errorMessageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * 显示'空'
     */
    public void showEmpty() {
        this.mEmptyType = TYPE_EMPTY;
        this.changeEmptyType();
    }

    /**
     * 显示'加载'
     */
    public void showLoading() {
        this.mEmptyType = TYPE_LOADING;
        this.changeEmptyType();
    }

    /**
     * 显示'错误'
     */
    public void showError() {
        this.mEmptyType = TYPE_ERROR;
        this.changeEmptyType();
    }

    /**
     * 显示'内容'
     */
    public void showContent() {
        // Showing content hides the overlay, which stays in the parent for later states.
        this.mEmptyType = TYPE_CONTENT;
        this.changeEmptyType();
    }

    public void setEmptyDrawableId(int emptyDrawableId) {
        this.emptyDrawableId = emptyDrawableId;
    }

    public void setErrorDrawableId(int errorDrawableId) {
        this.errorDrawableId = errorDrawableId;
    }

    /**
     * The view is added to the overlay only if set before the first state change.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Inflated without a parent, so layout params on the layout's root are dropped; wrap-content
     * centred params are used when it is added to the overlay.
     */
    public void setEmptyView(int emptyViewId) {
        this.emptyView = mInflater.inflate(emptyViewId, null);
    }

    public void setErrorView(int errorViewId) {
        this.errorView = mInflater.inflate(errorViewId, null);
    }

    public void setLoadingView(int loadingViewId) {
        this.loadingView = mInflater.inflate(loadingViewId, null);
    }
}
