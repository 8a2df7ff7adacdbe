/*
 * Hosts the login dialog and relays results back into it. A photo chosen from the album arrives as
 * an EventBus event; it is shrunk, cropped square into a cache file, and the crop result is passed
 * to the dialog's head-image callback. Every activity result is also forwarded to the share API
 * for third-party login. Cancelling the dialog closes this screen.
 */
package social.ibananas.cn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.soundcloud.android.crop.Crop;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.appenum.LoginPopCameraType;
import social.ibananas.cn.event.EventBusEntity;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.io.ImageUtils;
import social.ibananas.cn.widget.PopUserDataView;

/**
 * 登录页面：显示登录弹框 PopUserDataView，登录完成后弹框关闭本页面；
 * 按返回关掉弹框时也关闭本页面。
 */
public class LoginActivity extends FrameActivity {

    private PopUserDataView popUserDataView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login);
        // Registered this early so album events posted while the dialog is open are received; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        super.initData();
        //第三方登录需要
        BaseApplication.mShareAPI = UMShareAPI.get(this);

        popUserDataView = new PopUserDataView(this, LoginPopCameraType.login.name());
        popUserDataView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        popUserDataView.show();
    }

    //相册选好的头像，裁剪后显示在登录弹框里
    public void onEventMainThread(EventBusEntity events) {
        // Only events tagged for the login dialog are handled; album picks meant for other screens
        // are ignored.
        if (events.getLoginPopCameraType() == LoginPopCameraType.login) {
            List<String> pics = events.getDatas();
            // An empty selection is ignored, and only the first picture is used.
            if (pics.size() == 0) return;
            Map<String, Object> image = ImageUtils.getSmallImage(this, pics.get(0), 500);
            // A null result from getSmallImage means no crop is started.
            if (image != null) {
                String headUrl = (String) image.get("file");
                // 裁剪后保存到 /bananas/cache/headimg.jpg
                new File(Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/").mkdirs();
                // The square crop reports back through onActivityResult with Crop.REQUEST_CROP.
                Crop.of(Uri.parse("file://" + headUrl), Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg")).asSquare().start(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share API first, whatever its request code, so third-party
        // login callbacks are delivered.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
        // The head image is updated only for a successful crop, and only while the dialog's static
        // callback is set.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && PopUserDataView.updatePopHead != null) {
            PopUserDataView.updatePopHead.updateHead(Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg");
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so it does not outlive its
        // window.
        if (popUserDataView.isShowing()) {
            popUserDataView.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
