/*
 * Plain data holder for one user row in the pickers, filled from several server lists, with
 * getters and setters only. Besides the server fields, it carries the two local selection fields
 * described below.
 */
package social.ibananas.cn.entity;

/**
 * 用户列表条目, 用于 @人 选择和添加关注 (userRecommendList/userRecommend, attentionList/attention,
 * nearbyPeopleList/nearbyPeople, tjList/tj, userList/user). isSelect and homeType are local state:
 * whether the row is chosen, and which tab (0 推荐, 1 关注, 2 附近) it was chosen from.
 */
public class InvitationUser {
    /**
     * An int here, unlike the String userId in Attention and Fans, so matching rows from those
     * lists needs a conversion.
     */
    private int userId;
    private String nickName;
    private String description;
    private String headUrl;
    /** 0 男 1 女 */
    private int sex;
    /** -1 表示无等级 */
    private int level;
    private String levelName;
    /** 是否已关注, 0 未关注 */
    private int isAttention;
    /**
     * Starts false for every new instance, and only setIsSelect changes it.
     */
    private boolean isSelect;
    /**
     * Starts at 0, which is also the value for the 推荐 tab, so a row whose tab was never set reads
     * as coming from that tab.
     */
    private int homeType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The getter is named isSelect and this setter setIsSelect, so both stay tied to the field
     * name.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getHomeType() {
        return homeType;
    }

    public void setHomeType(int homeType) {
        this.homeType = homeType;
    }
}
