/*
 * Carries one follower row from the server list, using plain getters and setters with no logic.
 */
package social.ibananas.cn.entity;

import java.io.Serializable;

/**
 * 粉丝 (fansList/fans). Serializable because FansList writes the list into a Parcel.
 */
public class Fans implements Serializable {
    /**
     * A fixed id keeps the serialized form readable across compatible field changes, instead of
     * depending on a hash computed from the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String, as in Attention, while InvitationUser stores userId as an int.
     */
    private String userId;
    private String nickName;
    private String description;
    private String headUrl;
    /** 是否已关注对方, 0 未关注 1 已关注 */
    private int isAtten;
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

    public int getIsAtten() {
        return isAtten;
    }

    public void setIsAtten(int isAtten) {
        this.isAtten = isAtten;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }
}
