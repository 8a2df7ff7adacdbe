/*
 * Carries one followed user from the server list, using plain getters and setters with no logic.
 * Fields the response leaves out stay null or 0.
 */
package social.ibananas.cn.entity;

/**
 * 我关注的人 (attentionList/attention). userId is a String, like Fans.
 */
public class Attention {
    /**
     * Kept as a String, so comparing it with the int userId in InvitationUser needs a conversion.
     */
    private String userId;
    private String nickName;
    private String description;
    private String headUrl;
    /** 亲密度 */
    private int intimacy;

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

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }
}
