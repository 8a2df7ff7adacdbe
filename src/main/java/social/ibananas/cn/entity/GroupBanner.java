/*
 * Describes one banner slide. type chooses what tapping the slide opens, objectId, topicType and
 * webUrl supply the target, and imgUrl is the picture that is shown.
 */
package social.ibananas.cn.entity;

/**
 * 发现页焦点图 (appGroupBannerList/appGroupBanner).
 */
public class GroupBanner {
    /** 1 帖子, 2 小组, 3 网页, 4 附近的人, 5 积分兑换, 6 我的资料, 8 积分规则 */
    private int type;
    /** topicId 或 groupId */
    private int objectId;
    /** 2 表示网页帖 */
    private int topicType;
    /**
     * Target address for web-page banners and for web posts.
     */
    private String webUrl;
    /**
     * Picture shown on the slide, whatever the type.
     */
    private String imgUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
