/*
 * Holds one user's profile data as plain fields, each read and written through its own getter and
 * setter, with no validation, conversion or shared logic between them. Most counts are kept as
 * strings, while topicCount, level and intimacy are ints, so callers must parse the string counts
 * themselves. Unset string fields stay null and unset int fields stay 0 until a setter runs.
 */
package social.ibananas.cn.entity;

public class UserSpaceInfo {
    /**
     * Stored as text like the other counts except topicCount. A value such as "12" must be parsed
     * before arithmetic, and null or non-numeric text is not checked here.
     */
    private String groupCount;
    private String userId;
    private String nickName;
    private String headUrl;
    private String description;
    private String bananaCount;
    private String collectionCount;
    private String friendCount;
    private String attentionCount;
    /**
     * Integer flag with no constants defined in this class, so 0 is both its default and whatever
     * meaning callers give it.
     */
    private int isAttention;
    /**
     * A separate int from isAttention. No code here derives one from the other, so each must be
     * set on its own.
     */
    private int isAttentionT;
    private int isGoddess;
    private int sex;
    private String sexOrientation;
    /**
     * Unlike the int flags above, this flag and isPictureDown are held as strings, so comparisons
     * must be made on text, not numbers.
     */
    private String isIndexView;
    private String isPictureDown;
    /**
     * Independent of nickName: setting one never changes the other, and the same holds for
     * headUrl1 and headUrl.
     */
    private String nickName1;
    private String headUrl1;
    /**
     * The only count stored as an int, so it reads 0 rather than null when never set.
     */
    private int topicCount;
    /**
     * Kept as raw text; no date format is parsed or enforced here.
     */
    private String birthday;
    private String city;
    private String area;
    private String tips;

    // 私信
    private int isPrivateChat;
    /**
     * Plain text stored alongside isPrivateChat; no check here ties the two together.
     */
    private String baichuanAccount;

    // 等级
    private int level;
    private String levelName;
    /**
     * Int defaulting to 0, grouped with level and levelName. levelName is not derived from level,
     * so both must be set together to stay consistent.
     */
    private int intimacy;


    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIsPrivateChat() {
        return isPrivateChat;
    }

    public void setIsPrivateChat(int isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
    }

    public String getBaichuanAccount() {
        return baichuanAccount;
    }

    public void setBaichuanAccount(String baichuanAccount) {
        this.baichuanAccount = baichuanAccount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getIsAttentionT() {
        return isAttentionT;
    }

    public void setIsAttentionT(int isAttentionT) {
        this.isAttentionT = isAttentionT;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSexOrientation() {
        return sexOrientation;
    }

    public void setSexOrientation(String sexOrientation) {
        this.sexOrientation = sexOrientation;
    }

    public String getIsIndexView() {
        return isIndexView;
    }

    public void setIsIndexView(String isIndexView) {
        this.isIndexView = isIndexView;
    }

    public String getIsPictureDown() {
        return isPictureDown;
    }

    public void setIsPictureDown(String isPictureDown) {
        this.isPictureDown = isPictureDown;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBananaCount() {
        return bananaCount;
    }

    public void setBananaCount(String bananaCount) {
        this.bananaCount = bananaCount;
    }

    public String getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(String collectionCount) {
        this.collectionCount = collectionCount;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(String attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getIsGoddess() {
        return isGoddess;
    }

    public void setIsGoddess(int isGoddess) {
        this.isGoddess = isGoddess;
    }

    public String getNickName1() {
        return nickName1;
    }

    public void setNickName1(String nickName1) {
        this.nickName1 = nickName1;
    }

    public String getHeadUrl1() {
        return headUrl1;
    }

    public void setHeadUrl1(String headUrl1) {
        this.headUrl1 = headUrl1;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
