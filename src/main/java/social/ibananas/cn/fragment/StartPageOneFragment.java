/*
 * A static intro page that only inflates item_startpage1_layout and returns it.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import social.ibananas.cn.R;
import social.ibananas.cn.framework.FrameFragmentV4;

public class StartPageOneFragment  extends FrameFragmentV4 {
    private View view;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The container supplies layout params only, and the framework attaches the view.
        view = inflater.inflate(R.layout.item_startpage1_layout,container,false);
        return view;
    }
}
