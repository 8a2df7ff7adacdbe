package social.ibananas.cn.event;

import java.util.List;

/**
 * @人 选择完成: 被选中用户的 id, 发给发帖页 (PostCreateActivity).
 */
public class AtPeopleEvent extends BaseEvent {

    private List<Integer> userId;

    /**
     * Keeps the caller's list as it is, without a copy.
     */
    public AtPeopleEvent(List<Integer> userId) {
        this.userId = userId;
    }

    /**
     * This returns the same list, so a receiver that changes it also changes the sender's list.
     */
    public List<Integer> getUserId() {
        return userId;
    }
}
