/*
 * Shows the static about screen; the only thing it supplies to the frame base class is its layout.
 */
package social.ibananas.cn.activity;

import social.ibananas.cn.R;
import social.ibananas.cn.framework.FrameActivity;

/**
 * 关于我们
 */
public class AboutActivity extends FrameActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about);
    }
}
