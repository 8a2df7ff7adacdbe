/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push) in this project: not the real SDK.
 * No push server is reached: bindAccount remembers the account and answers success through
 * the callback. Test hook: getBoundAccount().
 */
package com.alibaba.sdk.android.push;

public class CloudPushService {

    private String account;

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        // The callback runs before bindAccount returns. The real SDK calls back later, once its
        // server has replied.
        callback.onSuccess();
    }

    /** Tests only: the account last bound, or null. */
    public String getBoundAccount() {
        return account;
    }
}
