/*
 * Composes and publishes a post with text, optional pictures, an optional recorded voice clip,
 * @-mentioned users and an optional city and district location. Choices made on other screens
 * (group, pictures, mentioned users) come back as EventBus events in onEventMainThread, which
 * update the fields read at publish time. Publishing runs as a chain: pictures are compressed in
 * an AsyncTask and uploaded one at a time through the LastUpload callback, then the voice file is
 * uploaded if one was recorded, and postGroupData finally sends the text fields with the collected
 * server paths. A nonzero topicId intent extra switches the screen to the extend post, which has
 * no group and a different endpoint and response type. The content text is kept as a preference
 * draft between visits and cleared after a successful post.
 */
package social.ibananas.cn.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.appenum.LoginPopCameraType;
import social.ibananas.cn.appinterface.LastUpload;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.GroupPicture;
import social.ibananas.cn.entity.ReturnInfo;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.UpLoadVoiceResponsePath;
import social.ibananas.cn.event.AtPeopleEvent;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.EventBusEntity;
import social.ibananas.cn.event.GoddessPostRefreshEvent;
import social.ibananas.cn.event.PostCreateEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.io.FileUtils;
import social.ibananas.cn.utils.io.ImageUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.RecordVoiceView;
import social.ibananas.cn.widget.albums.AlbumActivity;

/**
 * 发布帖子
 */
public class PostCreateActivity extends FrameActivity implements AMapLocationListener {

    /**
     * Each field is filled from the layout by its id through InjectView; widgetClick switches on
     * the ids of the views marked click = true.
     */
    @InjectView(id = R.id.imv_grouptopic_back, click = true)
    private ImageView imv_grouptopic_back;
    @InjectView(id = R.id.tv_grouptopic_publish, click = true)
    private TextView tv_grouptopic_publish;
    @InjectView(id = R.id.edt_grouptopic_title)
    private EditText edt_grouptopic_title;
    @InjectView(id = R.id.edt_grouptopic_content)
    private EditText edt_grouptopic_content;
    /**
     * When checked, postGroupData sends IsAnonymous as "1", otherwise "0".
     */
    @InjectView(id = R.id.imv_grouptopic_check)
    private CheckBox imv_grouptopic_check;
    /**
     * Opens the group picker; hidden when a topicId extra is present, and its text is replaced by
     * the group name that arrives in a PostCreateEvent.
     */
    @InjectView(id = R.id.tv_check_group, click = true)
    private TextView tv_check_group;
    @InjectView(id = R.id.selectPicCount)
    private TextView selectPicCount;
    @InjectView(id = R.id.selectPeopleCount)
    private TextView selectPeopleCount;
    /**
     * The tag of this view holds the location switch: null or false means the location is shown
     * and sent as Address, true means it is hidden and Address is left out of the request.
     */
    @InjectView(click = true, id = R.id.locationShow)
    private ImageView locationShow;
    @InjectView(click = true, id = R.id.locationText)
    private TextView locationText;
    /**
     * Recorder widget that writes to ALBUM_PATH + fileName and reports through the listeners set
     * in initWidget.
     */
    @InjectView(id = R.id.rv_MicVoice)
    private RecordVoiceView rvMicVoice;
    @InjectView(click = true, id = R.id.text_VoiceTime)
    private TextView textVoiceTime;
    /**
     * Serves both as a label and as the cancel button: a click resets the recording only while its
     * text is "取消重录".
     */
    @InjectView(click = true, id = R.id.text_title)
    private TextView text_title;
    @InjectView(click = true, id = R.id.iv_Play)
    private ImageView ivPlay;
    /**
     * Shown while the finger has moved into the cancel area during recording, hidden again on
     * lift-up or cancel.
     */
    @InjectView(id = R.id.text_ts)
    private TextView text_ts;

    @InjectView(click = true, id = R.id.re_ChooseImgage)
    private RelativeLayout re_ChooseImgage;
    @InjectView(click = true, id = R.id.re_ChooseAt)
    private RelativeLayout re_ChooseAt;

    /**
     * Folder for the temporary voice file, built once from the external storage root when the
     * class loads.
     */
    private static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + "/bananas/VoiceTemp/";

    /**
     * Local paths of the chosen pictures; starts from AppUtils.getListPicPath and is replaced
     * whole by an EventBusEntity of type postcreate.
     */
    private List<String> pics;
    /**
     * Server paths collected during the picture upload, each one prefixed with a comma; postData
     * clears both strings before each publish.
     */
    private String bigimg = "";
    private String smallimg = "";

    /**
     * Chosen group id; 0 means no group, and publish is blocked then unless a topicId extra is
     * present.
     */
    private int groupId;
    /**
     * Position of the next picture to upload in the lists built by UploadPicAsyncTask.
     */
    private int uploadIndex = 0;

    private String fileName = "myVoiceTemp.amr";

    /**
     * Length in whole seconds, sent as VoiceLength together with the voice path.
     */
    private long voiceLength; //语音长度
    private List<Integer> atUserId; //@的用户
    private String groupName;
    private LastUpload lastUpload; //上传图片接口
    /**
     * True from a finished recording until the temp file is deleted; picks the voice upload branch
     * when publishing.
     */
    private boolean isExistVoiceFile = false; //是否录制语音

    /**
     * Player state for the play button: isPlay means a source was prepared and started, isPaused
     * means it was then paused; mPlayReset clears both.
     */
    private boolean isPaused = false;
    private boolean isPlay = false;
    private MediaPlayer mPlayer;
    /**
     * Stays empty until the voice upload succeeds; postGroupData adds Voice fields only when it is
     * non-empty.
     */
    private String serverVoicePath = ""; //语音包地址
    /**
     * City and district text from the first successful fix; null until then.
     */
    private String locationXY; //位置信息

    /**
     * Created anew on each initAmap call and destroyed in onPause.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_grouptopic_create);
        // Registered here and unregistered in onDestroy, so events from the picker screens reach
        // onEventMainThread while the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // A nonzero topicId means the extend post, which needs no group, so the group picker is
        // hidden.
        if (getIntent().getIntExtra("topicId", 0) != 0) {
            tv_check_group.setVisibility(View.INVISIBLE);
        }
        // Restores the draft that onPause or onBackPressed saved under the "postcreate" key.
        edt_grouptopic_content.setText(SavePreference.getStr(this, "postcreate"));
        pics = AppUtils.getListPicPath(this);
        // Fixes where the recorder writes, the same path that playback, upload and delete read.
        rvMicVoice.setSavePath(ALBUM_PATH, fileName);
        //本地播放器
        mPlayer = new MediaPlayer();
        // Shows the count of pictures already selected, for example "0" for an empty list.
        selectPicCount.setText(pics.size() + "");
        //开始定位
        initAmap();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        rvMicVoice.setOnFinishedRecordListener(new RecordVoiceView.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long recordTime) {
                textVoiceTime.setVisibility(View.VISIBLE);
                // Converts milliseconds to whole seconds by integer division, so 4500 ms becomes 4
                // and shows as 4''.
                voiceLength = recordTime / 1000;
                textVoiceTime.setText(voiceLength + "''");
                // Turns the title into the cancel button that widgetClick checks for.
                text_title.setText("取消重录");
                rvMicVoice.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
                // From now on publish uploads the voice file before the post.
                isExistVoiceFile = true;
            }
        });

        rvMicVoice.setOnPressListener(new RecordVoiceView.OnPressListener() {
            @Override
            public void onPress() {
                // Swaps in the pressed microphone image and hides the old duration while a new
                // recording is held.
                rvMicVoice.setImageResource(R.mipmap.recorder_mic_press);
                textVoiceTime.setVisibility(View.GONE);
            }
        });
        rvMicVoice.setOnLiftUpListener(new RecordVoiceView.OnLiftUpListener() {
            @Override
            public void onLiftUp() {
                // Lift-up ends the cancel hint and restores the idle microphone image.
                text_ts.setVisibility(View.GONE);
                rvMicVoice.setImageResource(R.mipmap.recorder_mic);
            }
        });
        rvMicVoice.setOnMoveCancelRecordListener(new RecordVoiceView.OnMoveCancelRecordListener() {
            @Override
            public void onMoveCancelRecord() {
                // Tells the user that lifting now will discard the recording.
                text_ts.setVisibility(View.VISIBLE);
            }
        });
        rvMicVoice.setOnCancelRecordListener(new RecordVoiceView.OnCancelRecordListener() {
            @Override
            public void onCancelRecord() {
                text_ts.setVisibility(View.GONE);
            }
        });

        //本地播放失败
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled by this listener; the player is reset
                // so the next tap can prepare the file again.
                mPlayReset();
                return false;
            }
        });
        //本地播放结束
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends the player is reset, so the next tap starts from the
                // beginning instead of resuming.
                mPlayReset();
            }
        });
    }

    //播放重置
    private void mPlayReset() {
        if (null != mPlayer) {
            // reset returns the player to its idle state, which setDataSource needs before the
            // file can be played again.
            mPlayer.reset();
            ivPlay.setImageResource(R.mipmap.play_btn_13);
            isPlay = false;
            isPaused = false;
        }
    }

    //录音重置
    private void RecordVoiceReset() {
        // Deletes the file first so a later publish cannot send a recording the user discarded.
        DelMicTempFile();
        ivPlay.setVisibility(View.GONE);
        textVoiceTime.setVisibility(View.GONE);
        text_title.setText("按住撸");
        rvMicVoice.setVisibility(View.VISIBLE);
        mPlayReset();
    }

    //删除记录语音文件
    private void DelMicTempFile() {
        // The result of delete is not checked; isExistVoiceFile is cleared either way.
        File file = new File(ALBUM_PATH + fileName);
        file.delete();
        isExistVoiceFile = false;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imv_grouptopic_back: //返回
                finish();
                break;
            case R.id.tv_grouptopic_publish: //发布
                // Checks run in order: content must pass StringUtils.checkInput, then content or
                // pictures must be present, then a group must be chosen unless a topicId extra is
                // present.
                if (!StringUtils.checkInput(edt_grouptopic_content.getText().toString())) {
                    showToast("请至少填写中英文，不要填写无效内容!");
                } else if (edt_grouptopic_content.getText().length() < 1 && pics.isEmpty()) {
                    showToast("请至少填写内容或添加图片");
                } else if (groupId == 0 && getIntent().getIntExtra("topicId", 0) == 0) {
                    showToast("请选择小组");
                } else {
                    // The button stays disabled for the whole upload chain. Every failure
                    // callback (picture, voice or post) turns it back on.
                    tv_grouptopic_publish.setEnabled(false);
                    //取消键盘
                    KeyBoardUtils.closeKeyBoard(this);
                    // Pictures go first and their chain continues to the voice upload and the post
                    // itself; without pictures the voice or text step starts straight away with an
                    // empty map.
                    if (pics != null && pics.size() > 0) { //有图片
                        postData();
                    } else if (isExistVoiceFile) { //有语音
                        postVoiceData(new HashMap<String, String>());
                    } else { //仅文字
                        postGroupData(new HashMap<String, String>());
                    }
                }
                break;
            case R.id.text_title:
                // Only acts when the title is in its cancel state; the same view also shows the
                // record prompt.
                if ("取消重录".equals(text_title.getText().toString())) {
                    RecordVoiceReset();
                }
                break;
            case R.id.iv_Play: //播放录音

                ivPlay.setImageResource(R.mipmap.caching_state_btn);
                // Tap cycle: paused resumes, playing pauses, otherwise the temp file is loaded and
                // started. The caching image set above is replaced in each branch.
                if (isPaused) {
                    mPlayer.start();
                    isPaused = false;
                    ivPlay.setImageResource(R.mipmap.play_btn_14);
                } else if (isPlay) {
                    mPlayer.pause();
                    isPaused = true;
                    ivPlay.setImageResource(R.mipmap.play_btn_13);
                } else {
                    try {
                        // Reads the same file the recorder wrote; prepare is synchronous, so start
                        // below runs on a ready player.
                        mPlayer.setDataSource(ALBUM_PATH + fileName);
                        mPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("播放失败");
                        mPlayReset();
                        // Leaves the switch without starting playback, since the player was reset
                        // after the failure.
                        break;
                    }
                    mPlayer.start();
                    isPlay = true;
                    ivPlay.setImageResource(R.mipmap.play_btn_14);
                }
                break;
            case R.id.tv_check_group: //选择小组
                Bundle bundle = new Bundle();
                // Asks the group list to return a choice; the result comes back as a
                // PostCreateEvent.
                bundle.putBoolean("getGroupId", true);
                startAct(HotGroupActivity.class, bundle);
                break;
            case R.id.re_ChooseImgage: //选择相册
                Bundle mBundle = new Bundle();
                // Allows up to 20 pictures; picType "postcreate" matches the LoginPopCameraType
                // that onEventMainThread accepts.
                mBundle.putInt("MAX_Length", 20);
                mBundle.putString("picType", "postcreate");
                startAct(AlbumActivity.class, mBundle);
                break;
            case R.id.re_ChooseAt: //选择@ 的人
                // Chosen users come back as an AtPeopleEvent.
                startAct(InvitationUserActivity.class);
                break;
            case R.id.locationShow:
                // Flips the location tag: from shown to hidden, the text becomes the "显示位置"
                // prompt; from hidden to shown, it shows the stored fix or starts locating if
                // there is none yet.
                if (locationShow.getTag() == null || !(boolean) locationShow.getTag()) {
                    locationShow.setTag(true);
                    locationText.setText("显示位置");
                } else {
                    locationShow.setTag(false);
                    if (!TextUtils.isEmpty(locationXY)) {
                        locationText.setText(locationXY);
                    } else {
                        initAmap();
                    }
                }
                break;
            case R.id.locationText:
                // Same toggle as the location icon, so tapping either the icon or the text behaves
                // alike.
                if (locationShow.getTag() == null || !(boolean) locationShow.getTag()) {
                    locationShow.setTag(true);
                    locationText.setText("显示位置");
                } else {
                    locationShow.setTag(false);
                    if (!TextUtils.isEmpty(locationXY)) {
                        locationText.setText(locationXY);
                    } else {
                        initAmap();
                    }
                }
                break;
        }
    }

    /**
     * 开始定位
     */
    private void initAmap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        // Continuous mode with a one-minute interval, though onLocationChanged stops the client
        // after the first fix without an error.
        mLocationOption.setOnceLocation(false);//持续定位
        mLocationOption.setWifiActiveScan(true);//主动扫描wifi
        mLocationOption.setMockEnable(false);//不允许mock的定位信息
        mLocationOption.setInterval(60 * 1000);//每隔1分钟定位一次，参数单位：毫秒
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 上传图片
     */
    private void postData() {
        // Clears the index and both path strings so a retry after a failed upload starts from the
        // first picture.
        uploadIndex = 0;
        bigimg = smallimg = "";
        UploadPicAsyncTask uploadPicAsyncTask = new UploadPicAsyncTask();
        // doInBackground reads pics directly and ignores the argument.
        uploadPicAsyncTask.execute(0);
    }

    /**
     * Post 图片到服务器
     *
     * @param bigFiles   大图文件
     * @param smallFiles 小图文件
     * @param index  当前上传的图片序号
     */
    private void uploadPic(final List<File> bigFiles, List<File> smallFiles, int index) {
        // Shows a 1-based number, so index 0 reads as picture 1.
        showProDialogCloseTouch("正在上传第" + (index + 1) + "张图片...");
        // Sends the big and small file at the same index as the parts "big" and "small"; the lists
        // are built in step, so the index points to the same picture in both.
        postFileData("https://interface.example/api/group/uploadtopicpicture.json", new String[]{"big", "small"}, "picture", bigFiles.get(index), smallFiles.get(index), null, new Y_NetWorkSimpleResponse<GroupPicture>() {

            /**
             * 成功时的回调（默认回调）
             */
            @Override
            public void successResponse(GroupPicture bean) {
                // After pictures a and b, bigimg is ",a,b"; postGroupData removes the leading
                // comma.
                bigimg = bigimg + "," + bean.getBigPic();
                smallimg = smallimg + "," + bean.getSmallPic();
                // Moves the chain on to the next picture, or to the post after the last one.
                lastUpload.lastUpload();
            }

            /**
             * 失败时回调（可选，一般用不到）
             * @param response  失败时返回的error对象
             */
            @Override
            public void failResponse(JSONObject response) {
                // Any failure ends the chain: uploadIndex stays where it was and the button is
                // enabled again.
                dismissProgressDialog();
                showToast("上传图片失败!");
                tv_grouptopic_publish.setEnabled(true);
            }

            /**
             * 出现异常时的回调（可选，一般用不到）
             */
            @Override
            public void endResponse() {
                dismissProgressDialog();
                showToast("上传图片失败!");
                tv_grouptopic_publish.setEnabled(true);
            }
        }, GroupPicture.class);
    }


    /**
     * 定位回调
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //定位成功回调信息，设置相关消息
        if (aMapLocation != null) {
            // Error code 0 is a successful fix; locating stops after the first one, so locationXY
            // does not change later on this client.
            if (aMapLocation.getErrorCode() == 0) {
                mLocationClient.stopLocation();//停止定位
                // Stores the fix as city and district separated by two spaces, and the same text
                // is read back into locationXY.
                locationText.setText(aMapLocation.getCity() + "  " + aMapLocation.getDistrict());
                locationXY = locationText.getText().toString();
            }
        }
    }

    /**
     * POST 文字数据给服务器(图文、语音)
     *
     * @param map
     */
    public void postGroupData(Map<String, String> map) {
        showProDialogCloseTouch("帖子发布中...");
        // Picks the add-topic endpoint when there is no topicId and the extend endpoint otherwise;
        // the same test also chooses TopicId or GroupId below.
        String url = "https://interface.example/api/" + (getIntent().getIntExtra("topicId", 0) == 0 ? "group/addtopic.json" : "group/addtopicextend.json");
        // Keys from the picture step, ImgWidth and ImgHeight, may already be in the map and are
        // kept.
        if (getIntent().getIntExtra("topicId", 0) != 0) //聊天贴子
            map.put("TopicId", getIntent().getIntExtra("topicId", 0) + "");

        map.put("Title", edt_grouptopic_title.getText().toString());
        map.put("Content", edt_grouptopic_content.getText().toString());
        if (getIntent().getIntExtra("topicId", 0) == 0) //小组贴子
            map.put("GroupId", groupId + "");
        // Only set once postVoiceData has stored the path from the server.
        if (serverVoicePath.length() > 0) { //语音录制
            map.put("Voice", serverVoicePath);
            map.put("VoiceLength", String.valueOf(voiceLength));
        }
        map.put("CreatorId", BaseApplication.userid + "");
        // Address is sent when the location is shown; if no fix has arrived yet it is sent as an
        // empty string.
        if (locationShow.getTag() == null || !(boolean) locationShow.getTag()) { //选择位置
            map.put("Address", !TextUtils.isEmpty(locationXY) ? locationXY : "");
        }
        map.put("IsAnonymous", imv_grouptopic_check.isChecked() ? "1" : "0");
        // bigimg is non-empty only after at least one picture upload succeeded.
        if (!TextUtils.isEmpty(bigimg)) { //发送帖子时的图片...
            // Removes the leading comma, so ",a,b" becomes "a,b"; smallimg has the same form.
            map.put("BigImgUrl", bigimg.substring(1));
            map.put("SmallImgUrl", smallimg.substring(1));
        }
        // Joins the ids with commas and drops the trailing one: [3, 7] gives "3,7," and then
        // "3,7".
        if (null != atUserId && atUserId.size() > 0) {
            String atUser = "";  //@的用户
            for (int i = 0; i < atUserId.size(); i++) {
                atUser = atUser + String.valueOf(atUserId.get(i)) + ",";
            }
            atUser = atUser.substring(0, atUser.length() - 1);
            map.put("Peoples", atUser);
        }
        if (getIntent().getIntExtra("topicId", 0) == 0) {
            // The group post returns a ReturnInfo with the banana count and experience shown in
            // the toast.
            postData(url, "returnInfo", ReturnInfo.class, map, new Y_NetWorkSimpleResponse<ReturnInfo>() {

                /**
                 * 成功时的回调（默认回调）
                 */
                @Override
                public void successResponse(ReturnInfo bean) {
                    dismissProgressDialog();
                    edt_grouptopic_content.setText("");
                    SavePreference.save(PostCreateActivity.this, "postcreate", "");
                    // The "\\" in the literal is a single backslash between the two rewards.
                    showToast("帖子发布成功!" + "\n" + "香蕉数" + "+" + bean.getBananaCount() + "\\" + "经验" + "+" + bean.getExp());
                    //发送成功!跳转到小组帖子页
                    Bundle bundle = new Bundle();
                    bundle.putInt("groupId", groupId);
                    bundle.putString("groupName", groupName);
                    // Opens the post list of the chosen group, using the id and name from the
                    // PostCreateEvent.
                    startAct(GroupPostActivity.class, bundle);
                    finish();
                }

                /**
                 * 失败时回调（可选）
                 * @param response  失败时返回的error对象
                 */
                @Override
                public void failResponse(JSONObject response) {
                    dismissProgressDialog();
                    tv_grouptopic_publish.setEnabled(true);
                }

                /**
                 * 出现异常时的回调（可选）
                 */
                @Override
                public void endResponse() {
                    dismissProgressDialog();
                    showToast("帖子发布失败");
                    tv_grouptopic_publish.setEnabled(true);
                }
            });

        } else { //聊天贴子
            // The extend post returns only a Status object.
            postData(url, "status", Status.class, map, new Y_NetWorkSimpleResponse<Status>() {

                /**
                 * 成功时的回调（默认回调）
                 */
                @Override
                public void successResponse(Status bean) {
                    dismissProgressDialog();
                    edt_grouptopic_content.setText("");
                    SavePreference.save(PostCreateActivity.this, "postcreate", "");
                    showToast("帖子发布成功!");
                    if (getIntent().getIntExtra("topicId", 0) != 0) {
                        // Broadcasts GoddessPostRefreshEvent(1) on the default EventBus before the
                        // screen closes.
                        EventBus.getDefault().post(new GoddessPostRefreshEvent(1));
                    }
                    finish();
                }

                /**
                 * 失败时回调（可选）
                 * @param response  失败时返回的error对象
                 */
                @Override
                public void failResponse(JSONObject response) {
                    dismissProgressDialog();
                    showToast("帖子发布失败");
                    tv_grouptopic_publish.setEnabled(true);
                }

                /**
                 * 出现异常时的回调（可选）
                 */
                @Override
                public void endResponse() {
                    dismissProgressDialog();
                    showToast("帖子发布失败");
                    tv_grouptopic_publish.setEnabled(true);
                }
            });
        }
    }

    /**
     * EventBus calls this on the main thread for each posted BaseEvent; the three event types fill
     * the group, the picture list and the mentioned users.
     */
    public void onEventMainThread(BaseEvent events) {
        if (events instanceof PostCreateEvent) {
            tv_check_group.setText(((PostCreateEvent) events).getGroupName());
            groupName = ((PostCreateEvent) events).getGroupName();
            groupId = ((PostCreateEvent) events).getGroupId();
        } else if (events instanceof EventBusEntity) {
            // Only picture lists picked for this screen are taken; other picker types are ignored.
            if (((EventBusEntity) events).getLoginPopCameraType() == LoginPopCameraType.postcreate) {
                pics = ((EventBusEntity) events).getDatas();
                selectPicCount.setText(pics.size() + "");
            }
        } else if (events instanceof AtPeopleEvent) {
            // Count and list come from the same event, so the number shown matches the ids later
            // sent as Peoples.
            selectPeopleCount.setText(((AtPeopleEvent) events).getUserId().size() + "");
            atUserId = ((AtPeopleEvent) events).getUserId();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; it is created once in initData.
        mPlayer.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the draft only when there is text, so an empty field does not overwrite an earlier
        // draft.
        if (edt_grouptopic_content.getText().length() > 0) {
            SavePreference.save(this, "postcreate", edt_grouptopic_content.getText().toString());
        }

        if (null != mLocationClient) {
            // The client is destroyed on every pause; a later toggle with no fix calls initAmap,
            // which creates a new one.
            mLocationClient.onDestroy();//销毁定位客户端。
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which normally finishes the activity, so the draft is still saved on
        // the way out.
        if (edt_grouptopic_content.getText().length() > 0) {
            SavePreference.save(this, "postcreate", edt_grouptopic_content.getText().toString());
        }
    }

    /**
     * 上传录制语音文件
     */
    private void postVoiceData(final Map<String, String> mapData) {
        // Path is the same temp file the recorder wrote and playback reads.
        File file = new File(ALBUM_PATH + fileName);
        String filePartName = file.getName();
        if (file == null || filePartName == null || filePartName.length() == 0) {
            showToast("语音文件处理出错,请重新录制!");
            RecordVoiceReset();
            return;
        }
        String url = "https://interface.example/api/group/uploadtopicvoice.json";
        // No extra form fields go with the voice file; mapData is kept for the post step.
        Map<String, String> map = new HashMap<>();
        postFileData(url, filePartName, file, "voice", UpLoadVoiceResponsePath.class, map, new Y_NetWorkSimpleResponse<UpLoadVoiceResponsePath>() {
            @Override
            public void successResponse(UpLoadVoiceResponsePath bean) {
                // Must be stored before postGroupData runs, since that method reads
                // serverVoicePath to add the Voice fields.
                serverVoicePath = bean.getPath();
                // Continues with the map from the picture step, or an empty map when there were no
                // pictures.
                postGroupData(mapData);
                BananasLoger.debug("-------" + bean.getPath());
                // The local recording is deleted after the upload, which also clears
                // isExistVoiceFile.
                DelMicTempFile();
            }

            @Override
            public void failResponse(JSONObject response) {
                dismissProgressDialog();
                showToast("上传语音失败!");
                tv_grouptopic_publish.setEnabled(true);
                BananasLoger.debug(response.toString());
            }

            @Override
            public void endResponse() {
                dismissProgressDialog();
                showToast("上传语音失败!");
                tv_grouptopic_publish.setEnabled(true);
            }
        });
    }

    /**
     * Compresses the pictures off the main thread, then starts the upload chain on the main thread
     * in onPostExecute.
     */
    public class UploadPicAsyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * This map later becomes the form map of the post, carrying ImgWidth and ImgHeight through
         * the voice step.
         */
        final Map<String, String> map = new HashMap<>(); //map存储每张图片的宽、高
        final List<File> files = new ArrayList<>(); //files存储上传的大图
        final List<File> smallFiles = new ArrayList<>(); //smallFiles存储250的小图

        @Override
        protected String doInBackground(Integer... params) {
            // width - 宽  height - 高
            String height = "";
            String width = "";
            String smallHeight = "";
            String smallWidth = "";
            // A picture is added to files and smallFiles only when both savePhotoToSDCard and
            // getSmallImage return a map, so uploadPic can index both lists with the same index.
            for (int i = 0; i < pics.size(); i++) {
                // Each picture gives a full-size copy and a copy scaled with 250; both maps hold
                // "file", "imgWidth" and "imgHeight".
                Map<String, Object> maps = ImageUtils.savePhotoToSDCard(pics.get(i), PostCreateActivity.this);
                Map<String, Object> smallMaps = ImageUtils.getSmallImage(PostCreateActivity.this, pics.get(i), 250);
                if (maps != null && smallMaps != null) {
                    width = width + "," + maps.get("imgWidth");
                    height = height + "," + maps.get("imgHeight");
                    files.add(new File((String) maps.get("file")));
                }
                if (maps != null && smallMaps != null) {
                    smallWidth = smallWidth + "," + smallMaps.get("imgWidth");
                    smallHeight = smallHeight + "," + smallMaps.get("imgHeight");
                    smallFiles.add(new File((String) smallMaps.get("file")));
                }

            }
            // Widths build up as ",800,600" and are sent as "800,600"; the keys are left out when
            // no picture was processed.
            if (width.length() > 0 && height.length() > 0) {
                map.put("ImgWidth", width.substring(1));
                map.put("ImgHeight", height.substring(1));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Built here so the chain runs on the main thread with the lists filled above.
            lastUpload = new LastUpload() {
                @Override
                public void lastUpload() {
                    // The upload chain is driven by this callback: each call either uploads
                    // picture number uploadIndex and then increments it, or, once uploadIndex equals
                    // files.size(), sends the post. uploadPic's success handler calls lastUpload
                    // again, so pictures go up strictly one at a time. Example with 3 files: calls
                    // upload 0, 1, 2, then the fourth call posts.
                    if (uploadIndex == files.size()) {
                        // Passes the map with the picture sizes; postVoiceData hands it on to
                        // postGroupData after the voice upload.
                        if (isExistVoiceFile) { //录有语音
                            postVoiceData(map);
                        } else { //仅图文
                            postGroupData(map);
                        }
                        //删除压缩图片文件
                        FileUtils.deleteFolder(Environment.getExternalStorageDirectory().getPath() + "/bananas/temp");
                    } else {
                        // uploadPic reads uploadIndex before the increment, so the index passed is the
                        // current picture. postData resets uploadIndex before each publish.
                        uploadPic(files, smallFiles, uploadIndex);
                        uploadIndex++;
                    }
                }
            };
            // First call uploads picture 0, or posts at once if no picture could be processed.
            lastUpload.lastUpload();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown while pictures are compressed; uploadPic replaces it with the per-picture
            // message.
            showProDialogCloseTouch("图片处理中...");
        }
    }

}
