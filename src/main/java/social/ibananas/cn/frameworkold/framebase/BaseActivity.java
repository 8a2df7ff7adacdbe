/*
 * Base for screens that exchange commands with a background service over local broadcasts. sendCMD
 * broadcasts a command code under DefaultConst.CMD. Replies on ACTIVITY_ACTION reach
 * ServiceReceiver, which posts them to RvceHandler, and the handler offers them to updateUI here
 * and then to the fragments. The receiver is registered in onCreate, dropped on stop, finish or
 * startActivityForResult, and registered again with a fresh handler on restart or resume.
 */
package social.ibananas.cn.frameworkold.framebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements NotificResult,
        ConnectionChangeReceiver.NetEventHandler {
    /**
     * Non-null only while registered; the lifecycle methods test it so they never register twice
     * or unregister what is not registered.
     */
    ServiceReceiver recriver;
    BaseActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册网络监听Receiver
        ConnectionChangeReceiver.mListeners.add(this);
        //注册本地交互Receiver
        Log.i("LQQ", "registerReceiver");
        recriver = new ServiceReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(recriver, new IntentFilter(DefaultConst.ACTIVITY_ACTION));
        // The handler must exist before any broadcast arrives, because ServiceReceiver posts
        // straight to it.
        handler = new RvceHandler(this);
        //活动管理类添加
        activityManager = BaseActivityManager.getInstance();
        activityManager.addActivity(this);

    }

    @Override
    public void onNetChange() {
        // A NetUtil state of 0 is taken as no usable network; any other value shows nothing.
        if (NetUtil.getNetworkState(this) == 0) {
            Toast.makeText(this, "无可用网络", Toast.LENGTH_LONG).show();
        }

    }

    public List<Fragment> getFragments() {
        return getSupportFragmentManager().getFragments();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Launching a screen for a result stops listening at once, so this screen handles no
        // service replies while the other is in front; onRestart or onResume registers again on
        // return.
        if (recriver != null) {
            Log.i("LQQ", "unregisterReceiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recriver);
            recriver = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (recriver == null) {
            //注册本地交互Receiver
            Log.i("LQQ", "registerReceiver");
            recriver = new ServiceReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(recriver, new IntentFilter(DefaultConst.ACTIVITY_ACTION));
            handler = new RvceHandler(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a return where onRestart did not run; the null check keeps a single receiver when
        // both run.
        if (recriver == null) {
            //注册本地交互Receiver
            Log.i("LQQ", "registerReceiver");
            recriver = new ServiceReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(recriver, new IntentFilter(DefaultConst.ACTIVITY_ACTION));
            handler = new RvceHandler(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (recriver != null) {
            Log.i("LQQ", "unregisterReceiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recriver);
            recriver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped no receiver is registered, so broadcasts sent in that time never reach
        // this screen.
        if (recriver != null) {
            Log.i("LQQ", "unregisterReceiver");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(recriver);
            recriver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionChangeReceiver.mListeners.remove(this);
        activityManager.remove(this);
    }

    /**
     * @param cmd 命令
     * @param b   附加数据，可为 null
     * @function 将命令广播给后台Service处理
     */
    public void sendCMD(int cmd, Bundle b) {
        // Example: sendCMD(7, null) builds a Bundle holding CMD=7 and broadcasts it; a caller's
        // Bundle gets the key added in place.
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(DefaultConst.CMD, cmd);
        sendCMD(b);
    }


    /**
     * @param cmd 命令
     * @function 将命令广播给后台Service处理
     */
    public void sendCMD(int cmd) {
        Bundle b = new Bundle();
        b.putInt(DefaultConst.CMD, cmd);
        sendCMD(b);
    }

    private void sendCMD(Bundle b) {
        Intent intent = new Intent(DefaultConst.GETDATA_SERVICE_ACTION);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    RvceHandler handler;

    class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // A reply without a CMD entry is dispatched as command 0; the whole Bundle rides along
            // as the Message data.
            int cmd = b.getInt(DefaultConst.CMD, 0);
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

}
