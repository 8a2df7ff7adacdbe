/*
 * Carries one boolean refresh flag, set by the constructor and read through isFriendRefresh;
 * setIsFriendRefresh can overwrite it afterwards.
 */
package social.ibananas.cn.event;

/**
 * Friend 界面,是否刷新
 */

public class PostFriendEvent extends BaseEvent {

    private boolean isFriendRefresh;

    public PostFriendEvent(boolean isFriendRefresh) {
        this.isFriendRefresh = isFriendRefresh;
    }

    public boolean isFriendRefresh() {
        return isFriendRefresh;
    }

    public void setIsFriendRefresh(boolean isFriendRefresh) {
        this.isFriendRefresh = isFriendRefresh;
    }
}
