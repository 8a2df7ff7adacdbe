/*
 * Hosts a bundled HTML game in a WebView and links it to the app through a JavaScript object named
 * jsObj. initData configures the WebView, loads the asset page and prepares gameInfo, the JSON
 * user profile the page reads. That profile comes from saved preferences, or from the server when
 * no nickname is saved. The bridge methods act only while currentUrl, recorded by the
 * WebViewClient set in initWidget, points at an asset page. They save and upload game results,
 * open sharing, and leave for the home or exchange screens, and the results they save are the
 * preference values initData reads on the next launch.
 */
package social.ibananas.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.PlayGameResult;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.UmengAlertDialog;

/**
 *  描述 游戏界面
 */

public class GameActivity extends FrameActivity {  //加载网页的

    @InjectView(id = R.id.wv_weburl)
    private WebView wv_weburl;

    @InjectView(id = R.id.relaLayout)
    private RelativeLayout relaLayout;
    /**
     * JSON text handed to the page by getUserInfo; it stays empty until initData or the server
     * response fills it.
     */
    private String gameInfo="";
    /**
     * Written on the UI thread in onPageStarted and read by the bridge methods, which WebView
     * calls on a different thread, hence volatile.
     */
    private volatile String currentUrl;

    /**
     * True only when the current page is under the app's asset folder and its URL has no ..
     * segment; a null URL before the first page start counts as not local, and every bridge method
     * returns early in that case.
     */
    private boolean isLocalPage() {
        String u = currentUrl;
        return u != null && u.startsWith("file:///android_asset/") && !u.contains("..");
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_game);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initData() {
        super.initData();
        // The dialog stays up until onPageFinished dismisses it.
        showProDialogCloseTouch("游戏加载中...");
        // Top padding equal to the status bar height keeps the page below it.
        relaLayout.setPadding(0, AppUtils.getStatusHeight(this),0,0);
        //加载游戏网页
        String url="file:///android_asset/index.html";
        WebSettings ws = wv_weburl.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setBlockNetworkImage(false);//false显示图片
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);//打开插件
        // Exposes the bridge object to page scripts as jsObj; only its JavascriptInterface methods
        // are callable from the page, while playAgin is called from Java.
        wv_weburl.addJavascriptInterface(getHtmlObject(), "jsObj");
        wv_weburl.setVerticalScrollBarEnabled(false);//去掉滚动边框
        wv_weburl.loadUrl(url);

        //本地没有保存昵称时，获取线上保存的用户信息
        if(TextUtils.isEmpty(SavePreference.getStr(this,"nickName"))){
            getUserInfoData();
        }else{
            String isShare=SavePreference.getStr(this,"ifshare");
            String nickName=SavePreference.getStr(this,"nickName");
            String headUrl=SavePreference.getStr(this,"userhead");
            String playTimes=SavePreference.getStr(this,"playTimes");
            // Every value goes in as a JSON string, as the server's gameInfo gives them, so quotes
            // in a name and empty saved values still make valid JSON.
            try {
                gameInfo=new JSONObject().put("isShare",isShare).put("nickName",nickName).put("headUrl",headUrl).put("playTimes",playTimes).toString();
            } catch (JSONException e) {
            }
            Log.i("LQQ","获取本地的       "+gameInfo);
        }
    }

    // 提供给js调用的方法
    private Object getHtmlObject() {
        return new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void jsTojavaShare() { //分享 游戏内的点击分享
                if (!isLocalPage()) {
                    return;
                }
                // Shares a fixed title, text, link and icon; only a successful share restarts the
                // game through playAgin, while error and cancel do nothing.
                ShareContent shareData = new ShareContent();shareData.mTitle="banana!";
                //分享图片地址是写死的。
                shareData.mText="两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl="http://download.social-app.example";
                UMImage umImage=new UMImage(GameActivity.this,"http://cm.qzonestyle.gtimg.cn/open/app_icon/04/57/43/60/1104574360_100_m.png");
                shareData.mMedia=umImage;
                //默认提供分享的一个App实例,分享App的时候。
                UmengAlertDialog.getInstance(GameActivity.this).setShareData(shareData).setAppShare(true).setShareCallBack(new UmengAlertDialog.ShareCallBack() {
                    @Override
                    public void shareSuccess() {
                        playAgin();
                    }

                    @Override
                    public void shareError(String errorMessage) {

                    }

                    @Override
                    public void shareCancel() {

                    }
                });
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public String getUserInfo() {
                //如果没有登录的话，没有用户信息。
                if (!isLocalPage()) {
                    return "";
                }
                return gameInfo;
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void jsTojavaHome() {
                if (!isLocalPage()) {
                    return;
                }
                // Opens MainActivity and closes the game screen.
                Intent intent = new Intent(GameActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void jsTojavaFreeshop() {
                if (!isLocalPage()) {
                    return;
                }
                Intent intent=new Intent();
                // The isFound extra defaults to false. When it is false, MainActivity is started
                // first so it sits under the exchange screen on the back stack, and the same
                // intent is then retargeted to the exchange screen.
                if(!getIntent().getBooleanExtra("isFound",false)){ //游戏在首页
                    //需要创建mainActivity
                    intent.setClass(GameActivity.this,MainActivity.class);
                    startActivity(intent);
                }

                intent.setClass(GameActivity.this,IntegralExchangeActivity.class);
                startActivity(intent);
                finish();
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void jsTojavaGameResult(final String userInfo) { //游戏的结果
                if (!isLocalPage()) {
                    return;
                }
                BananasLoger.debug("userInfo    "+userInfo);
                // userInfo is the page's JSON result; when parsing gives null, nothing is saved or
                // sent.
                PlayGameResult user= FastJSONParser.getBean(userInfo,PlayGameResult.class);
                if(user!=null){
                    // The userhead, nickName, playTimes and ifshare keys are the ones initData
                    // reads to build gameInfo on the next launch.
                    SavePreference.save(GameActivity.this,"userhead",user.getUserHead());
                    // sex must be a decimal integer string, because Integer.parseInt throws on
                    // anything else; it is stored as an int while the other values are stored as
                    // the getters return them.
                    SavePreference.save(GameActivity.this,"sex",Integer.parseInt(user.getSex()));
                    SavePreference.save(GameActivity.this,"nickName",user.getNickName());
                    SavePreference.save(GameActivity.this,"TotalBanana",user.getTotalBanana());
                    SavePreference.save(GameActivity.this,"playTime",user.getPlayTime());
                    SavePreference.save(GameActivity.this,"playTimes",user.getPlayTimes());
                    SavePreference.save(GameActivity.this,"ifshare",user.getIfshare());
                    // The upload comes after the local save, so the saved values stay whatever the
                    // server replies.
                    postPlayResultData(user);

                    //有昵称相当于登录了
                    if(!TextUtils.isEmpty(user.getNickName())){
                        SavePreference.save(GameActivity.this,"islogin",1);  //登录
                        BaseApplication.islogin=1;
                    }
                }
            }

            public void playAgin(){
                // WebView calls must run on the UI thread, and this method is reached from the
                // share callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the page's PlayAgain function to restart the game.
                        wv_weburl.loadUrl("javascript:PlayAgain()");
                        Toast.makeText(GameActivity.this, "PlayAgain", Toast.LENGTH_SHORT).show();
                    }
                });


            }


        };
    }

    @Override
    public void initWidget() {
        super.initWidget();
        wv_weburl.setWebChromeClient(new WebChromeClient());
        wv_weburl.setWebViewClient(new WebViewClient() {

            /*
                        * 应用内打开
                        */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView; onPageStarted then updates currentUrl, so
                // leaving the asset pages turns the bridge methods off.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog opened in initData; this runs after every page load,
                // not only the first.
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }

            /**
             * 网页开始加载时调用
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    /**
     * Sends the result fields plus BaseApplication.userid as form values; every callback is empty,
     * so both success and failure are ignored.
     */
    public void postPlayResultData(PlayGameResult user){
        Map<String,String> map = new HashMap<>();

        map.put("isShare",user.getIfshare());
        map.put("UserId",BaseApplication.userid+"");
        map.put("NickName",user.getNickName());
        map.put("headUrl",user.getUserHead());
        map.put("sex",user.getSex());
        map.put("totalBanana",user.getTotalBanana());
        map.put("playTime",user.getPlayTime());
        map.put("playTimes",user.getPlayTimes());
        String url="https://api.social-app.example/api/user/updateuserinfoforgame.json";
        Log.e("LQQ",map.toString());
        postData(url, "", map, new Y_NetWorkSimpleResponse<Status>() {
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

    public void getUserInfoData(){
        Map<String,Object> map = new HashMap<>();
        map.put("UserId",BaseApplication.userid);
        // The user id is placed into the request URL built by PathParameterUtils.
        String url=PathParameterUtils.parameter(this,"https://api.social-app.example/api/user/getusergameinfo.json", map,true);
        getData(url, new Y_NetWorkSimpleResponse<JSONObject>() {
            @Override
            public void successResponse(JSONObject bean) {
                try {
                    // Replaces gameInfo with the response's gameInfo object as text; if that key
                    // is missing or is not an object, the JSONException leaves the old value in
                    // place.
                    gameInfo=bean.getJSONObject("gameInfo").toString();
                    Log.e("LQQ","获取用户信息       "+gameInfo);
                } catch (JSONException e) {
                }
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
