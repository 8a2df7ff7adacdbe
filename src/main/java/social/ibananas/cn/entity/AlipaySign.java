/*
 * Holds the three strings the payment step receives from the signing response. Each one is kept
 * exactly as received, with plain getters and setters and no checks.
 */
package social.ibananas.cn.entity;

/**
 * 支付宝签名信息 (key signInfo): 私钥、合作者身份(appId)和卖家账号
 */
public class AlipaySign {
    /** RSA 私钥 */
    private String sign;
    /** 合作者身份 partner */
    private String appId;
    /** 卖家账号 */
    private String sellerId;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }
}
