/*
 * Holds what the game page reports back after a game: the player's avatar, sex and nickname, the
 * banana total, play time, play count and a share flag. Every field is a String, so numeric values
 * must be parsed by whoever reads them, and a malformed value only shows up there.
 */
package social.ibananas.cn.entity;

/**
 * 游戏页 jsTojavaGameResult 传回的结果, all kept as the strings the page sends.
 */
public class PlayGameResult {
    private String userHead;
    private String sex;
    private String nickName;
    private String totalBanana;
    private String playTime;
    private String playTimes;
    /**
     * Kept exactly as the page sends it; no value is checked or converted here.
     */
    private String ifshare;

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTotalBanana() {
        return totalBanana;
    }

    public void setTotalBanana(String totalBanana) {
        this.totalBanana = totalBanana;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public String getIfshare() {
        return ifshare;
    }

    public void setIfshare(String ifshare) {
        this.ifshare = ifshare;
    }
}
