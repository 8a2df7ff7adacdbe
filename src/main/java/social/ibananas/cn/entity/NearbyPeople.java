/*
 * Holds one entry of the nearby-people reply: the user's id, nickname, description, avatar
 * address, sex and distance. Each field has a plain getter and setter with no checks, so fields
 * the reply leaves out stay 0 or null.
 */
package social.ibananas.cn.entity;

/**
 * 附近的人 (nearbyPeopleList/nearbyPeople).
 */
public class NearbyPeople {
    private int userId;
    private String nickName;
    private String description;
    private String headUrl;
    /**
     * Kept as the raw int the reply sends; no meaning is attached to its values here.
     */
    private int sex;
    /** 距离, 单位米 */
    private int distance;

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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
