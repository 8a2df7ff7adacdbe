/*
 * Reports network availability and network type through the platform connectivity service. The
 * context comes from a static field that getinNetWorkUnits sets before it returns a new instance.
 */
package social.ibananas.cn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUnits {
	
	/**
	 * Static and replaced on every getinNetWorkUnits call. getNetworkStatus returns false until it
	 * has been set.
	 */
	static Context mcontext = null;
	public NetWorkUnits netWorkUnits = null;
	public static final int MOBILE = 2;
    public static final int WIFI = 1;
	public static NetWorkUnits getinNetWorkUnits(Context context){
		mcontext = context;
		return  new NetWorkUnits();
	}
	public static boolean getNetworkStatus(){
		if(mcontext != null){
			ConnectivityManager connectivitymanager = (ConnectivityManager)mcontext
					.getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			if(networkinfo != null){
				// True only when an active network exists and reports itself available.
				if(networkinfo.isAvailable()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns WIFI (1), MOBILE (2), or -1 when there is no active network or it is of another
	 * type. getinNetWorkUnits must be called first, because mcontext is used here without a null
	 * check.
	 */
	public int getAPNType() {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) mcontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = MOBILE;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = WIFI;
        }
        return netType;
    }
}
