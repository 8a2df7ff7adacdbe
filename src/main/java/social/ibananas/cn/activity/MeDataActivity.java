/*
 * Shows a user's profile for editing or, when the intent carries an OthersUserId extra, read-only
 * for another user. initData fetches the profile through getData and fills the name, brief, city,
 * birthday and label widgets; in own mode AMap location fixes are also shown and sent to the
 * server. A new avatar takes three hops: AlbumActivity hands paths back over EventBus to
 * onEventMainThread, the first image is shrunk and cropped square, and onActivityResult uploads
 * the crop with postHeadImg. Text, label and birthday edits are not sent by a request here; finish
 * posts a MePostEvent holding the current values. EventBus registration spans setRootView to
 * onDestroy.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.TimePickerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.MeLabelAdapter;
import social.ibananas.cn.appenum.LoginPopCameraType;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.HeadUrlInfo;
import social.ibananas.cn.entity.MeLabel;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.UserSpaceInfo;
import social.ibananas.cn.event.EventBusEntity;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.io.FileUtils;
import social.ibananas.cn.utils.io.ImageUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.BananaDateUtils;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.LeftTextButton;
import social.ibananas.cn.widget.MyExpandGridView;
import social.ibananas.cn.widget.albums.AlbumActivity;

/*
 * 编辑我的个人资料页面
*/
public class MeDataActivity extends FrameActivity implements AMapLocationListener {

    /**
     * Grid of selectable profile labels, fed by meLabelAdapter from the R.array.MeLabel strings.
     */
    @InjectView(id = R.id.myLabel)
    private MyExpandGridView myLabel;

    @InjectView(id = R.id.userName)
    private EditText userName;

    @InjectView(id = R.id.userBrief)
    private EditText userBrief;

    @InjectView(click = true, id = R.id.cityGps)
    private LeftTextButton cityGps;

    @InjectView(click = true, id = R.id.userImageView)
    private RoundedImageView userImageView;

    @InjectView(click = true, id = R.id.text_UserBirthday)
    private TextView textUserBirthday;
    /**
     * Birthday picker, built at the end of initData; the getData success callback calls setTime on
     * it, so it must exist by the time that callback runs.
     */
    private TimePickerView timePickerView;

    /**
     * Created once in initData; the null check in getData's callback keeps this same instance and
     * only replaces its selected labels.
     */
    private MeLabelAdapter meLabelAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_me);
        // Registration is needed before AlbumActivity can deliver picked images to
        // onEventMainThread; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        KeyBoardUtils.closeKeyBoard(this);
        // An empty or absent OthersUserId means the signed-in user's own profile; the auto-save
        // hint is shown only the first time, guarded by the isSaveMeData preference.
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            if (!SavePreference.getBoolean(this, "isSaveMeData")) {
                showToast("在此页编辑资料后返回上一页即可自动保存资料哦!");
                SavePreference.save(this, "isSaveMeData", true);
            }
        }

        List<MeLabel> meLabelList = new ArrayList<>();
        String[] meLabels = getResources().getStringArray(R.array.MeLabel);
        for (String labelName : meLabels) {
            MeLabel meLabel = new MeLabel();
            meLabel.setMeLabel(labelName);
            meLabelList.add(meLabel);
        }
        // The intent's userTips string preselects labels until getData's response replaces it with
        // the server's tips.
        if (meLabelAdapter == null) meLabelAdapter = new MeLabelAdapter(this, meLabelList);
        meLabelAdapter.setMeLabelsChange(getIntent().getStringExtra("userTips"));
        myLabel.setAdapter(meLabelAdapter);
        // Location tracking starts only for the own profile; viewing another user instead disables
        // every editable widget, including the label grid through setLabelEnabled.
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            initAmap();
        } else {
            userName.setEnabled(false);
            userBrief.setEnabled(false);
            meLabelAdapter.setLabelEnabled();
            userImageView.setEnabled(false);
            textUserBirthday.setEnabled(false);
        }
        // getData is issued before timePickerView is assigned below, which its success callback
        // relies on having happened.
        getData();
        // Picker range is the last 100 years: if the current year is Y, the wheel spans Y-100 to
        // Y, with no wrap-around because cyclic is off.
        int year = Integer.valueOf(BananaDateUtils.getThisTime("yyyy"));
        timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY, year - 100, year);
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        userBrief.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty brief only warns, and only while the field is editable, so clearing it
                // on another user's read-only page stays silent.
                String inputStr = userBrief.getText().toString();
                if (inputStr.length() == 0 && userBrief.isEnabled()) {
                    showToast("个人介绍空！");
                }
                // A non-empty result from getInputStrLength with limit 100 means the text was over
                // the limit; it replaces the field and the cursor moves to the end.
                inputStr = StringUtils.getInputStrLength(inputStr, 100);
                if (!"".equals(inputStr)) {
                    // setText re-enters this watcher, so the replaced text is checked once more.
                    userBrief.setText(inputStr);
                    userBrief.setSelection(userBrief.getText().length());
                    showToast("个人介绍长度超限！");
                }
            }
        });

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String inputStr = userName.getText().toString();
                if (inputStr.length() == 0 && userName.isEnabled()) {
                    showToast("用户名不能为空！");
                }
                // Same overflow handling as the brief, with a limit of 24 for the nickname.
                inputStr = StringUtils.getInputStrLength(inputStr, 24);
                if (!"".equals(inputStr)) {
                    userName.setText(inputStr);
                    userName.setSelection(userName.getText().length());
                    showToast("用户名长度超限！");
                }
            }
        });

        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only dates for which compareDate against the current time returns true are
                // shown, as yyyy-MM-dd; other picks keep the old text and show a toast.
                boolean isLegitimate = BananaDateUtils.compareDate(date, BananaDateUtils.getThisTime());
                if (isLegitimate) {
                    textUserBirthday.setText(BananaDateUtils.format(date, "yyyy-MM-dd"));
                } else {
                    showToast("选择的生日不合法，请重新选择!");
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.cityGps: {
                // Tapping the city restarts location in own mode; initAmap first destroys any
                // existing client, so repeated taps do not stack clients.
                if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
                    initAmap();
                }
                break;
            }
            case R.id.userImageView: {
                // 选取个人头像图片
                Bundle mBundle = new Bundle();
                // Limits the album to one image and tags the request as medata, which
                // onEventMainThread matches through LoginPopCameraType.medata.
                mBundle.putInt("MAX_Length", 1);
                mBundle.putString("picType", "medata");
                startAct(AlbumActivity.class, mBundle);
                break;
            }
            case R.id.text_UserBirthday: {
                timePickerView.show();
                break;
            }
        }
    }

    //上传头像
    public void postHeadImg(final String imgFile) {
        // Uploads the cropped file as a multipart part named after the file, with the user id as a
        // form field; the success callback updates the avatar view, the userhead preference and
        // BaseApplication.userHead together.
        showProgressDialog();
        File file = new File(imgFile);
        String filePartName = file.getName();
        String url = "https://api.sample-host.example/api/user/uploadheadimg.json";
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.userid + "");
        postFileData(url, filePartName, file, "headUrlInfo", HeadUrlInfo.class, map, new Y_NetWorkSimpleResponse<HeadUrlInfo>() {
            @Override
            public void successResponse(HeadUrlInfo bean) {
                // An empty URL from the server falls back to the bundled default head image,
                // though the empty value is still saved below.
                if (!TextUtils.isEmpty(bean.getHeadUrl())) {
                    PicLoadingUtils.initImageLoader(bean.getHeadUrl(), userImageView);
                } else {
                    userImageView.setImageResource(R.mipmap.default_head);
                }
                SavePreference.save(MeDataActivity.this, "userhead", bean.getHeadUrl());
                BaseApplication.userHead = bean.getHeadUrl();
                showToast("上传头像成功!");
                // The one-off reward toast needs a non-empty name, label string and brief, and the
                // isComplete flag makes it appear at most once per saved preferences.
                if (userName.getText().length() > 0 && meLabelAdapter.getMeLabelsChange().length() > 0 && userBrief.getText().length() > 0) {
                    if (!SavePreference.getBoolean(MeDataActivity.this, "isComplete")) {
                        showToast("更新资料成功,香蕉数+10");
                        SavePreference.save(MeDataActivity.this, "isComplete", true);
                    }
                }
                // Lets other screens pick up the new avatar and current nickname without
                // refetching.
                EventBus.getDefault().post(new MePostEvent(userName.getText().toString(), bean.getHeadUrl()));
                //删除temp文件夹
                FileUtils.deleteFolder(Environment.getExternalStorageDirectory().getPath() + "/bananas/temp");
                dismissProgressDialog();
            }

            @Override
            public void failResponse(JSONObject response) {
                // Each of the three callbacks dismisses the progress dialog opened at the start of
                // postHeadImg.
                dismissProgressDialog();
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the crop result is handled; a cancelled crop (result not OK) uploads nothing.
        switch (requestCode) {
            case Crop.REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    //截取后的headimg.jpg路径
                    String imgFile = Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg";
                    postHeadImg(imgFile);
                }
                break;
            }
        }
    }

    //通过EventBus反馈回来的路径集合在此进行处理
    public void onEventMainThread(EventBusEntity events) {
        // EventBusEntity is also posted for other camera types; only medata picks belong to this
        // screen.
        if (events.getLoginPopCameraType() == LoginPopCameraType.medata) {
            List<String> pics = events.getDatas();
            // An empty pick list ends here; with MAX_Length 1 only the first path is used.
            if (pics.size() == 0) return;
            // getSmallImage is called with 500 and returns a map whose "file" entry is the path to
            // crop; a null entry skips cropping altogether.
            String headUrl = (String) ImageUtils.getSmallImage(this, pics.get(0), 500).get("file");
            if (headUrl != null) {
                // 调用裁剪库，并保存到/storage/emulated/0/bananas/cache/headimg.jpg
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/");
                // mkdir creates only the cache directory itself, not a missing bananas parent.
                if (!file.exists()) {
                    file.mkdir();
                }
                Crop.of(Uri.parse("file://" + headUrl), Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/bananas/cache/headimg.jpg")).asSquare().start(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // In own mode the current labels, brief, name and birthday text go out with the code 3
        // after the activity starts finishing.
        super.finish();
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            EventBus.getDefault().post(new MePostEvent(3, meLabelAdapter.getMeLabelsChange(), userBrief.getText().toString(), userName.getText().toString(), textUserBirthday.getText().toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 高德定位
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix or a non-zero error code is ignored, so the client keeps polling every 60
        // seconds until a good fix arrives.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Stops after the first successful fix, so one update is sent per initAmap call
                // even though the option requests continuous location.
                mLocationClient.stopLocation();
                cityGps.setTextView(amapLocation.getCity() + "  " + amapLocation.getDistrict());
                postUpdateCity(amapLocation);
            }
        }
    }

    private void postUpdateCity(AMapLocation amapLocation) {
        String url = "https://api.sample-host.example/api/user/updateusercity.json";
        Map<String, String> map = new HashMap<>();
        map.put("UserId", BaseApplication.userid + "");
        map.put("City", amapLocation.getCity());
        map.put("Province", amapLocation.getProvince());
        map.put("Area", amapLocation.getDistrict());
        // Coordinate is sent as "latitude,longitude", e.g. 39.9 and 116.4 give "39.9,116.4".
        map.put("Coordinate", amapLocation.getLatitude() + "," + amapLocation.getLongitude());
        // All three callbacks are empty, so a failed city update changes nothing on screen beyond
        // what the framework does with the given failure text.
        postData(url, "更新用户位置信息失败", map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {

            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        });

    }

    private void initAmap() {
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(MeDataActivity.this);
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode with address lookup is what supplies the city, district and province
        // read in onLocationChanged; mock locations are refused.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(60000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is destroyed but not cleared, so a later initAmap call destroys it again
        // before replacing it.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    public void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // userid is always sent; the other user's page adds OthersUserId and switches to the
        // other-user endpoint.
        map.put("userid", BaseApplication.userid);
        String url = null;
        if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
            url = "https://api.sample-host.example/api/user/getuserspaceinfo.json";
        } else {
            map.put("OthersUserId", getIntent().getStringExtra("OthersUserId"));
            url = "https://api.sample-host.example/api/user/GetOthersUserSpaceInfo.json";
        }
        url = PathParameterUtils.parameter(this, url, map, true);
        getData(url, "userSpaceInfo", new Y_NetWorkSimpleResponse<UserSpaceInfo>() {
            @Override
            public void successResponse(UserSpaceInfo bean) {
                // Only the own profile refreshes the cached head, nickname and banana count
                // preferences.
                if (TextUtils.isEmpty(getIntent().getStringExtra("OthersUserId"))) {
                    SavePreference.save(MeDataActivity.this, "userhead", bean.getHeadUrl());
                    SavePreference.save(MeDataActivity.this, "userName", bean.getNickName());
                    SavePreference.save(MeDataActivity.this, "bananaCount", Integer.parseInt(bean.getBananaCount()));
                }
                PicLoadingUtils.initImageLoader(bean.getHeadUrl(), userImageView);
                userName.setText(bean.getNickName());
                userBrief.setText(bean.getDescription());
                cityGps.setTextView(bean.getCity() + "  " + bean.getArea());
                // A missing or empty birthday shows a placeholder prompt and leaves the picker at
                // its default time.
                if (bean.getBirthday() != null && bean.getBirthday().length() != 0) {
                    textUserBirthday.setText(bean.getBirthday());
                    Date dateBir = BananaDateUtils.parseDate(bean.getBirthday(), "yyyy-MM-dd");
                    timePickerView.setTime(dateBir);
                } else {
                    textUserBirthday.setText("宝宝的生日是？");
                }

                List<MeLabel> meLabelList = new ArrayList<>();
                String[] meLabels = getResources().getStringArray(R.array.MeLabel);
                for (String labelName : meLabels) {
                    MeLabel meLabel = new MeLabel();
                    meLabel.setMeLabel(labelName);
                    meLabelList.add(meLabel);
                }
                // The adapter from initData is normally reused; only the selection changes to the
                // server's tips.
                if (meLabelAdapter == null) meLabelAdapter = new MeLabelAdapter(MeDataActivity.this, meLabelList);
                meLabelAdapter.setMeLabelsChange(bean.getTips());
                myLabel.setAdapter(meLabelAdapter);
            }

            @Override
            public void failResponse(JSONObject response) {

            }

            @Override
            public void endResponse() {

            }
        }, UserSpaceInfo.class);
    }
}
