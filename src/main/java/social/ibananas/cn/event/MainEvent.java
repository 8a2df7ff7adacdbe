/*
 * Carries a home type and a topId. The constructor stores the type in the inherited homeType
 * rather than in a field of its own.
 */
package social.ibananas.cn.event;

/**
 * 点击对应上面 二级Type,跳转显示 HomeType 和 选中对应topId
 */
public class MainEvent extends BaseEvent {

    private String topId;

    public MainEvent(int types, String topId) {
        setHomeType(types);
        setTopId(topId);
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }
}
