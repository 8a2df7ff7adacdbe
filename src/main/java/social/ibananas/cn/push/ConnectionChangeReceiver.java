/*
 * Broadcast receiver that, on each broadcast it receives, keeps the delivering context in a field,
 * hands it to NetWorkUnits, then asks NetWorkUnits for the network status.
 */
package social.ibananas.cn.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import social.ibananas.cn.utils.NetWorkUnits;

/**
 * @Description 网络监听
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NetWorkUnits.getinNetWorkUnits(context);
        if (NetWorkUnits.getNetworkStatus()) {

        }
    }
}
