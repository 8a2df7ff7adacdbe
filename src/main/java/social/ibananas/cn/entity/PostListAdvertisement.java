/*
 * Holds one product advert shown inside a post list: name, current and original price, a small
 * picture and the product's web address. Prices are Strings, so any arithmetic or formatting is
 * left to the caller.
 */
package social.ibananas.cn.entity;

/**
 * 帖子列表中的商品广告 (key product).
 */
public class PostListAdvertisement {
    private String productName;
    /** 现价 */
    private String oemPrice;
    /** 原价 */
    private String marketPrice;
    private String smallPic;
    /**
     * Address the advert opens, stored as given with no check on its form.
     */
    private String productWebUrl;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOemPrice() {
        return oemPrice;
    }

    public void setOemPrice(String oemPrice) {
        this.oemPrice = oemPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getProductWebUrl() {
        return productWebUrl;
    }

    public void setProductWebUrl(String productWebUrl) {
        this.productWebUrl = productWebUrl;
    }
}
