/*
 * Holds one item of the daily recommendation list. type decides whether the item leads to a post,
 * a group or an outside link, displayType picks its layout, and topicId, groupid or webUrl supply
 * the target. The server also sends the poster, picture, text, time and counters, while indexType
 * is set locally to single out the first item of the list.
 */
package social.ibananas.cn.entity;

/**
 * 日报推荐条目 (getlastrecommendlist2.json).
 */
public class IndexRecommend {
    /** 1 帖子, 2 小组, 3 外部链接 */
    private int type;
    /** 显示样式 1..7 */
    private int displayType;
    /**
     * Target when type is 1; topicType then tells whether it is a web post.
     */
    private int topicId;
    /** "2" 表示网页帖 */
    private String topicType;
    /**
     * Group target when type is 2.
     */
    private int groupid;
    private String groupName;
    /**
     * Target when type is 3, and for web posts.
     */
    private String webUrl;
    /** 发帖人 id */
    private String creator;
    /**
     * Nickname of the poster identified by creator.
     */
    private String createrNickName;
    private String headUrl;
    /**
     * Picture for the item, separate from the poster's avatar in headUrl.
     */
    private String imgUrl;
    private String title;
    private String content;
    /** yyyy-MM-dd ... */
    private String createtime;
    /**
     * isSupport and supportCount are independent, so a local support toggle must update both, for
     * example flag 0 to 1 and count 9 to 10.
     */
    private int isSupport;
    private int supportCount;
    /**
     * The comment count is only carried here; nothing in this class changes it.
     */
    private int commentCount;
    /** 本地标记, 列表第一条设为 "1" */
    private String indexType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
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

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreaterNickName() {
        return createrNickName;
    }

    public void setCreaterNickName(String createrNickName) {
        this.createrNickName = createrNickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * A String flag rather than a boolean, so readers compare it with "1" by value.
     */
    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }
}
