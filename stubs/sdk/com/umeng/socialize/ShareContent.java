/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * What to share: the app fills the public fields.
 */
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public UMImage mMedia;
}
