/*
 * Holds the parsed detail of one post: the poster's profile and anonymity, support state and
 * count, an optional voice clip, share and web links, and the post's content blocks. The class has
 * only getters and setters, so any rule about these values lives in the code that fills or reads
 * it.
 */
package social.ibananas.cn.entity;

import java.util.List;

/**
 * 帖子详情 (key topicDetail): author, counters and the content blocks of one post.
 */
public class GoddessPostDetailEntity {
    private int id;
    /** 发帖人 id */
    private int creator;
    private String title;
    private String nickName;
    private String headUrl;
    /** 发帖人简介 */
    private String description;
    /** 0 男 1 女 */
    private int sex;
    /** -1 表示无等级 */
    private int level;
    private String levelName;
    /**
     * An int flag rather than a boolean; a response without it leaves 0.
     */
    private int isAnonymous;
    private int isSupport;
    /**
     * supportCount is not tied to isSupport in this class, so code that toggles support has to
     * update both to keep them in step.
     */
    private int supportCount;
    /** 语音 URL */
    private String voice;
    /**
     * Goes with voice; when no clip is set, both stay at their defaults of null and 0.
     */
    private int voiceLength;
    private String shareUrl;
    /** 网页帖的地址 */
    private String webUrl;
    /** 内容块, 第一块是正文, 之后是续帖 */
    private List<ContentList> contentList;

    /**
     * id of the post itself, separate from creator, which identifies the poster.
     */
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public List<ContentList> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentList> contentList) {
        this.contentList = contentList;
    }
}
