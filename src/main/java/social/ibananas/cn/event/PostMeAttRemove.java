/*
 * Carries one Attention object given to the constructor. The reference is stored as is, so changes
 * to that object are seen through getRemoveItme.
 */
package social.ibananas.cn.event;

import social.ibananas.cn.entity.Attention;

/**
 *
 * 冻结和解除冻结状态,ME 界面,移除动画
 */

public class PostMeAttRemove extends BaseEvent {

    private Attention removeItme;

    public PostMeAttRemove(Attention removeItme) {
        this.removeItme = removeItme;
    }

    public Attention getRemoveItme() {
        return removeItme;
    }

    public void setRemoveItme(Attention removeItme) {
        this.removeItme = removeItme;
    }
}
