/*
 * Starts the Alibaba SDK asynchronously and, only after that succeeds, registers this device with
 * the cloud push service. Each outcome of the registration is only logged, and an SDK init failure
 * runs an empty callback.
 */
package social.ibananas.cn.alisample;

import android.content.Context;

import com.alibaba.cchannel.CloudChannelConstants;
import com.alibaba.cchannel.CloudChannelEnv;
import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;
import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;

import social.ibananas.cn.utils.BananasLoger;

/**
 * @category 阿里云推送服务
 */
public class AlibabaCloundInit {
    /** 初始化云推送通道 */
    public static void initOneSDK(final Context context) {
        // 异步初始化成功后再注册推送通道
        AlibabaSDK.asyncInit(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                // The environment and the custom timeout are set before getService and register,
                // so the registration runs under these settings.
                CloudChannelConstants.ENV = CloudChannelEnv.ONLINE;// 设置OneSDK平台环境
                // 设置设置开发者设备数据响应超时时间
                CloudChannelConstants.setCustomConfig("DATA_RESPONSE_TIMEOUT", "300000");
                CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
                // A null push service is logged instead of registered, which avoids a call on
                // null.
                if (cloudPushService != null) {
                    cloudPushService.register(context, new RunnableCallbackAdapter<Void>() {
                        @Override
                        public void onSuccess(Void result) {//初始化推送通道成功
                            // Success and failure are only written to the debug log; nothing
                            // retries.
                            BananasLoger.debug("初始化云推送通道成功");
                        }

                        @Override
                        public void onFailed(Exception exception) {//初始化推送通道遇到错误
                            BananasLoger.debug("初始化云推送通道遇到错误");
                        }
                    });
                } else {
                    BananasLoger.debug("初始化云推送通道，但云服务不存在");
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }
}
