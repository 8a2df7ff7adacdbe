/*
 * Holds one notice that someone commented on the user's post: who commented (id, nickname,
 * avatar), which post (id, type, text, pictures) and what the comment said. Fields are plain
 * getter and setter pairs without checks, so unset fields stay 0 or null.
 */
package social.ibananas.cn.entity;

import java.util.List;

/**
 * 收到的评论通知 (notifyOfCommentList/notifyOfComment).
 */
public class NotificationOfComment {
    /** 评论人 id */
    private String userId;
    private String nickName;
    private String headUrl;
    private int topicId;
    /** "2" 表示网页帖 */
    private String topicType;
    /** 帖子内容 */
    private String content;
    /** 评论内容 */
    private String operationContent;
    /**
     * Null when the reply carries no pictures; each entry pairs a large and a small image address.
     */
    private List<PictureList> pictureList;

    /**
     * Returns the commenter's id as a String, unlike the int userId of NearbyPeople and
     * SupportUser, so comparing ids across these classes needs a conversion.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOperationContent() {
        return operationContent;
    }

    public void setOperationContent(String operationContent) {
        this.operationContent = operationContent;
    }

    public List<PictureList> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<PictureList> pictureList) {
        this.pictureList = pictureList;
    }
}
