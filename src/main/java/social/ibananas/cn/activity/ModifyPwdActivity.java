/*
 * Changes the signed-in user's password. A tap on the confirm view checks the three fields, closes
 * the keyboard and posts the MD5 hashes of the old and new passwords. On success it shows a toast
 * and closes. The fail and end callbacks here do nothing, so the screen stays open with the fields
 * as typed.
 */
package social.ibananas.cn.activity;

import android.view.View;
import android.widget.EditText;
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
import social.ibananas.cn.utils.BananaMD5;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends FrameActivity {

    @InjectView(click = true, id = R.id.modifyPwdOk)
    private TextView modifyPwdOk;
    @InjectView(id = R.id.olderPwdEdit)
    private EditText olderPwdEdit;
    @InjectView(id = R.id.newPwdEdit)
    private EditText newPwdEdit;
    @InjectView(id = R.id.againPwdEdit)
    private EditText againPwdEdit;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_modifypwd);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.modifyPwdOk:
                // All three fields must hold at least one character. Breaking out of the switch
                // skips the request entirely.
                if (olderPwdEdit.getText().length() < 1 || newPwdEdit.getText().length() < 1 || againPwdEdit.getText().length() < 1) {
                    showToast("请正确输入!");
                    break;
                }
                // This is an exact string comparison, so "abc" and "abc " count as different and
                // nothing is sent.
                if (!newPwdEdit.getText().toString().equals(againPwdEdit.getText().toString())) {
                    showToast("新密码和确认密码不一致!");
                    break;
                }
                KeyBoardUtils.closeKeyBoard(this);
                postModifyData();
                break;
        }
    }

    private void postModifyData() {
        String md5OldPwd = new BananaMD5().makeMD5(olderPwdEdit.getText().toString());
        // The confirm field is hashed for the new password. After the equality check above, it
        // holds the same text as newPwdEdit.
        String md5AgainPwd = new BananaMD5().makeMD5(againPwdEdit.getText().toString());
        String url = "https://api.example/api/user/updatepassword.json";
        Map<String, String> map = new HashMap<String, String>();
        // Prefixing "" turns userid into a String, because this map's values are typed String.
        map.put("UserId", "" + BaseApplication.userid);
        map.put("PassWord", md5AgainPwd);
        map.put("OldPassWord", md5OldPwd);
        postData(url, "修改密码失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                showToast("密码修改成功!");
                finish();
            }

            // Nothing is done here on failure. No toast or field reset happens in this class.
            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });
    }

}
