/*
 * Settings screen that picks its theme from the saved "theme" flag and lets the user toggle night
 * mode, clear caches, check for updates, change the password and log out. It registers with the
 * default EventBus while its layout is set up and unregisters in onDestroy, and in between it
 * receives download events to update the download notification. Theme changes and logout are
 * broadcast as PostThemeEvent and ExitEvent so other subscribers can react, and the static
 * isActive flag reports whether an instance is alive.
 */
package social.ibananas.cn.activity;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.DownLoadEvent;
import social.ibananas.cn.event.ExitEvent;
import social.ibananas.cn.event.PostThemeEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.NotificationDownloadUtils;
import social.ibananas.cn.utils.io.FileUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.SlipButton;
import social.ibananas.cn.widget.TitleBarView;
import social.ibananas.cn.widget.VersionUpdateView;

/**
 * 设置
 */
public class SettingActivity extends FrameActivity {
    @InjectView(click = true, id = R.id.setting_sb_allow_Night)
    private SlipButton setting_sb_allow_Night;
    /**
     * Read once in setRootView and then used by initData to set the switch's starting state.
     */
    boolean isNightTheme;
    @InjectView(click = true, id = R.id.modifyPwd)
    private TextView modifyPwd;
    @InjectView(click = true, id = R.id.updateApp)
    private TextView updateApp;
    @InjectView(click = true, id = R.id.clearCache)
    private TextView clearCache;
    @InjectView(id = R.id.titleBar)
    private TitleBarView titleBar;
    @InjectView(click = true, id = R.id.exitLogin)
    private TextView exitLogin;
    /**
     * Per-instance guard: once the caches are cleared, further taps only show a wait message until
     * the screen is recreated.
     */
    private boolean isCacheCleared;
    public static boolean isActive = false;

    @Override
    public void setRootView() {
        isNightTheme = SavePreference.getBoolean(this, "theme");
        isActive = true;
        // The theme is chosen before setContentView because Android applies a theme only to views
        // inflated after setTheme.
        if (isNightTheme) {
            setTheme(R.style.NightTheme);
        } else {
            setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_setting_layout);
        EventBus.getDefault().register(this);
    }

    /**
     * 下载文件消息
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(BaseEvent event) {
        // Any BaseEvent subtype posted on the bus reaches this method on the main thread, so every
        // event type other than DownLoadEvent is ignored here.
        if (event instanceof DownLoadEvent) {
            DownLoadEvent downLoadEvent = (DownLoadEvent) event;
            if (downLoadEvent.isDownloadError()) {
                NotificationDownloadUtils.error();
            } else {
                NotificationDownloadUtils.complete(SettingActivity.this);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        setting_sb_allow_Night.setChooseStatus(isNightTheme);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.modifyPwd://"修改密码"
                startAct(ModifyPwdActivity.class);
                break;
            case R.id.clearCache://"清除缓存"
                if (!isCacheCleared) {
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    // Two app folders, one on external storage and one in internal files, are
                    // deleted along with the image loader's disk and memory caches.
                    FileUtils.deleteFolder(Environment.getExternalStorageDirectory().getPath() + "/bananas/VoiceTemp");
                    FileUtils.deleteFolder(getFilesDir().getAbsolutePath() + "/webViewCache");
                    isCacheCleared = true;
                    showToast("缓存清理完毕!");
                } else {
                    showToast("您刚刚清理过缓存，请稍候再试!");
                }
                break;
            case R.id.updateApp://"检查更新"
                VersionUpdateView versionUpdateView = new VersionUpdateView(SettingActivity.this);
                versionUpdateView.setIsManualUpdate();
                versionUpdateView.show();
                break;
            case R.id.exitLogin://"退出登录"
                // Logging out sets the stored login state to -1, empties the avatar and clears the
                // completion flag, and mirrors the first two in BaseApplication before other
                // subscribers hear ExitEvent.
                SavePreference.save(this, "islogin", -1);
                SavePreference.save(this, "userhead", "");
                SavePreference.save(this, "isComplete", false);
                BaseApplication.islogin = -1;
                BaseApplication.userHead = "";
                // 退出登录消息
                EventBus.getDefault().post(new ExitEvent());
                finish();
                break;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setting_sb_allow_Night.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState, int position) {
                SaveTheme();
            }

        }, 0);
    }

    /**
     * 保存夜间模式
     */
    private void SaveTheme() {
        // Both branches store the switch state under "theme" and differ only in the title bar
        // color; the rest of this screen keeps its current theme until it is recreated.
        boolean chooseStatus = setting_sb_allow_Night.getChooseStatus();
        if (chooseStatus) {
            SavePreference.save(this, "theme", chooseStatus);
            titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg_night));
        } else {
            SavePreference.save(this, "theme", chooseStatus);
            titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg_day));
        }
        EventBus.getDefault().post(new PostThemeEvent(chooseStatus));
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and unregistering here pairs with the registration in setRootView, so
        // the bus stops delivering to a destroyed screen.
        super.onDestroy();
        isActive = false;
        EventBus.getDefault().unregister(this);
    }

}
