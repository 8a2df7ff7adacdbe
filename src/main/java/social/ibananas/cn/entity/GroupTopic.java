/*
 * Holds one row of a post list: the poster, the group, the text and pictures, an optional voice
 * clip, counters, and either a post or an advertisement. Besides the parsed fields, it keeps a
 * playState for the voice clip that starts at play. That field changes only through its setter, so
 * list code can keep each row's playback state on the item itself.
 */
package social.ibananas.cn.entity;

import java.util.List;

/**
 * 帖子列表条目 (topicList/topic, friendCircleList/friendCircle). creator and topicType are Strings here,
 * unlike Topic; an item with postListAdvertisement set is an ad row, not a post.
 */
public class GroupTopic {
    /** 语音播放状态, 只在本地使用 */
    public enum PlayState {
        /**
         * The enum has no transitions of its own; whichever code drives playback decides when a
         * row moves between these states.
         */
        play, pause, loading
    }

    private int id;
    /** 发帖人 id */
    private String creator;
    private String nickName;
    private String headUrl;
    /** 0 男 1 女 */
    private int sex;
    /** -1 表示无等级 */
    private int level;
    private String levelName;
    /**
     * An int flag rather than a boolean; a response without it leaves 0.
     */
    private int isAnonymous;
    private String title;
    private String content;
    /**
     * Kept as the server's text; no date parsing happens in this class.
     */
    private String createtime;
    private String address;
    /** "2" 表示网页帖 */
    private String topicType;
    private int groupId;
    /**
     * Display name of the group whose id is groupId.
     */
    private String groupName;
    /** 1 表示普通小组 */
    private int groupTypeId;
    /** 语音 URL */
    private String voice;
    /**
     * Goes with voice; a post without a clip keeps the defaults of null and 0.
     */
    private int voiceLength;
    private String shareUrl;
    /**
     * Stays null rather than empty when never set, so code that walks the pictures needs a null
     * check.
     */
    private List<PictureList> pictureList;
    /**
     * isSupport and supportCount are separate fields, so a local support toggle must change both,
     * for example flag 0 to 1 and count 4 to 5.
     */
    private int isSupport;
    private int supportCount;
    private int commentCount;
    /**
     * Each counter is an independent int and nothing here keeps it in range.
     */
    private int shareCount;
    /** 广告行的商品, 普通帖子为 null */
    private PostListAdvertisement postListAdvertisement;
    /**
     * Starts at play for every new instance, so a row that was never touched reports play.
     */
    private PlayState playState = PlayState.play;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(int groupTypeId) {
        this.groupTypeId = groupTypeId;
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

    public List<PictureList> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<PictureList> pictureList) {
        this.pictureList = pictureList;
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

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * A non-null value marks the row as an advertisement, and the post fields then do not describe
     * a real post.
     */
    public PostListAdvertisement getPostListAdvertisement() {
        return postListAdvertisement;
    }

    public void setPostListAdvertisement(PostListAdvertisement postListAdvertisement) {
        this.postListAdvertisement = postListAdvertisement;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }
}
