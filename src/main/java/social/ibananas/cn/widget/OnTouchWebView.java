/*
 * A WebView with JavaScript enabled and a wide viewport in overview mode, so pages fit the view
 * width. Links open inside this same view, and the StopLoading callback, if set, runs each time a
 * page finishes loading. Only the XML constructor exists, so it is created from layouts.
 */
package social.ibananas.cn.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 帖子详情里显示网页内容的 WebView，页面加载完成时回调 StopLoading
 */
public class OnTouchWebView extends WebView {

    private StopLoading stopLoading;

    @SuppressLint("SetJavaScriptEnabled")
    public OnTouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps link navigation inside this view instead
                // of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The callback is optional and may be set after construction. It runs on the UI
                // thread.
                if (stopLoading != null) {
                    stopLoading.stopLoading();
                }
            }
        });
    }

    public void setStopLoading(StopLoading stopLoading) {
        this.stopLoading = stopLoading;
    }

    /**
     * 页面加载完成
     */
    public interface StopLoading {
        void stopLoading();
    }
}
