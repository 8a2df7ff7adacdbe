/*
 * Carries a user's banana total and experience as two ints with plain accessors. Nothing checks
 * the values, so zero or negative numbers are stored unchanged.
 */
package social.ibananas.cn.entity;

/**
 * 用户的香蕉数量和经验值 Entity
 */
public class BananaCountInfo {
    /**
     * 香蕉总数
     */
    private int bananaCount;
    /**
     * 用户的经验值
     */
    private int exp;

    public int getBananaCount() {
        return bananaCount;
    }

    public void setBananaCount(int bananaCount) {
        this.bananaCount = bananaCount;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
