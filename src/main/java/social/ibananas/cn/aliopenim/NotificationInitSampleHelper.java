/*
 * Configures chat notifications. init turns them on in the shared IM kit and sets the app name and
 * the launcher icon. The overrides make every incoming message notify with both vibration and
 * sound, and never quietly.
 */
package social.ibananas.cn.aliopenim;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;

/**
 * Notification相关配置的示例
 */
public class NotificationInitSampleHelper extends IMNotification {

    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * BaseApplication.mIMKit must already be created before this is called, or each call here
     * fails on null.
     */
    public static void init(){
        BaseApplication.mIMKit.setEnableNotification(true);
        BaseApplication.mIMKit.setAppName("banana");
        BaseApplication.mIMKit.setResId(R.mipmap.ic_launcher);
    }


    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return false;
    }

    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return true;
    }

    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return true;
    }

    @Override
    public String getNotificationTips(YWConversation conversation, YWMessage message, int totalUnReadCount) {
        return null;
    }
}
