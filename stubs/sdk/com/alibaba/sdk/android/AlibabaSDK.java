/*
 * Stand-in for the Alibaba OneSDK (com.alibaba.sdk.android) in this project: not the real SDK.
 * It serves the one service the app asks for, the stand-in CloudPushService.
 */
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;

public class AlibabaSDK {

    private static final CloudPushService pushService = new CloudPushService();

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == CloudPushService.class) {
            return serviceClass.cast(pushService);
        }
        return null;
    }
}
