/*
 * A dialog that checks the server for a newer app version and either installs, downloads or offers
 * the update. The constructor first sets up a download manager and then requests version data
 * through the hosting FrameActivity. If the reply has updateStatus 1 and the device is on Wi-Fi, a
 * notice is shown and the update proceeds without asking: an APK already saved for that version is
 * opened in the installer, or else a download starts with a notification. Any other reply fills
 * this dialog with the prompt text and buttons, and onClick does the same install-or-download
 * step. A finished download or a lost connection is posted as a DownLoadEvent on the default
 * EventBus.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import social.ibananas.cn.R;
import social.ibananas.cn.entity.Version;
import social.ibananas.cn.event.DownLoadEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.NotificationDownloadUtils;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.majid.core.DownloadManagerPro;
import social.ibananas.cn.utils.majid.report.listener.DownloadManagerListener;
import social.ibananas.cn.utils.phone.DeviceUtils;

/**
 * 版本信息弹窗显示View
 */
public class VersionUpdateView extends Dialog implements View.OnClickListener {
	/**
	 * Must be a FrameActivity, because getData and showToast are reached by casting it.
	 */
	private Context context;

	private TextView updateContent;
	private TextView cancelUpdateButton;
	private TextView UpdateButton;


	/**
	 * Affects only the failure and end callbacks, where it decides whether a "latest version"
	 * notice is shown after this dialog is dismissed.
	 */
	private boolean isManualUpdate = false;

	/**
	 * 异步下载Manager
	 */
	private DownloadManagerPro downloadManagerPro;

	public VersionUpdateView(Context context) {
		super(context, R.style.transceiver_dialog);
		this.context = context;
		// The manager is built before the request is sent, because the success callback may start
		// a download straight away.
		downloadManagerInit();
		getVersionUpdateData();
	}

	/**
	 * 下载Manager初始化
	 */
	private void downloadManagerInit() {
		downloadManagerPro = new DownloadManagerPro(context);
		// Downloads go under /bananas/apktemp, the same folder the install paths below look in.
		// Only completion and connection loss are passed on; the other callbacks do nothing.
		downloadManagerPro.init("/bananas/apktemp", 1,
				new DownloadManagerListener(){

					@Override
					public void OnDownloadStarted(long taskId) {}

					@Override
					public void OnDownloadPaused(long taskId) {}

					@Override
					public void onDownloadProcess(long taskId, double percent, long downloadedLength) {}

					@Override
					public void OnDownloadFinished(long taskId) {}

					@Override
					public void OnDownloadRebuildStart(long taskId) {}

					@Override
					public void OnDownloadRebuildFinished(long taskId) {}

					@Override
					public void OnDownloadCompleted(long taskId) {
						EventBus.getDefault().post(new DownLoadEvent(100, false));
					}

					@Override
					public void connectionLost(long taskId) {
						// Completion and connection loss post DownLoadEvents with different
						// arguments, so subscribers can tell the two apart.
						EventBus.getDefault().post(new DownLoadEvent(0, true));
					}
				});

	}

	/**
	 * The flag can only be turned on. It is read when the response arrives, so it must be set
	 * before then.
	 */
	public void setIsManualUpdate() {
		isManualUpdate = true;
	}

	private void getVersionUpdateData() {
		String url = "https://interface.example/api/user/checkversion.json";
		url = PathParameterUtils.addParameter(context, url);
		((FrameActivity) context).getData(url, "client",
				new Y_NetWorkSimpleResponse<Version>() {

					@Override
					public void successResponse(final Version bean) {//updateStatus为1且在WiFi下时直接下载更新
						BananasLoger.debug("successResponse");
						// Any status other than 1 goes to the confirm dialog, whether or not the
						// device is on Wi-Fi.
						if(bean.getUpdateStatus()!= 1){
							updateConfirm(bean);
						}else{
							if (DeviceUtils.isWifi(context)) {
								final SingleDialogView singleDialogView = new SingleDialogView(context);
								singleDialogView.setSingleDialogView("正在为您更新最新版，请稍候!", "关闭窗口", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										singleDialogView.dismiss();
									}
								});
								singleDialogView.show();
								// The file name comes from the version string, so a version "2.1"
								// maps to bananas/apktemp/2.1.apk on external storage. A file
								// saved earlier for the same version is reused instead of being
								// downloaded again.
								File saveFile = new File(Environment.getExternalStorageDirectory(), "/bananas/apktemp/" + bean.getNewVersion() + ".apk");
								if (saveFile.exists()) {//安装包如果已存在
									String fileDir = Environment.getExternalStorageDirectory() + "/bananas/apktemp/" + bean.getNewVersion() + ".apk";
									// 创建URI
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.fromFile(new File(fileDir)), "application/vnd.android.package-archive");
									context.startActivity(intent);
									// The process is ended right after the installer activity is
									// started.
									android.os.Process.killProcess(android.os.Process.myPid());   //结束当前进程
									((FrameActivity) context).showToast("如果安装失败，请手动删除SD卡/bananas/apktemp/xxx.apk文件。再次进入APP更新则会重新下载安装包!");
								} else {//安装包不存在
									// With an empty file URL no download starts, and only the
									// notice dialog is left on screen.
									if (!TextUtils.isEmpty(bean.getFileUrl())) {
										// The task is named after the version string, which
										// matches the file name checked above.
										int taskId = downloadManagerPro.addTask(bean.getNewVersion(), bean.getFileUrl(), true, true);
										try {
											downloadManagerPro.startDownload(taskId);
										} catch (IOException e) {
											e.printStackTrace();
										}
										NotificationDownloadUtils.show(context, R.mipmap.ic_launcher, bean.getNewVersion(), "");
									}
								}
							}else{
								updateConfirm(bean);
							}
						}
					}

					@Override
					public void failResponse(JSONObject response) {
						BananasLoger.debug("failResponse"+response);
						// Both this callback and endResponse dismiss the dialog and, for a manual
						// check, show the same notice.
						dismiss();
						if(isManualUpdate){
							final  SingleDialogView singleDialogView = new SingleDialogView(context);
							singleDialogView.setSingleDialogView("当前已经是最新版本", "关闭窗口", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									singleDialogView.dismiss();
								}
							});
							singleDialogView.show();
						}
					}

					@Override
					public void endResponse() {
						BananasLoger.debug("endResponse");
						dismiss();
						if(isManualUpdate){
							final  SingleDialogView singleDialogView = new SingleDialogView(context);
							singleDialogView.setSingleDialogView("当前已经是最新版本", "关闭窗口", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									singleDialogView.dismiss();
								}
							});
							singleDialogView.show();
						}
					}

				}, Version.class);
	}

	private void updateConfirm(Version bean){
		// The layout is set only here, so the dialog has content only when the user is asked to
		// confirm.
		setContentView(R.layout.version_update);

		updateContent = (TextView) findViewById(R.id.updateContent);
		updateContent.setText(bean.getPrompt());
		cancelUpdateButton = (TextView) findViewById(R.id.cancelUpdateButton);
		UpdateButton = (TextView) findViewById(R.id.UpdateButton);
		// Off Wi-Fi the button label changes to warn that mobile data will be used.
		if (!DeviceUtils.isWifi(context)) {
			UpdateButton.setText("使用流量马上更新");
		}
		UpdateButton.setOnClickListener(this);
		// The Version travels to onClick as the button's tag.
		UpdateButton.setTag(bean);
		cancelUpdateButton = (TextView) findViewById(R.id.cancelUpdateButton);
		cancelUpdateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.UpdateButton:
				// The same path check as in the automatic Wi-Fi branch decides between opening the
				// installer and starting a download.
				Version bean = (Version)v.getTag();
				File saveFile = new File(Environment.getExternalStorageDirectory(),"/bananas/apktemp/" + bean.getNewVersion() + ".apk");
				if(saveFile.exists()){
					String fileDir = Environment.getExternalStorageDirectory()+"/bananas/apktemp/"+ bean.getNewVersion() + ".apk";
					// 创建URI
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(fileDir)),  "application/vnd.android.package-archive");
					context.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());   //结束当前进程
					dismiss();
					((FrameActivity)context).showToast("如果安装失败，请手动删除SD卡/bananas/apktemp/xxx.apk文件。再次进入APP更新则会重新下载安装包!");
				}else {
					if (!TextUtils.isEmpty(bean.getFileUrl())) {
						int taskId = downloadManagerPro.addTask(bean.getNewVersion(), bean.getFileUrl(), true, true);
						try {
							downloadManagerPro.startDownload(taskId);
						} catch (IOException e) {
							e.printStackTrace();
						}

						NotificationDownloadUtils.show(context, R.mipmap.ic_launcher, bean.getNewVersion(), "");
						// The dialog is dismissed only once a download starts; with an empty file
						// URL it stays open.
						dismiss();
					}
				}
				break;
			case R.id.cancelUpdateButton:
				dismiss();
				break;
		}
	}
}
