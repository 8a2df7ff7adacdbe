package social.ibananas.cn.event;

/**
 * 界面显示时添加购物车
 */

public class GoShopCarEvent extends BaseEvent{
}
