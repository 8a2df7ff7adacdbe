/*
 * Part of the stand-in for the app's server (see StubServer): the start path.
 * A device is activated by its IMEI (one user per device); the user's sex starts unknown.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class CoreApi extends Api {

    public CoreApi(Store db) {
        super(db);
    }

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("user/activateuser.json", this::activateUser);
        routes.put("user/getsexisnull.json", this::getSexIsNull);
        routes.put("user/updateusersex.json", this::updateUserSex);
    }

    /** POST Imei, Imsi, UserId: finds the device's user or makes one. Key userInfo. */
    JSONObject activateUser(Req r) {
        JSONObject u = db.user(r.num("UserId"));
        if (u == null) {
            u = db.userByImei(r.str("Imei"));
        }
        if (u == null) {
            u = db.newUser();
            u.put("imei", r.str("Imei"));
            u.put("imsi", r.str("Imsi"));
        }
        return ok("userInfo", db.person(u));
    }

    /** GET UserId. Key userSexInfo: sexIsnull 1 when the sex is unknown, else 0 and sex. */
    JSONObject getSexIsNull(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        int sex = u.getIntValue("sex");
        o.put("sexIsnull", sex < 0 ? 1 : 0);
        o.put("sex", Math.max(sex, 0));
        return ok("userSexInfo", o);
    }

    /** POST UserId, Sex (0 man, 1 woman). Key status. */
    JSONObject updateUserSex(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        u.put("sex", r.num("Sex"));
        return ok();
    }
}
