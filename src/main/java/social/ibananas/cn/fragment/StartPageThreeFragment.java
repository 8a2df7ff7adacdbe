/*
 * Third page of the start-up guide, showing nothing but its fixed layout.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import social.ibananas.cn.R;
import social.ibananas.cn.framework.FrameFragmentV4;

/**
 * 引导页 3
 */
public class StartPageThreeFragment extends FrameFragmentV4 {

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Passes false so the view is not added to container here; the fragment machinery attaches
        // the returned view itself.
        return inflater.inflate(R.layout.item_startpage3_layout, container, false);
    }
}
