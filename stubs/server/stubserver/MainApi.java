/*
 * Part of the stand-in for the app's server (see StubServer): what the main screen and
 * its hosts ask for: daily login reward, location, report reasons, notice counts, ban
 * state, version check, profile fields, share rewards, shop pay sign and ads, the game,
 * and the push account.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MainApi extends Api {

    private final Random random = new Random();
    /** topic id -> the users who were rewarded for sharing it. */
    private final Map<Integer, Set<Integer>> sharers = new HashMap<>();

    public MainApi(Store db) {
        super(db);
    }

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("user/getbananabylogin.json", this::bananaByLogin);
        routes.put("user/updateusercity.json", this::updateCity);
        routes.put("group/getreportreasonlist.json",
                r -> list("reportReasonList", "reportReason", db.reportReasons));
        routes.put("user/getnotifycount.json", this::notifyCount);
        routes.put("user/getuserisreport.json", this::userIsReport);
        routes.put("user/checkversion.json", this::checkVersion);
        routes.put("user/updateusertips.json", r -> setField(r, "tips", "Tips"));
        routes.put("user/updateuserdescription.json", r -> setField(r, "description", "Description"));
        routes.put("user/updateusernickname.json", r -> setField(r, "nickName", "NickName"));
        routes.put("user/updateuserbirthday.json", r -> setField(r, "birthday", "Birthday"));
        routes.put("user/getbananabyshare.json", this::bananaByShare);
        routes.put("user/getbananabyappshare.json", this::bananaByAppShare);
        routes.put("product/getalipaysign.json", r -> ok("signInfo", db.alipay));
        routes.put("product/getrandomproduct.json", this::randomProduct);
        routes.put("user/getusergameinfo.json", this::gameInfo);
        routes.put("user/updateuserinfoforgame.json", this::updateGameInfo);
        routes.put("user/getbaichuanusers.json", this::baichuanUser);
    }

    static JSONObject bananaCount(int banana, int exp) {
        JSONObject o = new JSONObject();
        o.put("bananaCount", banana);
        o.put("exp", exp);
        return o;
    }

    /** POST UserId, Imei, Imsi: the first call of a day gives the login reward. Key bananaCountInfo. */
    JSONObject bananaByLogin(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        if (Store.today().equals(u.getString("lastLogin"))) {
            return ok("bananaCountInfo", bananaCount(0, 0));
        }
        u.put("lastLogin", Store.today());
        int banana = db.rewards.getIntValue("loginBanana");
        int exp = db.rewards.getIntValue("loginExp");
        db.reward(u, banana, exp);
        return ok("bananaCountInfo", bananaCount(banana, exp));
    }

    /** POST UserId, City, Province, Area, Coordinate ("lat,lng"). */
    JSONObject updateCity(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        u.put("city", r.str("City"));
        u.put("province", r.str("Province"));
        u.put("area", r.str("Area"));
        u.put("coordinate", r.str("Coordinate"));
        return ok();
    }

    /** GET UserId, SNotifyId (newest system notice seen). Key notifyCount: what came since each list was last read. */
    JSONObject notifyCount(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        int uid = u.getIntValue("userId");
        int system = 0;
        for (JSONObject n : db.notices) {
            system += n.getIntValue("id") > r.num("SNotifyId") ? 1 : 0;
        }
        JSONObject o = new JSONObject();
        o.put("supportInCount", db.unseen(u, "SupportIn", db.supportIn(uid)));
        o.put("supportOutCount", db.unseen(u, "SupportOut", db.supportOut(uid)));
        o.put("commentCount", db.unseen(u, "Comment", db.commentsFor(uid)));
        o.put("atCount", db.unseen(u, "At", db.atTopics(uid)));
        o.put("systemCount", system);
        return ok("notifyCount", o);
    }

    /** GET UserId. Key userIsReport: isReport 1 while the user is banned. */
    JSONObject userIsReport(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("isReport", u.getIntValue("isReport"));
        return ok("userIsReport", o);
    }

    /** GET Version (the client's, e.g. "1.0.0"): key client with the newest version when it is newer, else "1010". */
    JSONObject checkVersion(Req r) {
        JSONObject newest = db.versions.get(db.versions.size() - 1);
        String mine = r.str("version");
        if (!mine.matches("[0-9.]+") || compare(newest.getString("newVersion"), mine) <= 0) {
            return fail(NO_DATA);
        }
        return ok("client", newest);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** POST UserId and one profile value. */
    JSONObject setField(Req r, String field, String param) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        u.put(field, r.str(param));
        return ok();
    }

    /** POST UserId, TopicId: a topic was shared; only a user's first share of it is rewarded. Key bananaCountInfo. */
    JSONObject bananaByShare(Req r) {
        JSONObject u = user(r, "UserId");
        JSONObject t = db.topics.get(r.num("TopicId"));
        if (u == null || t == null) {
            return fail(REFUSED);
        }
        t.put("shareCount", t.getIntValue("shareCount") + 1);
        if (!sharers.computeIfAbsent(t.getIntValue("id"), k -> new HashSet<>()).add(u.getIntValue("userId"))) {
            return fail(REFUSED);
        }
        return reward(u, "shareBanana", "shareExp");
    }

    /** POST UserId: the app was shared. Key bananaCountInfo. */
    JSONObject bananaByAppShare(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        return reward(u, "appShareBanana", "appShareExp");
    }

    private JSONObject reward(JSONObject u, String bananaKey, String expKey) {
        int banana = db.rewards.getIntValue(bananaKey);
        int exp = db.rewards.getIntValue(expKey);
        db.reward(u, banana, exp);
        return ok("bananaCountInfo", bananaCount(banana, exp));
    }

    /** Key product: one of the shop's products, for the ad row of a topic list. */
    JSONObject randomProduct(Req r) {
        if (db.products.isEmpty()) {
            return fail(NO_DATA);
        }
        return ok("product", db.products.get(random.nextInt(db.products.size())));
    }

    /** GET UserId. Key gameInfo: the user's last game result. */
    JSONObject gameInfo(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject g = u.getJSONObject("game");
        JSONObject o = new JSONObject();
        o.put("isShare", g == null ? "0" : g.getString("isShare"));
        o.put("nickName", g == null ? u.getString("nickName") : g.getString("nickName"));
        o.put("headUrl", g == null ? u.getString("headUrl") : g.getString("headUrl"));
        o.put("playTimes", g == null ? "0" : g.getString("playTimes"));
        return ok("gameInfo", o);
    }

    /** POST isShare, UserId, NickName, headUrl, sex, totalBanana, playTime, playTimes. */
    JSONObject updateGameInfo(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject g = new JSONObject();
        for (String k : new String[]{"isShare", "nickName", "headUrl", "sex", "totalBanana", "playTime", "playTimes"}) {
            g.put(k, r.str(k));
        }
        u.put("game", g);
        return ok();
    }

    /** GET UserId. Key baiChuanUsers: the user's push/chat account. */
    JSONObject baichuanUser(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("account", "banana" + u.getIntValue("userId"));
        o.put("password", "pw" + u.getIntValue("userId"));
        return ok("baiChuanUsers", o);
    }
}
