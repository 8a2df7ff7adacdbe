/*
 * Base for fragments that send commands to the background service and receive its replies through
 * updateUI, which a host's RvceHandler calls when the activity does not claim a reply. Commands
 * and toasts use the host activity as Context.
 */
package social.ibananas.cn.frameworkold.framebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements NotificResult, ConnectionChangeReceiver.NetEventHandler {

    /**
     * @param cmd 命令
     * @param b   附加数据，可为 null
     * @function 将命令广播给后台Service处理
     */
    public void sendCMD(int cmd, Bundle b) {
        // Example: sendCMD(3, null) broadcasts a fresh Bundle holding CMD=3; a non-null Bundle
        // gets the key added in place.
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(DefaultConst.CMD, cmd);
        sendCMD(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionChangeReceiver.mListeners.add(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // It leaves the list when its view goes, so it is listed once and only while it has a view.
        ConnectionChangeReceiver.mListeners.remove(this);
        super.onDestroyView();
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

    @Override
    public void startActivity(Intent intent) {
        // Starting goes through the host activity, so the fragment must be attached when this is
        // called.
        getActivity().startActivity(intent);
    }

    private void sendCMD(Bundle b) {
        Intent intent = new Intent(DefaultConst.GETDATA_SERVICE_ACTION);
        intent.putExtras(b);
        // Uses the host as Context, so commands can be sent only while attached; the broadcast
        // reaches BaseService's receiver.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onNetChange() {
        if (NetUtil.getNetworkState(getActivity()) == 0) {
            Toast.makeText(getActivity(), "无可用网络", Toast.LENGTH_LONG).show();

        }
    }
}
