/*
 * Holds one user who supported a post, with just an int user id and an avatar address, each behind
 * a plain getter and setter.
 */
package social.ibananas.cn.entity;

/**
 * 给帖子点赞的用户 (supportList/support).
 */
public class SupportUser {
    private int userId;
    private String headUrl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
