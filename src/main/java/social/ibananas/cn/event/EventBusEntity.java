/*
 * Pairs a LoginPopCameraType with a list of strings. One constructor takes a ready list, and the
 * other wraps a single string in a new one-element list.
 */
package social.ibananas.cn.event;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.appenum.LoginPopCameraType;

/**
 * 单张图片,多张图片用集合就行;
 */

public class EventBusEntity extends BaseEvent {

    private List<String> datas;

    private LoginPopCameraType loginPopCameraType;

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show through getDatas.
     */
    public EventBusEntity(LoginPopCameraType types, List<String> datas) {
        this.datas = datas;
        this.loginPopCameraType = types;
    }

    public EventBusEntity(LoginPopCameraType types, String bean) {
        // A fresh list gives single and multiple values the same shape. A null bean still becomes
        // one null element.
        datas = new ArrayList<>();
        datas.add(bean);
        this.loginPopCameraType = types;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public LoginPopCameraType getLoginPopCameraType() {
        return loginPopCameraType;
    }

    public void setLoginPopCameraType(LoginPopCameraType loginPopCameraType) {
        this.loginPopCameraType = loginPopCameraType;
    }
}
