/*
 * Holds one post from the user's own or another user's post list, plus one piece of local state,
 * the voice play state, which no reply sets. Besides the post's text, group, voice clip, share
 * address and pictures it carries its counters and a support flag. Setters store values as given;
 * nothing keeps supportCount in step with isSupport, so code that changes one must update the
 * other itself.
 */
package social.ibananas.cn.entity;

import java.util.List;

/**
 * 我的/他人的帖子 (topicList/topic of getmytopiclist/getotherstopiclist). Unlike GroupTopic, topicType is an
 * int and groupTypeId a String.
 */
public class Topic {
    /** 语音播放状态, 只在本地使用 */
    public enum PlayState {
        /**
         * Only three states; every new Topic starts in play.
         */
        play, pause, loading
    }

    private int id;
    private String title;
    private String content;
    private String createtime;
    /** 2 表示网页帖 */
    private int topicType;
    private int groupId;
    private String groupName;
    /** "1" 表示普通小组 */
    private String groupTypeId;
    /** 语音 URL */
    private String voice;
    /**
     * Kept as the int from the reply; this class fixes no unit for it.
     */
    private int voiceLength;
    private String shareUrl;
    private List<PictureList> pictureList;
    /**
     * Int flag kept apart from supportCount; setting it does not change the count.
     */
    private int isSupport;
    private int supportCount;
    private int commentCount;
    private int shareCount;
    /**
     * Set to play so a freshly parsed post never has a null state; if a list is rebuilt from a new
     * reply, each post starts at play again.
     */
    private PlayState playState = PlayState.play;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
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

    public String getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(String groupTypeId) {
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

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * Nothing here checks the transition, so any state can follow any other.
     */
    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }
}
