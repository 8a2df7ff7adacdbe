/*
 * Holds one system notice: an id, a title, body text, a web address the notice can link to, and
 * the time it was added, each behind a plain getter and setter with no checks.
 */
package social.ibananas.cn.entity;

/**
 * 系统通知 (notifyOfSystemList/notifyOfSystem).
 */
public class NotifyOfSystem {
    private int id;
    private String title;
    private String content;
    private String webUrl;
    /**
     * Kept as the text the reply sends; nothing here parses it as a date.
     */
    private String addTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
