/*
 * Holds one topic entry: ids, counts and flags as ints, text, image, share and voice URLs as
 * Strings, and a client-side PlayState. Every accessor reads or writes one field without checks,
 * except getPlayState, which turns a null state into play. The play state is not derived from any
 * other field and changes only through setPlayState.
 */
package social.ibananas.cn.entity;

public class GoddessTopic {

	private int id;
	private int creator;
	private int sex;
	/**
	 * Image dimensions are stored as given. Nothing checks them against each other or against
	 * zero, so a caller computing an aspect ratio from them must handle a height of 0.
	 */
	private int bigImgWidth;
	private int bigImgHeight;
	private int isAttention;
	private int isCollection;
	private int isSupport;
	private int topicType;
	private int level;
	/**
	 * imgCount is stored separately from the image URL fields, and nothing keeps it in step with
	 * bigImgUrl or smallImgUrl.
	 */
	private int imgCount;
	private String content;
	private String createtime;
	private String nickName;
	private String headUrl;
	private String bigImgUrl;
	private String smallImgUrl;
	private String shareUrl;
	private String voice;
	/**
	 * Capitalised, unlike the other fields. Only the accessors below read or write it.
	 */
	private int VoiceLength;
	/**
	 * Starts as play. setPlayState may later replace it with any value, including null.
	 */
	private PlayState playState = PlayState.play;
	/**
	 * Three states with no transitions defined here. The class never moves between them or ties
	 * them to voice or its length.
	 */
	public enum PlayState{
		play,pause,loading
	}
	private String baichuanAccount;

	private String levelName;

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Declared after its accessors, which Java allows. It stays 0 until setViewCount runs.
	 */
	private int viewCount;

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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getBigImgWidth() {
		return bigImgWidth;
	}
	public void setBigImgWidth(int bigImgWidth) {
		this.bigImgWidth = bigImgWidth;
	}
	public int getBigImgHeight() {
		return bigImgHeight;
	}
	public void setBigImgHeight(int bigImgHeight) {
		this.bigImgHeight = bigImgHeight;
	}
	public int getIsAttention() {
		return isAttention;
	}
	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
	public int getIsCollection() {
		return isCollection;
	}
	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}
	public int getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}
	public int getTopicType() {
		return topicType;
	}
	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getImgCount() {
		return imgCount;
	}
	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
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
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getBaichuanAccount() {
		return baichuanAccount;
	}

	public void setBaichuanAccount(String baichuanAccount) {
		this.baichuanAccount = baichuanAccount;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

	public int getVoiceLength() {
		return VoiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		VoiceLength = voiceLength;
	}
	public PlayState getPlayState() {
		// Never returns null: after setPlayState(null) this returns play, even though the field
		// itself stays null.
		return playState == null ? PlayState.play : playState;
	}
	public void setPlayState(PlayState playState) {
		// Stores the argument as given, null included, so only the getter applies the play
		// fallback.
		this.playState = playState;
	}
}
