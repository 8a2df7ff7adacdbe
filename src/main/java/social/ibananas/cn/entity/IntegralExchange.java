/*
 * Describes one product that can be bought with bananas. It carries the product's name, picture,
 * link and price, the banana cost, the user's own banana count, and two status flags: sold out and
 * already exchanged today.
 */
package social.ibananas.cn.entity;

/**
 * 积分兑换商品 (exchangeList/exchange).
 */
public class IntegralExchange {
    private int id;
    private String productName;
    private String productImg;
    private String productUrl;
    /** 商品价格 */
    private String price;
    /** 兑换所需香蕉数 */
    private int bananaCount;
    /** 我的香蕉数 */
    private int myBananaCount;
    /** 1 已抢光 */
    private int isOver;
    /** 1 今天已兑换 */
    private int isExchange;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getBananaCount() {
        return bananaCount;
    }

    public void setBananaCount(int bananaCount) {
        this.bananaCount = bananaCount;
    }

    public int getMyBananaCount() {
        return myBananaCount;
    }

    public void setMyBananaCount(int myBananaCount) {
        this.myBananaCount = myBananaCount;
    }

    public int getIsOver() {
        return isOver;
    }

    public void setIsOver(int isOver) {
        this.isOver = isOver;
    }

    public int getIsExchange() {
        return isExchange;
    }

    public void setIsExchange(int isExchange) {
        this.isExchange = isExchange;
    }
}
