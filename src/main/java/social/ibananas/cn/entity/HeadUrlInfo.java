/*
 * Carries the single avatar address returned after an upload, as a plain string with a getter and
 * setter.
 */
package social.ibananas.cn.entity;

/**
 * 上传头像后返回的头像地址 (key headUrlInfo).
 */
public class HeadUrlInfo {
    private String headUrl;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
