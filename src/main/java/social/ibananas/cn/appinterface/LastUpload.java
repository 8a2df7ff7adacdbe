/*
 * Single callback without arguments, so implementers receive no event data.
 */
package social.ibananas.cn.appinterface;

/**
 * 最后一条数据被删除，或者最后一条加载成功的监听
 */

public interface LastUpload {
    void lastUpload();
}
