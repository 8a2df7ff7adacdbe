package social.ibananas.cn.entity;

/**
 * 百川账号 (key baiChuanUsers), used to bind the push channel.
 */
public class BaichuanAcouunt {
    private String account;

    /**
     * Null until set; there is no default account.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
