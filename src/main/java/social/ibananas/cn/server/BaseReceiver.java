/*
 * Sends integer commands by broadcast: each public sendCMD puts the command under "CMD" in a
 * Bundle, and the private overload broadcasts it with one fixed action string.
 */
package social.ibananas.cn.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BaseReceiver extends BroadcastReceiver {
    /**
     * A null bundle is replaced by a new one, but a bundle that is passed in is written into, so
     * the caller sees the added "CMD" entry.
     */
    public void sendCMD(int CMD, Bundle b, Context context) {
        if (b == null)
            b = new Bundle();
        b.putInt("CMD", CMD);
        sendCMD(b, context);
    }

    public void sendCMD(int CMD, Context context) {
        Bundle b = new Bundle();
        b.putInt("CMD", CMD);
        sendCMD(b, context);
    }

    private void sendCMD(Bundle b, Context context) {
        Intent intent = new Intent("BANANAS.GETDATA.SERVICE.ACTIONT.RECEIVER");
        intent.putExtras(b);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
