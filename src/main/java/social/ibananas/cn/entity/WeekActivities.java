/*
 * Holds one weekly activity entry: a title, the creation time as text, an avatar address and an
 * image address, each with a plain getter and setter and no checks, so unset fields stay null.
 */
package social.ibananas.cn.entity;

/**
 * 每周活动条目.
 */
public class WeekActivities {
    private String title;
    private String createtime;
    private String headUrl;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
