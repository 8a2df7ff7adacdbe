/*
 * Carries one boolean night-theme flag, set by the constructor and read by isNightTheme;
 * setIsNightTheme can change it after creation.
 */
package social.ibananas.cn.event;

/**
 * 我的:白天/黑夜 模式事件总线
 * Home: 白天黑夜
 */

public class PostThemeEvent extends BaseEvent {

    private boolean isNightTheme;

    public PostThemeEvent(boolean isNightTheme) {
        this.isNightTheme = isNightTheme;
    }

    public boolean isNightTheme() {
        return isNightTheme;
    }

    public void setIsNightTheme(boolean isNightTheme) {
        this.isNightTheme = isNightTheme;
    }
}
