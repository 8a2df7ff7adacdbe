/*
 * Holds the pair of image addresses returned for one uploaded post picture, a large one and a
 * smaller one, as plain strings.
 */
package social.ibananas.cn.entity;

/**
 * 上传帖子图片后返回的大图和小图地址 (key picture).
 */
public class GroupPicture {
    private String bigPic;
    private String smallPic;

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }
}
