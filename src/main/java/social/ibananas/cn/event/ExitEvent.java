package social.ibananas.cn.event;

/**
 * 退出登录时候修改Home数据
 */

public class ExitEvent extends BaseEvent {
}
