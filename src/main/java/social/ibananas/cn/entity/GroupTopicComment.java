/*
 * Holds one comment on a post: the commenter's profile and anonymity, the text and time, and its
 * support state and count. When the comment is a reply, it also holds the name, text and anonymity
 * of the comment it answers. The class is a plain data holder with getters and setters only.
 */
package social.ibananas.cn.entity;

/**
 * 帖子评论 (topicCommentList/topicComment), with the comment it replies to (to*).
 */
public class GroupTopicComment {
    private int id;
    /** 评论人 id */
    private int creator;
    private String nickName;
    private String headUrl;
    /**
     * No meaning is documented for this field here; GroupTopic documents 0 as male and 1 as female
     * for its own sex field.
     */
    private int sex;
    /** -1 表示无等级 */
    private int level;
    private String levelName;
    /**
     * Applies to the commenter only; the replied-to side has its own flag in toIsAnonymous.
     */
    private int isAnonymous;
    private String content;
    /**
     * Kept as the server's text; no date parsing happens in this class.
     */
    private String createtime;
    /**
     * isSupport and supportCount are not linked, so a local support toggle has to change both, for
     * example flag 0 to 1 and count 2 to 3.
     */
    private int isSupport;
    private int supportCount;
    /** 被回复人昵称, 空表示不是回复 */
    private String toCommenterName;
    /**
     * toContent and toIsAnonymous describe the comment being answered and matter only when
     * toCommenterName is non-empty.
     */
    private String toContent;
    /**
     * Separate from isAnonymous, so a commenter and the person they reply to each keep their own
     * anonymity flag.
     */
    private int toIsAnonymous;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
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

    public String getToCommenterName() {
        return toCommenterName;
    }

    public void setToCommenterName(String toCommenterName) {
        this.toCommenterName = toCommenterName;
    }

    public String getToContent() {
        return toContent;
    }

    public void setToContent(String toContent) {
        this.toContent = toContent;
    }

    public int getToIsAnonymous() {
        return toIsAnonymous;
    }

    public void setToIsAnonymous(int toIsAnonymous) {
        this.toIsAnonymous = toIsAnonymous;
    }
}
