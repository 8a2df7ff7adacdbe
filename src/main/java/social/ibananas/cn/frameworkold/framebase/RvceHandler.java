/*
 * Delivers service replies on the main thread. The activity's updateUI goes first, and only if it
 * returns false are the activity's fragments and their children offered the same command and
 * Bundle.
 */
package social.ibananas.cn.frameworkold.framebase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.List;

public class RvceHandler extends Handler {
    NotificResult result;
    public RvceHandler(NotificResult result) {
        this.result = result;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int cmd = msg.what;
        Bundle b = msg.getData();
        if (result.updateUI(cmd, b)) {

        } else {
            // Reached only for a reply the activity declined; result must then be a BaseActivity
            // and every listed fragment a BaseFragment, as both casts require.
            List<Fragment> fragments = ((BaseActivity)result).getFragments();
            if (fragments != null && fragments.size() >= 1) {
                if(cmd == 1502){
                    System.out.println();
                }
                for (Fragment s : fragments) {
                    if (s != null) {
                        traversal((BaseFragment)s, cmd, b);
                    }
                }
            }
        }
    }


    private void traversal(BaseFragment s, int cmd, Bundle b) {
        // Depth-first: a fragment returning true keeps the reply from its own children, but its
        // siblings still get it. Example: A returns true, B returns false and has child C; A, B
        // and C are called.
        if (s.updateUI(cmd, b)) {

        } else {
            List<Fragment> fragments2 = s.getChildFragmentManager().getFragments();
            if (fragments2 != null && fragments2.size() > 0) {
                for (Fragment s2 : fragments2) {
                    if (s2 != null) {
                        traversal((BaseFragment)s2, cmd, b);
                    }
                }
            }
        }

    }
}
