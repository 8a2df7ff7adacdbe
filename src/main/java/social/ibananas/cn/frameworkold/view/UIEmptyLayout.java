/*
 * Gives a view a loading, empty, error or content state by wrapping UIEmptyLayoutView.
 * setContentView must be called first, because it creates the wrapped instance and every other
 * method forwards to that field. It passes on the content view and the listeners for the empty and
 * error states, and the show methods pick which state is visible.
 */
package social.ibananas.cn.frameworkold.view;

import android.view.View;

public class UIEmptyLayout {
    private UIEmptyLayoutView emptyLayoutView;

    /**
     * 设置显示contentView 后期方便替换显示错误，空，加载信息视图
     *
     * @param contentView         需要显示的view
     * @param emptyClickListener  空视图点击监听事件
     * @param errorClickListener  错误视图点击监听事件
     */
    public void setContentView(View contentView,
                               View.OnClickListener emptyClickListener,
                               View.OnClickListener errorClickListener) {
        // Uses the content view's context. Each call builds a new instance, so views or drawable
        // ids set before it are lost.
        emptyLayoutView = new UIEmptyLayoutView(contentView.getContext());
        // 1.显示contentView
        emptyLayoutView.setContentView(contentView);
        // 2.设置空视图监听事件
        emptyLayoutView.setEmptyButtonClickListener(emptyClickListener);
        // 3.设置错误监听视图事件
        emptyLayoutView.setErrorButtonClickListener(errorClickListener);
    }

    /**
     * Takes effect only before the first show call, because the default views and their icons are
     * built once.
     */
    public void setEmptyDrawableId(int emptyDrawableId) {
        emptyLayoutView.setEmptyDrawableId(emptyDrawableId);
    }

    public void setErrorDrawableId(int errorDrawableId) {
        emptyLayoutView.setErrorDrawableId(errorDrawableId);
    }

    /**
     * 显示空视图
     */
    public void showEmptyView() {
        emptyLayoutView.showEmpty();
    }

    /**
     * 显示内容视图
     */
    public void showContentView() {
        emptyLayoutView.showContent();
    }

    /**
     * 显示错误视图
     */
    public void showErrorView() {
        emptyLayoutView.showError();
    }

    /**
     * 显示正在加载视图
     */
    public void showLoading() {
        emptyLayoutView.showLoading();
    }


    /**
     * 设置空布局
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        // As with the other view setters, this is used only if called before the first show call;
        // after that the overlay is already built.
        emptyLayoutView.setEmptyView(emptyView);
    }

    /**
     * 设置错误布局
     * @param errorView
     */
    public void setErrorView(View errorView) {
        emptyLayoutView.setErrorView(errorView);
    }

    /**
     * 设置加载中布局
     * @param loadingView
     */
    public void setLoadingView(View loadingView) {
        emptyLayoutView.setLoadingView(loadingView);
    }

    /**
     * 设置空布局
     * @param emptyViewId
     */
    public void setEmptyView(int emptyViewId) {
        emptyLayoutView.setEmptyView(emptyViewId);
    }

    /**
     * 设置错误布局
     * @param errorViewId
     */
    public void setErrorView(int errorViewId) {
        emptyLayoutView.setErrorView(errorViewId);
    }

    /**
     * 设置加载中布局
     * @param loadingViewId
     */
    public void setLoadingView(int loadingViewId) {
        emptyLayoutView.setLoadingView(loadingViewId);
    }

}
