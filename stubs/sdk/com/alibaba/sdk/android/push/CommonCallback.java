/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push) in this project: not the real SDK.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
