/*
 * Single callback whose string argument tells implementers how to refresh.
 */
package social.ibananas.cn.appinterface;

/**
 * 更新上面头像的接口
 */

public interface UpdatePopHead {
    void updateHead(String type);
}
