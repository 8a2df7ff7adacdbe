/*
 * Carries one int refreshType, set by the constructor and changeable by the setter; no values for
 * it are defined or checked here.
 */
package social.ibananas.cn.event;

public class GoddessPostRefreshEvent extends BaseEvent {
    private int refreshType;

    public int getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    public GoddessPostRefreshEvent(int refreshType) {
        this.refreshType = refreshType;
    }
}
