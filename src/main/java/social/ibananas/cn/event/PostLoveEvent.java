/*
 * Carries a support flag, a support count, a position and a topic id as ints. Both constructors
 * write through the setters, so creation and later updates share one path.
 */
package social.ibananas.cn.event;

public class PostLoveEvent extends BaseEvent {

    private int position;

    private int supportCount;

    private int isSupport;
    private int topicId;

    /**
     * Arguments run isSupport, supportCount, position, topicId, which differs from the field
     * declaration order. All are ints, so a mix-up still compiles.
     */
    public PostLoveEvent(int isSupport, int supportCount, int position,int topicId) {
        setIsSupport(isSupport);
        setSupportCount(supportCount);
        setPosition(position);
        setTopicId(topicId);
    }

    /**
     * Leaves topicId unset, so getTopicId returns 0 for events built this way.
     */
    public PostLoveEvent(int isSupport, int supportCount, int position) {
        setIsSupport(isSupport);
        setSupportCount(supportCount);
        setPosition(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
