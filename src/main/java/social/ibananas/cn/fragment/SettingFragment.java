/*
 * Drives the settings screen: two toggle switches plus tappable rows whose clicks reach
 * widgetClick through the @InjectView click flag. initData restores both switches from saved
 * preferences. The private-chat switch posts its new state to the server and saves it locally only
 * on success, while the push switch is saved locally at once. The rows open the share, about,
 * password and update screens, clear a web view cache folder once per fragment instance, or sign
 * the user out of saved preferences, app-wide login fields and the IM service before closing the
 * activity.
 */
package social.ibananas.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.AboutActivity;
import social.ibananas.cn.activity.ModifyPwdActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.io.FileUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.SlipButton;
import social.ibananas.cn.widget.UmengAlertDialog;
import social.ibananas.cn.widget.VersionUpdateView;

/**
 * Describe    :设置页面
 */

public class SettingFragment extends FrameFragmentV4 {
    @InjectView(id = R.id.setting_sb_allow_look)
    private SlipButton setting_sb_allow_look;
    private View view;
    /**
     * Private-chat switch state restored in initData; postData works from its own parameter of the
     * same name.
     */
    private boolean checkState;
    @InjectView(id = R.id.isAllowPushBtn, click = true)
    private SlipButton isAllowPushBtn;
    @InjectView(id = R.id.shareAPP, click = true)
    private TextView shareAPP;
    @InjectView(id = R.id.aboutMe, click = true)
    private TextView aboutMe;
    @InjectView(id = R.id.modifyPwd, click = true)
    private TextView modifyPwd;
    @InjectView(id = R.id.clearCache, click = true)
    private TextView clearCache;
    @InjectView(id = R.id.updateApp, click = true)
    private TextView updateApp;
    @InjectView(id = R.id.exitApp, click = true)
    private TextView exitApp;
    /**
     * Set after the first cache clear, so later taps in the same fragment instance only show a
     * reminder toast.
     */
    private boolean clearDiskCache;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Both switches show the last locally saved values, not a fresh read from the server.
        checkState = SavePreference.getBoolean(getActivity(), "checkState");
        setting_sb_allow_look.setChooseStatus(checkState);
        isAllowPushBtn.setChooseStatus(SavePreference.getBoolean(getActivity(), "isAllowPush"));
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.shareAPP:
                // Share payload with a fixed title, text, target link and icon, handed to the
                // share dialog with app-share mode enabled.
                ShareContent shareData = new ShareContent();
                shareData.mTitle = "banana!";
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.example";
                UMImage umImage = new UMImage(getActivity(), "http://cm.qzonestyle.gtimg.cn/open/app_icon/04/57/43/60/1104574360_100_m.png");
                shareData.mMedia = umImage;
                UmengAlertDialog.getInstance(getActivity()).setShareData(shareData).setAppShare(true);
                break;
            case R.id.aboutMe:
                ((FrameActivity) getActivity()).startAct(AboutActivity.class);
                break;
            case R.id.modifyPwd:
                ((FrameActivity) getActivity()).startAct(ModifyPwdActivity.class);
                break;
            case R.id.clearCache:
                // Only the first tap in this fragment's life deletes the folder, because
                // clearDiskCache is set to true here and nothing in this class resets it.
                if (!clearDiskCache) {
                    showToast("缓存清理完毕!");
                    FileUtils.deleteFolder(getActivity().getFilesDir().getAbsolutePath()+"webViewCache");
                    clearDiskCache = true;
                }
                else
                    showToast("您刚刚清理过缓存，请稍候再试!");
                break;
            case R.id.updateApp:
                // setIsManualUpdate is called after show() and marks this update check as started
                // by the user.
                VersionUpdateView versionUpdateView = new VersionUpdateView(getActivity());
                versionUpdateView.show();
                versionUpdateView.setIsManualUpdate();
                break;
            case R.id.exitApp:
                // Logout resets the saved login flag to -1 and clears the avatar and
                // profile-complete flag. It then copies the first two into BaseApplication's
                // static fields, so the rest of the app sees the signed-out state at once.
                SavePreference.save(getActivity(), "islogin", -1);
                SavePreference.save(getActivity(), "userhead", "");
                SavePreference.save(getActivity(), "isComplete", false);
                BaseApplication.islogin = -1;
                BaseApplication.userHead = "";
                // The IM logout runs through a callback whose methods are all empty, so its result
                // is ignored and the activity finishes without waiting for it.
                IYWLoginService loginService = BaseApplication.imCore.getLoginService();
                loginService.logout(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    @Override
                    public void onError(int errCode, String description) {

                    }
                });
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Each user change of a switch reaches its listener; the position argument 0 registered
        // here comes back unused.
        setting_sb_allow_look.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState, int position) {
                // The new state is saved only from postData's success callback, so after a failed
                // request the saved preference still holds the previous value.
                postData(CheckState);
            }
        }, 0);
        isAllowPushBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState, int position) {
                // Saved at once with no server call; turning push off takes effect only after the
                // app restarts, as the toast tells the user.
                SavePreference.save(getActivity(), "isAllowPush", CheckState);
                if (!CheckState)
                    showToast("您已关闭推送功能，但需要重启APP后才能生效!");
            }
        }, 0);
    }

    /**
     * Sends the user id and a private-chat flag, where an enabled switch maps to "0" and a
     * disabled one to "1"; "设置失败" is passed as the failure text, and failResponse and endResponse
     * do nothing here.
     */
    private void postData(final boolean checkState) {
        String url = "https://interface.example/api/user/updateisprivatechat.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("IsPrivateChat", checkState ? "0" : "1");
        ((FrameActivity) getActivity()).postData(url, "设置失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                // For example, true shows 您已设置允许被私聊! and false inserts 不 before 允许.
                showToast("您已设置" + (checkState ? "" : "不") + "允许被私聊!");
                SavePreference.save(getActivity(), "checkState", checkState);
            }

            @Override
            public void failResponse(JSONObject response) {
            }

            @Override
            public void endResponse() {
            }
        });
    }

}
