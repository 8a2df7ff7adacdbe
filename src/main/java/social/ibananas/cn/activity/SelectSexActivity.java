/*
 * Lets the user pick a gender with two image buttons and submit it; the click handler records the
 * choice in the sex field and highlights the picked button, and the confirm button posts it to the
 * server. On success the same 0/1 code is kept in BaseApplication.sex and in preferences under
 * "sex", then MainActivity opens and this screen closes.
 */
package social.ibananas.cn.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.sp.SavePreference;

/**
 * 选择性别界面
 */
public class SelectSexActivity extends FrameActivity {
    @InjectView(id = R.id.userSexMan, click = true)
    private ImageView userSexMan;
    @InjectView(id = R.id.userSexWoMan, click = true)
    private ImageView userSexWoMan;
    @InjectView(id = R.id.selectOkButton, click = true)
    private TextView selectOkButton;
    /**
     * Stays null until one of the two image buttons is tapped, which is how the confirm handler
     * knows nothing was picked yet.
     */
    private Sex sex;

    // 性别
    enum Sex {man, woman}

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_select_sex);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.userSexMan://男
                sex = Sex.man;
                // The confirm button gets its active style to show it can now be used, and the
                // other image button is reset so only one appears selected.
                selectOkButton.setBackgroundResource(R.drawable.me_setting_btn_style);
                userSexMan.setBackgroundResource(R.drawable.first_select_sex_selected_bg);
                userSexWoMan.setBackgroundResource(R.drawable.first_select_sex_normal_bg);
                break;
            case R.id.userSexWoMan://女
                sex = Sex.woman;
                selectOkButton.setBackgroundResource(R.drawable.me_setting_btn_style);
                userSexWoMan.setBackgroundResource(R.drawable.first_select_sex_selected_bg);
                userSexMan.setBackgroundResource(R.drawable.first_select_sex_normal_bg);
                break;
            case R.id.selectOkButton:// "完成"
                if (sex == null) {
                    showToast("您还没有选择您的性别!");
                    return;
                }
                postSelectSexData();
                break;
        }
    }

    // 选择性别提交数据
    private void postSelectSexData() {
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the user id into a String, since this map holds
        // only strings.
        map.put("UserId", "" + BaseApplication.userid);
        // Man maps to "0" and woman to "1"; the success handler below stores the same coding as an
        // int.
        map.put("Sex", sex == Sex.man ? "0" : "1");

        String url = "https://api.example/api/user/updateusersex.json";
        postData(url, "status", Status.class, map, new Y_NetWorkSimpleResponse<Status>() {

            @Override
            public void successResponse(Status bean) {
                showToast((sex == Sex.man ? "帅哥" : "美女") + ",欢迎来到品趣情趣社区!");
                BaseApplication.sex = sex == Sex.man ? 0 : 1;
                // The value is kept both in memory and in preferences so later screens read the
                // same code; for example, a woman is stored as 1.
                SavePreference.save(SelectSexActivity.this, "sex", sex == Sex.man ? 0 : 1);
                startAct(MainActivity.class);
                finish();
            }

            @Override
            public void failResponse(JSONObject response) {
                showToast("网络连接错误,请检查您的网络后重试!");
            }

            @Override
            public void endResponse() {
                showToast("网络连接失败,请检查您的网络后重试!");
            }

        });
    }
}
