/*
 * Sets up the IM SDK for the application and publishes its kit and core in BaseApplication's
 * static fields. Custom hooks are registered before YWAPI.init. NotificationInitSampleHelper.init
 * runs after mIMKit is assigned, because it configures that kit.
 */
package social.ibananas.cn.alisample;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;

import social.ibananas.cn.BaseApplication;

/**
 * 初始化百川SDK。
 *
 */
public class InitHelper {


    public static void initYWSDK(BaseApplication baseApplication) {
        // 自定义扩展模块初始化
        CustomSampleHelper.initCustom();
        // SDK初始化。
        String appkey = "YOUR_APP_KEY";
        YWAPI.init(baseApplication, appkey);
        BaseApplication.mIMKit = (YWIMKit) YWAPI.getIMKitInstance();
        BaseApplication.imCore = BaseApplication.mIMKit.getIMCore();
        //设置为不自动登录。
        YWAPI.setEnableAutoLogin(false);
        //初始化SDK增强功能模块。
        NotificationInitSampleHelper.init();
        //开启SDK日志输出。
        YWAPI.enableSDKLogOutput(true);

    }
}
