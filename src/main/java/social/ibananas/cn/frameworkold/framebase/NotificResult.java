/*
 * Callback for service replies; returning true stops RvceHandler from passing the reply further.
 */
package social.ibananas.cn.frameworkold.framebase;

import android.os.Bundle;

public interface NotificResult {
    public boolean updateUI(int cmd, Bundle b);
}
