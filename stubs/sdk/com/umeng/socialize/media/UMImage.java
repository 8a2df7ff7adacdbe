/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize) in this project: not the real SDK.
 * An image to share, given by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
