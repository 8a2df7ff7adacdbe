/*
 * Base for a background service that answers commands from BaseActivity and BaseFragment. Commands
 * arrive as GETDATA_SERVICE_ACTION broadcasts, are unpacked by ReceiveAction and passed to
 * onActionReceive. Subclasses reply with updateClient, which broadcasts on ACTIVITY_ACTION.
 * IoService gives a two-thread pool for work; it is created in onCreate and shut down in
 * onDestroy.
 */
package social.ibananas.cn.frameworkold.framebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public abstract class BaseService extends Service implements ConnectionChangeReceiver.NetEventHandler {
    public IoService ioService;
    private ReceiveAction receiveAction;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service talks through local broadcasts
        // instead.
        return null;
    }

    @Override
    public void onNetChange() {
        if (NetUtil.getNetworkState(this) == 0) {
            Toast.makeText(this, "无可用网络", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionChangeReceiver.mListeners.add(this);
        // init runs before runOne, so a subclass's runOne can already use ioService and receive
        // commands.
        init();
        runOne();
    }

    private Notification showNotification() {
        Notification notification = new Notification();
        Intent intent = new Intent();
        intent.setClassName("cn.landinginfo.transceiver.activity",
                "MainActivity");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                0);
        notification.setLatestEventInfo(this, "Test Service",
                "Service started", contentIntent);
        return notification;
    }

    private final void init() {
        ioService = new IoService();
        receiveAction = new ReceiveAction(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveAction, new IntentFilter(DefaultConst.GETDATA_SERVICE_ACTION));
    }

    public void updateClient(int cmd, Bundle b) {
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(DefaultConst.CMD, cmd);
        Intent intent = new Intent(DefaultConst.ACTIVITY_ACTION);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final class ReceiveAction extends BroadcastReceiver {
        private BaseService baseService;

        public ReceiveAction(BaseService baseService) {
            this.baseService = baseService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // A broadcast without CMD yields 0, the default of getInt.
            int cmd = b.getInt(DefaultConst.CMD);
            baseService.onActionReceive(cmd, b);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting the pool lets queued tasks finish but refuses new ones; removing the receiver
        // stops commands reaching a destroyed service.
        ioService.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveAction);
    }

    public abstract void runOne();

    protected abstract void onActionReceive(int cmd, Bundle b);


}
