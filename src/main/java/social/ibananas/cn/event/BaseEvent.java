/*
 * Base type whose one int homeType is inherited by subclasses and defaults to 0 until set.
 */
package social.ibananas.cn.event;

/**
 * home页面分类基类
 */
public class BaseEvent {


    private int homeType;

    public int getHomeType() {
        return homeType;
    }

    public void setHomeType(int homeType) {
        this.homeType = homeType;
    }


}
