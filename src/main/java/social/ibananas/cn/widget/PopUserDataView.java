/*
 * Dialog that finishes login: the user picks an avatar, a nickname and a sex, or signs in through
 * QQ, Sina Weibo or WeChat authorization. On construction it binds views, wires clicks and fetches
 * a random avatar and nickname from the server. Submitting posts the profile, as a multipart
 * upload when the avatar is a local file. updateUI then stores login state and chains
 * getBananaCountData, getReportReasonData and postUserIsReport, and that last step dismisses the
 * dialog and finishes the host activity. The context must be a FrameActivity, because every
 * network call, toast and activity start is cast to it.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.appinterface.UpdatePopHead;
import social.ibananas.cn.entity.BananaCountInfo;
import social.ibananas.cn.entity.GetUserIdEntity;
import social.ibananas.cn.entity.ReportReason;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.entity.UserInfo;
import social.ibananas.cn.entity.UserIsReport;
import social.ibananas.cn.entity.UserSpaceInfo;
import social.ibananas.cn.event.MePostEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.Const;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PhoneIMEI;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.io.FileUtils;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.StringUtils;
import social.ibananas.cn.widget.albums.AlbumActivity;

/**
 * 
 * 登录设置用户资料
 */
public class PopUserDataView extends Dialog implements View.OnClickListener{


	/**
	 * Passed unchanged to AlbumActivity when the avatar is tapped.
	 */
	private String picType;

	private RoundedImageView userHeadImg;
	private EditText userName;
	private TextView 
			ReplacementGroup,	//换一组
			userSexMan, 		// 男
			userSexWoMan,		// 女
			settingOkButton;	//完成
	private ImageView manSelect;
	private ImageView womanSelect;
	/** QQ **/
	private ImageView qqLogin;
	/** 新浪微博 **/
	private ImageView sinaLogin;
	/** 微信 **/
	private ImageView wechatLogin;


	/** 显示执行任务的窗口 **/
	private Context context;
	private LinearLayout lineLayout;
	private LinearLayout lineLayout1;
	private String headUrl;
	private String nickName;
	/**
	 * Third-party account id read from the platform profile map; it is sent as Account and saved
	 * as the account preference.
	 */
	private String uid;

	/**
	 * Static hook reassigned in initData on each construction, so anyone calling it through the
	 * class reaches only the newest dialog's avatar view.
	 */
	public static UpdatePopHead updatePopHead;



	/**
	 * Order matters: the layout must be set before initData looks up views, and getData needs
	 * those views bound before it can fill them.
	 */
	public PopUserDataView(Context context,String picType) {
		super(context, R.style.transceiver_dialog);
		setContentView(R.layout.pop_userdata);
		this.context = context;
		this.picType = picType;
		initData();
		initWidget();
		getData();
	}

	private void initData() {
		userHeadImg = (RoundedImageView) findViewById(R.id.userHeadImg);
		userName = (EditText) findViewById(R.id.userName);
		ReplacementGroup = (TextView) findViewById(R.id.ReplacementGroup);
		userSexMan = (TextView) findViewById(R.id.userSexMan);
		userSexWoMan = (TextView) findViewById(R.id.userSexWoMan);
		settingOkButton = (TextView) findViewById(R.id.settingOkButton);
		manSelect = (ImageView) findViewById(R.id.manSelect);
		womanSelect = (ImageView) findViewById(R.id.womanSelect);
		qqLogin = (ImageView) findViewById(R.id.qqLogin);
		sinaLogin = (ImageView) findViewById(R.id.sinaLogin);
		wechatLogin = (ImageView) findViewById(R.id.wechatLogin);
		lineLayout = (LinearLayout) findViewById(R.id.lineLayout);
		lineLayout1 = (LinearLayout) findViewById(R.id.lineLayout1);
		updatePopHead = new UpdatePopHead() {
			@Override
			public void updateHead(String headUrl) {
				PopUserDataView.this.headUrl = "file://" + headUrl;
				try {
					// headUrl is assigned before decoding, so a missing file still leaves it set
					// even though the preview stays unchanged.
					userHeadImg.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(headUrl)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		};
		// If a sex was already chosen (any value but -1), both sex rows are hidden and the finish
		// button is shown, so submission goes through settingOkButton instead of a sex tap.
		if (BaseApplication.sex != -1) {
			lineLayout.setVisibility(View.INVISIBLE);
			lineLayout1.setVisibility(View.INVISIBLE);
			settingOkButton.setVisibility(View.VISIBLE);
		}

		userName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// A non-empty result replaces the text; the cursor is then moved to the end
				// because setText would otherwise leave it at the start.
				String inputStr = StringUtils.getInputStrLength(userName.getText().toString(), 24) ;
				if (!"".equals(inputStr)) {
					userName.setText(inputStr);
					userName.setSelection(userName.getText().length());//光标移动到最后
					((FrameActivity) context).showToast("用户名长度超限！");
				}
			}
		});

	}

	private void initWidget() {
		userHeadImg.setOnClickListener(this);
		ReplacementGroup.setOnClickListener(this);
		userSexMan.setOnClickListener(this);
		userSexWoMan.setOnClickListener(this);
		settingOkButton.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		sinaLogin.setOnClickListener(this);
		wechatLogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the album picker, allowing one picture and passing picType along.
		case R.id.userHeadImg:
			Bundle mBundle = new Bundle();
			mBundle.putInt("MAX_Length", 1);
			mBundle.putString("picType", picType);
			((FrameActivity)context).startAct(AlbumActivity.class,mBundle);
			break;
		case R.id.ReplacementGroup:
			getData();
			break;

		// The sex is recorded globally before validation, so even a rejected tap changes which
		// avatar and nickname set a later getData picks.
		case R.id.userSexMan:
			manSelect.setVisibility(View.VISIBLE);
			womanSelect.setVisibility(View.INVISIBLE);
			BaseApplication.sex = 0;
			if (userName.getText().length() < 1) {
				((FrameActivity)context).showToast("请填写用户名!");
				return;
			}
			if (headUrl == null) {
				((FrameActivity)context).showToast("没有选择头像哦!");
				return;
			}
			// Disabled so repeated taps cannot submit twice; the postData handlers re-enable both
			// sex buttons.
			userSexMan.setEnabled(false);
			postData();
			break;
		case R.id.userSexWoMan:
			manSelect.setVisibility(View.INVISIBLE);
			womanSelect.setVisibility(View.VISIBLE);
			BaseApplication.sex = 1;
			if (userName.getText().length() < 1) {
				((FrameActivity)context).showToast("请填写用户名!");
				return;
			}
			if (headUrl == null) {
				((FrameActivity)context).showToast("没有选择头像哦!");
				return;
			}
			userSexWoMan.setEnabled(false);
			postData();
			break;
		// Same checks as the sex buttons, but nothing is disabled; this path is used when initData
		// hid the sex rows.
		case R.id.settingOkButton:
			if (userName.getText().length() < 1) {
				((FrameActivity)context).showToast("请填写用户名!");
				return;
			}
			if (headUrl == null) {
				((FrameActivity)context).showToast("没有选择头像哦!");
				return;
			}
			postData();
			break;
		case R.id.sinaLogin:
			loginOther(SHARE_MEDIA.SINA);
			break;
		case R.id.qqLogin:
			loginOther(SHARE_MEDIA.QQ);
			break;
		case R.id.wechatLogin:
			loginOther(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a random avatar and nickname; the response carries two sets, and sex 0 takes the
	 * first set while any other value, including -1 for unset, takes the second (the ones ending
	 * in 1).
	 */
	private void getData() {
		String url = "https://api.host.example/api/user/getrandomheadandnickname.json";
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("UserId", BaseApplication.userid);
		url = PathParameterUtils.parameter(context, url, map, true);
		((FrameActivity)context).getData(url, "headAndNickname", new Y_NetWorkSimpleResponse<UserSpaceInfo>() {
			@Override
			public void successResponse(UserSpaceInfo bean) {
				if (!TextUtils.isEmpty(bean.getHeadUrl())) {
					PicLoadingUtils.initImageLoader(BaseApplication.sex==0?bean.getHeadUrl():bean.getHeadUrl1(), userHeadImg);
				}else {
					userHeadImg.setImageResource(R.mipmap.default_head);
				}
				userName.setText(BaseApplication.sex==0?bean.getNickName():bean.getNickName1());
				headUrl = BaseApplication.sex==0?bean.getHeadUrl():bean.getHeadUrl1();
			}
			@Override
			public void failResponse(JSONObject response) {

			}
			@Override
			public void endResponse() {

			}
		}, UserSpaceInfo.class);
	}

	private void postData() {
		File file = null;
		String url = "https://api.host.example/api/" + (headUrl.contains("file://")?"user/updateuserinfoofuploadimg.json":"user/updateuserinfo.json");
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", "" + BaseApplication.userid);
		map.put("NickName", userName.getText().toString());
		if (!headUrl.contains("file://")) {
			map.put("HeadUrl", headUrl);
		}else {
			file = new File(headUrl.substring(7));
		}
		// Any value other than 0 is sent as "1".
		map.put("Sex", BaseApplication.sex==0?"0":"1");
		if (!headUrl.contains("file://")) {
			((FrameActivity)context).postData(url, "更新用户信息失败",map, new Y_NetWorkSimpleResponse<Status>() {
				@Override
				public void successResponse(Status bean) {
					updateUI();
				}
				@Override
				public void failResponse(JSONObject response) {
					userSexMan.setEnabled(true);
					userSexWoMan.setEnabled(true);
					try {
						// Code "1000" triggers getUserId, which activates a new account and then
						// calls postData again with the new user id.
						if (response.getString("code").equals("1000")) {
							getUserId();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void endResponse() {
					userSexMan.setEnabled(true);
					userSexWoMan.setEnabled(true);
				}
			});
		}else {
			((FrameActivity)context).postFileData(url, file.getName(),file, "status", Status.class, map, new Y_NetWorkSimpleResponse<Status>() {
				@Override
				public void successResponse(Status bean) {
					updateUI();
					// After a successful upload, the temporary image folder under external storage
					// is removed.
					FileUtils.deleteFolder(Environment.getExternalStorageDirectory().getPath()+"/bananas/temp");
				}
				@Override
				public void failResponse(JSONObject response) {
					userSexMan.setEnabled(true);
					userSexWoMan.setEnabled(true);

					try {
						if (response.getString("code").equals("1000")) {
							getUserId();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void endResponse() {
					userSexMan.setEnabled(true);
					userSexWoMan.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Saves the login flag, avatar, name and sex both to preferences and to the BaseApplication
	 * statics, and broadcasts a MePostEvent with the new name and avatar. It then starts the
	 * post-login request chain.
	 */
	private void updateUI() {
		userSexMan.setEnabled(true);
		userSexWoMan.setEnabled(true);
		SavePreference.save(context, "islogin", 1);//0未登录 1为登录
		SavePreference.save(context, "userhead", headUrl);//用户头像
		SavePreference.save(context, "userName", userName.getText().toString());//用户名
		SavePreference.save(context, "sex", BaseApplication.sex);//性别
		((FrameActivity)context).showToast("登录成功");
		BaseApplication.islogin = 1;
		BaseApplication.userHead = headUrl;
		EventBus.getDefault().post(new MePostEvent(userName.getText().toString(),headUrl));
		getBananaCountData();
	}

	/**
	 * Runs the social SDK authorization for the platform; the profile is fetched only on
	 * completion, and errors or cancels do nothing, so the dialog stays open.
	 */
	private void loginOther(SHARE_MEDIA platform) {
		BaseApplication.mShareAPI.doOauthVerify((FrameActivity)context, platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				ToastView.showToast("授权成功", context);
				getOtherMessage(platform);
			}
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

			}
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {

			}
		});
	}


	private void getOtherMessage(final SHARE_MEDIA platform) {
		BaseApplication.mShareAPI.getPlatformInfo((FrameActivity)context, platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				if (map != null) {
					// Profile keys differ per platform: WeChat uses unionid, nickname and
					// headimgurl; QQ uses openid; Sina uses uid. QQ and Sina share screen_name and
					// profile_image_url.
					uid = map.get(platform==SHARE_MEDIA.WEIXIN?"unionid" :  platform == SHARE_MEDIA.QQ ? "openid" : "uid");
					nickName = map.get(platform == SHARE_MEDIA.WEIXIN ? "nickname" : "screen_name");
					headUrl = map.get(platform == SHARE_MEDIA.WEIXIN ? "headimgurl" : "profile_image_url");
					// The from value sent to the server is 1 for Sina, 2 for QQ and 3 for WeChat.
					switch (platform){
						case SINA:
							postOtherData(1);
							break;
						case QQ:
							postOtherData(2);
							break;
						case WEIXIN:
							postOtherData(3);
							break;
						default:
							break;
					}
				}else {
					Log.d("PopUserDataView", "发生错误：" + i);
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {

			}
		});
	}

	/**
	 * Registers or logs in through the third-party account, sending the device IMSI and IMEI and
	 * the current user id. On success the returned id replaces BaseApplication.userid before
	 * getBananaCountData runs, so the reward request uses that id.
	 */
	private void postOtherData(int loginType){
		Map<String, String> map = new HashMap<>();
		map.put("NickName", nickName);
		map.put("HeadUrl", headUrl);
		map.put("Account", uid);
		map.put("from", "" + loginType);
		map.put("userid", "" + BaseApplication.userid);
		map.put("imsi",PhoneIMEI.getPhoneIMSI(context));
		map.put("imei",PhoneIMEI.getPhoneIMEI(context));
		String url = "https://api.host.example/api/" + "user/registerbythird.json";
		((FrameActivity)context).postData(url,"userInfo", GetUserIdEntity.class, map, new Y_NetWorkSimpleResponse<GetUserIdEntity>() {
			@Override
			public void successResponse(GetUserIdEntity bean) {
				SavePreference.save(context, "userid", bean.getUserId());//用户id
				SavePreference.save(context, "islogin", 1);//当前是否登录
				SavePreference.save(context, "account", uid);//第三方账号的唯一标识
				SavePreference.save(context, "userhead", headUrl);//用户头像
				((FrameActivity)context).showToast("登录成功");
				BaseApplication.islogin = 1;
				BaseApplication.userid = bean.getUserId();
				BaseApplication.account = uid;
				BaseApplication.userHead = headUrl;
				getBananaCountData();
				EventBus.getDefault().post(new MePostEvent(nickName,headUrl));
			}
			@Override
			public void failResponse(JSONObject response) {
				((FrameActivity)context).showToast("登录失败");
			}

			@Override
			public void endResponse() {
				((FrameActivity)context).showToast("登录失败");
			}
		});
	}


    //每日奖励 登录奖励
	private void getBananaCountData() {
		// Claims the daily login reward; the success, failure and end handlers each call
		// getReportReasonData, so the chain moves on whatever the outcome.
		Map<String, String> map = new HashMap<>();
		map.put("UserId", ""+BaseApplication.userid);
		map.put("Imei", PhoneIMEI.getPhoneIMEI(context));
		map.put("Imsi", PhoneIMEI.getPhoneIMSI(context));
		String url = "https://api.host.example/api/"+ "user/getbananabylogin.json";
		((FrameActivity)context).postData(url, "bananaCountInfo",BananaCountInfo.class, map, new Y_NetWorkSimpleResponse<BananaCountInfo>() {
			@Override
			public void successResponse(BananaCountInfo bean) {
				// A reward with both bananas and experience above zero is shown as a toast once
				// isLook is true. Otherwise a one-button dialog offers to open the points rules
				// and sets isLook when tapped, so later rewards use the toast.
				if (bean.getBananaCount()>0 && bean.getExp()>0 && SavePreference.getBoolean(context,"isLook")) {
					((FrameActivity)context).showToast("本次登录香蕉数+"+bean.getBananaCount()+"\\经验+"+bean.getExp());
				}else if (bean.getBananaCount()>0 && bean.getExp()>0) {
					final OneBtnDialogView odv = new OneBtnDialogView(context);
					odv.setOneBtnDialogView("每日登录","本次登录香蕉数+"+bean.getBananaCount()+"\\经验+"+bean.getExp(), "了解积分/经验制度", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							odv.dismiss();
							((FrameActivity)context).startAct(PointsRuleActivity.class);
							SavePreference.save(context, "isLook", true);
						}
					});
				}
				getReportReasonData();
			}

			@Override
			public void failResponse(JSONObject response) {
				getReportReasonData();
			}

			@Override
			public void endResponse() {
				getReportReasonData();
			}
		});
	}


	/**
	 * Loads report reasons into the shared Const.REPORT_REASON_LIST; every handler proceeds to
	 * postUserIsReport.
	 */
	private void getReportReasonData() {
		String url = "https://api.host.example/api/group/getreportreasonlist.json";
		url = PathParameterUtils.addParameter(context, url);
		((FrameActivity)context).getTwoData(url, "reportReasonList", "reportReason", new Y_NetWorkResponse<ReportReason>() {
			@Override
			public void successResponse(List<ReportReason> datas,String result) {
				Const.REPORT_REASON_LIST = datas;
				postUserIsReport();
			}

			@Override
			public void failResponse(JSONObject result) {
				postUserIsReport();
			}

			@Override
			public void endResponse() {
				postUserIsReport();
			}
		}, ReportReason.class);
	}


	/**
	 * Last step of the chain: it stores the user's report flag when the call succeeds, and every
	 * handler dismisses the dialog and finishes the host activity.
	 */
	private void postUserIsReport() {
		String url = "https://api.host.example/api/user/getuserisreport.json";
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("UserId", BaseApplication.userid);
		url = PathParameterUtils.parameter(context, url, map, true);
		((FrameActivity)context).getData(url, "userIsReport", new Y_NetWorkSimpleResponse<UserIsReport>() {
			@Override
			public void successResponse(UserIsReport bean) {
				BaseApplication.isReport = bean.getIsReport();
				dismiss();
				((FrameActivity)context).finish();
			}

			@Override
			public void failResponse(JSONObject response) {
				dismiss();
				((FrameActivity)context).finish();
			}

			@Override
			public void endResponse() {
				dismiss();
				((FrameActivity)context).finish();
			}
		}, UserIsReport.class);
	}


	/**
	 * Sends the private-chat setting inverted: checkState true posts IsPrivateChat "0" and false
	 * posts "1"; the checkState preference is saved only on success.
	 */
	private void postChatData(final boolean checkState) {
		String url = "https://api.host.example/api/" + "user/updateisprivatechat.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", "" + BaseApplication.userid);
		map.put("IsPrivateChat", checkState?"0":"1");
		((FrameActivity)context).postData(url, "设置失败",map, new Y_NetWorkSimpleResponse<Status>() {
			@Override
			public void successResponse(Status bean) {
				SavePreference.save(context, "checkState", checkState);
			}
			@Override
			public void failResponse(JSONObject response) {
			}

			@Override
			public void endResponse() {
			}
		});
	}


	/**
	 * Activates a new user with UserId 0 and the device IMEI and IMSI. On success it stores the
	 * returned id and retries postData, which reads the id from BaseApplication.
	 */
	private void getUserId() {
        Map<String, String> map = new HashMap<>();
        map.put("Imei", DeviceUtils.getIMEI(context));
        map.put("Imsi", DeviceUtils.getIMSI(context));
        map.put("UserId", 0+"");
        String url = "https://api.host.example/api/" +"user/activateuser.json";
        ((FrameActivity)context).postData(url, "userInfo", UserInfo.class, map, new Y_NetWorkSimpleResponse<UserInfo>() {
            @Override
            public void successResponse(UserInfo bean) {
                BaseApplication.userid = bean.getUserId();
                SavePreference.save(context,"userid",bean.getUserId());
                postData();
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
