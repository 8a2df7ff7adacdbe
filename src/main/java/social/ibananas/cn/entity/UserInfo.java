/*
 * Holds just the int userId of the user returned after activation or login.
 */
package social.ibananas.cn.entity;

/**
 * 激活或登录后返回的用户 (key userInfo).
 */
public class UserInfo {
    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
