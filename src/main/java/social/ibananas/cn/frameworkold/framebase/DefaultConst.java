/*
 * Shared keys and codes for the broadcast link between screens and the service: two action names,
 * one per direction, the Bundle key CMD under which the int command travels, and the command
 * values.
 */
package social.ibananas.cn.frameworkold.framebase;

public interface DefaultConst {

    /*service to activity*/
    String ACTIVITY_ACTION = "BANANAS.GETDATA.ACTIVITY.ACTION.RECEIVER";
    String GETDATA_SERVICE_ACTION = "BANANAS.GETDATA.SERVICE.ACTIONT.RECEIVER";
    String GETDATA = "GETDATA";
    String PLAYCONTROL = "PLAYCONTROL";
    int PLAYCONTROL_pause = 0;
    int PLAYCONTROL_PLAY = 1;

    String ok_b = "ok_b";

    String CMD = "CMD";
    int IO_REQUEST = 100;
    int IO_RESULT = 200;
    int IO_EVENT = 300;
    int NATIVE_ACTION = 400;
    int UPDATE_UI = 500;
    int ERROR = -500;

}
