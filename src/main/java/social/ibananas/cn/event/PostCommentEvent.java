/*
 * Carries a comment count, a list position and a topic id, all ints set by the one constructor.
 * Because all three share the type int, swapped arguments compile silently, so callers must keep
 * the order commentCount, position, topicId.
 */
package social.ibananas.cn.event;

public class PostCommentEvent extends BaseEvent {

    private int commentCount;

    private int position;

    private int topicId;

    public PostCommentEvent(int commentCount, int position, int topicId) {
        this.commentCount = commentCount;
        this.position = position;
        this.topicId = topicId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
