/*
 * Carries one boolean refresh flag set by the constructor; isRefresh reads it and setIsRefresh can
 * replace it.
 */
package social.ibananas.cn.event;

/**
 * 我的:是否刷新 事件总线
 */

public class PostMeRefresh extends BaseEvent {

    private boolean isRefresh;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public PostMeRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
