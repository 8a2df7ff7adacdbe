/*
 * Carries one boolean set by the constructor; isRemind reads it and setIsRemind replaces it.
 */
package social.ibananas.cn.event;

/**
 * 是否要显示 消息提醒 红色 气泡
 */

public class MsgRemindEvent extends BaseEvent {

    private boolean isRemind;

    public MsgRemindEvent(boolean value) {
        this.isRemind = value;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setIsRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }
}
