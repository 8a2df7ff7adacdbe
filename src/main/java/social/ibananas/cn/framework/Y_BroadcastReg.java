/*
 * Two no-argument hooks, one to register broadcasts and one to undo it.
 */
package social.ibananas.cn.framework;

/**
 * 广播注册接口
 */
public interface Y_BroadcastReg {
	void registerBroadcast();

	void unRegisterBroadcast();
}
