/*
 * Configures IM notifications. init turns them on for the shared kit and sets an app name and
 * icon, and the overrides give every message notifications with vibration and sound.
 */
package social.ibananas.cn.alisample;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;

/**
 * 消息通知SDK接口使用示例
 */
public class NotificationInitSampleHelper extends IMNotification {

	public NotificationInitSampleHelper(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 必须的参数初始化
	 */
	public static void init() {
		// BaseApplication.mIMKit must already be assigned, as InitHelper does before calling this
		// method, or these calls fail on null.
		BaseApplication.mIMKit.setEnableNotification(true);
		BaseApplication.mIMKit.setAppName("banana");
		// 设置通知图标资源id
		BaseApplication.mIMKit.setResId(R.drawable.logo);
	}

	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		// These three answers ignore the conversation and the message, so no chat is ever quiet,
		// and vibration and sound are always on.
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
	public String getNotificationTips(YWConversation con, YWMessage msg,	int totalUnReadCount) {
		return null;
	}


}
