/*
 * Holds the delivery details for a gift exchange: receiver name, phone number, address, delivery
 * method and delivery fee. All are Strings stored as given, so the fee is text and any number
 * parsing is left to the caller.
 */
package social.ibananas.cn.entity;

/**
 * 兑换礼品的收货信息 (key receive).
 */
public class UserReceive {
    /** 收货人 */
    private String name;
    /**
     * Kept as text, so leading zeros or a plus sign survive.
     */
    private String mobile;
    private String address;
    /** 配送方式 */
    private String express;
    /** 运费 */
    private String expressPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(String expressPrice) {
        this.expressPrice = expressPrice;
    }
}
