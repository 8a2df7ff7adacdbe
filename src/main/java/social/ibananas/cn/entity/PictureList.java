/*
 * Pairs the large and small image addresses of one post picture; NotificationOfComment, SupportIn
 * and Topic each hold a list of these as their pictureList.
 */
package social.ibananas.cn.entity;

/**
 * 帖子图片的大图和小图地址.
 */
public class PictureList {
    private String bigImgUrl;
    private String smallImgUrl;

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
}
