/*
 * Carries the group picked on the post-creation page, its id and name, fixed at construction since
 * there are no setters.
 */
package social.ibananas.cn.event;

/**
 * 发帖页选择小组: 选中小组的 id 和名称.
 */
public class PostCreateEvent extends BaseEvent {

    private int groupId;

    private String groupName;

    public PostCreateEvent(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
