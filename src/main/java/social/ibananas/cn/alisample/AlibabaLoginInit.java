/*
 * Fetches the current user's IM account credentials from the server and then uses them twice: to
 * bind the push channel to that account and to log into the IM core. initBaichuanData builds a
 * request that carries BaseApplication.userid and passes it to the hosting FrameActivity's
 * getData. getData parses the reply into a BaichuanAcouunt and calls successResponse. The context
 * must be a FrameActivity, and BaseApplication.imCore must already be set, as InitHelper.initYWSDK
 * does, before that callback runs.
 */
package social.ibananas.cn.alisample;

import android.content.Context;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;
import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.AlibabaSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.entity.BaichuanAcouunt;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PathParameterUtils;

/**
 * @category 阿里百川登陆
 */
public class AlibabaLoginInit {


    // 获取数据进行登陆
    public static void initBaichuanData(final Context context) {
        Map<String, Object> pathparms = new HashMap<String, Object>();
        // The user id is sent as a string under the "UserId" key.
        pathparms.put("UserId", BaseApplication.userid + "");
        String page = PathParameterUtils
                .parameter(
                        context,
                        "https://api.app.example/api/user/getbaichuanusers.json",
                        pathparms, true);
        ((FrameActivity) context).getData(page,
                "baiChuanUsers", new Y_NetWorkSimpleResponse<BaichuanAcouunt>() {

                    @Override
                    public void successResponse(final BaichuanAcouunt bean) {
                        // 获取到数据后绑定当前推送通道账号
                        final CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
                        if (cloudPushService != null) {
                            // bindAccount is nested in the register success callback, so binding
                            // happens only after the device registers. A failed registration
                            // leaves the account unbound.
                            cloudPushService.register(context, new RunnableCallbackAdapter<Void>() {
                                @Override
                                public void onSuccess(Void result) {//初始化推送通道成功
                                    // The same account string is used below for the IM login.
                                    cloudPushService.bindAccount(bean.getAccount(), new RunnableCallbackAdapter<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Both bind callbacks only defer to the adapter's
                                            // default behavior.
                                            super.onSuccess(aVoid);
                                        }

                                        @Override
                                        public void onFailed(Exception e) {
                                            super.onFailed(e);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(Exception exception) {//初始化推送通道遇到错误
                                }
                            });
                        }
                        // 登录百川
                        IYWLoginService loginService = BaseApplication.imCore
                                .getLoginService();
                        // The login is built from the fetched account and password. It runs right
                        // after push registration starts, without waiting for it, and it also runs
                        // when the push service is null.
                        YWLoginParam param = YWLoginParam.createLoginParam(
                                bean.getAccount(),
                                bean.getPassword());
                        // Every login callback is empty, so the result of the login is not acted
                        // on here.
                        loginService.login(param,
                                new IWxCallback() {
                                    @Override
                                    public void onSuccess(Object... results) {

                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }

                                    @Override
                                    public void onError(int errCode,
                                                        String description) {
                                    }
                                });
                    }

                    // A failed fetch and the end of the request both do nothing, so neither the
                    // bind nor the login is attempted.
                    @Override
                    public void failResponse(JSONObject response) {

                    }

                    @Override
                    public void endResponse() {

                    }
                }, BaichuanAcouunt.class);

    }

}
