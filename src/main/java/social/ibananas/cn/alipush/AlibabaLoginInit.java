/*
 * Fetches the current user's push account from the server and then binds the cloud push service to
 * it. initBaichuanData adds the user id to the request parameters and builds the URL. It then
 * issues the request through the calling activity's getData. Only a successful response leads to
 * bindCloudPushService, and the failure and end callbacks do nothing, so a failed request leaves
 * the channel unbound. The outcome of the binding is only logged.
 */
package social.ibananas.cn.alipush;

import android.content.Context;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.entity.BaichuanAcouunt;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;

public class AlibabaLoginInit {
    /**
     * The context must be a FrameActivity, because the request is sent through its getData method.
     */
    public static void initBaichuanData(Context context) {
            Map<String,Object> params=new HashMap<>();
            // The user id is read from the static field when this call runs and is sent as a
            // string.
            params.put("UserId",""+ BaseApplication.userid);
            String url= PathParameterUtils.parameter(context, "https://interface.app.example/api/user/getbaichuanusers.json",params,true);
            ((FrameActivity)context).getData(url, "baiChuanUsers", new Y_NetWorkSimpleResponse<BaichuanAcouunt>() {
                @Override
                public void successResponse(BaichuanAcouunt bean) {
                    //用百川账号绑定云推送通道
                    bindCloudPushService(bean.getAccount());

                }

                @Override
                public void failResponse(JSONObject response) {

                }

                @Override
                public void endResponse() {

                }
            }, BaichuanAcouunt.class);


    }

    /**
     * 绑定云推送通道
     */
    private static void bindCloudPushService(String account){
        // The push service comes from the SDK's service lookup, so the SDK must be initialised
        // before this runs.
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        pushService.bindAccount(account,new CommonCallback() {
            @Override
            public void onSuccess() {
                BananasLoger.debug("云推送通道绑定完毕!");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                BananasLoger.debug("云推送通道绑定失败!，失败原因"+errorCode);
            }
        });
    }
}
