/*
 * Part of the stand-in for the app's server (see StubServer): people. Sign-in (profile
 * on the activated user, third-party accounts), user spaces, follows and fans, people
 * lists (recommended, nearby), notices, the points exchange, password and head picture.
 * In the app's naming a follow is {UserId: the followed, FriendId: the follower}.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UsersApi extends Api {

    private final Random random = new Random();

    public UsersApi(Store db) {
        super(db);
    }

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("user/getrandomheadandnickname.json", this::randomHead);
        routes.put("user/updateuserinfo.json", this::updateUserInfo);
        routes.put("user/updateuserinfoofuploadimg.json", this::updateUserInfo);
        routes.put("user/registerbythird.json", this::registerByThird);
        routes.put("user/getuserspaceinfo.json", r -> space(user(r, "userid"), r.num("userid")));
        routes.put("user/getothersuserspaceinfo.json", r -> space(user(r, "OthersUserId"), r.num("UserId")));
        routes.put("user/getotherstopiclist.json", this::othersTopics);
        routes.put("user/getothersuserspaceinfobybaichuan.json", r -> space(byAccount(r), r.num("UserId")));
        routes.put("user/getotherstopiclistbybaichuan.json", this::othersTopics);
        routes.put("user/getfanslist.json", this::fans);
        routes.put("user/getattentionlist.json", this::attentions);
        routes.put("user/addattention.json", r -> follow(r, true));
        routes.put("user/cancelattention.json", r -> follow(r, false));
        routes.put("user/getuserrecomendlist.json", this::recommendUsers);
        routes.put("user/getuseroftj.json", this::tjUsers);
        routes.put("user/getnearbypeoplelist.json", this::nearby);
        routes.put("user/getnotityofsystem.json", this::systemNotices);
        routes.put("user/getnotifyofsupportin.json", r -> supports(r, true));
        routes.put("user/getnotifyofsupportout.json", r -> supports(r, false));
        routes.put("user/getnotifyofinviteanswer.json", this::atNotices);
        routes.put("user/getexchangelist.json", this::exchangeList);
        routes.put("user/getreceiveinfo.json", this::receiveInfo);
        routes.put("user/exchange.json", this::exchange);
        routes.put("user/updatepassword.json", this::updatePassword);
        routes.put("user/uploadheadimg.json", this::uploadHead);
        routes.put("user/updateisprivatechat.json", this::privateChat);
    }

    // ---- sign-in ----

    /** Key headAndNickname: a name and head for a man (nickName, headUrl) and a woman (nickName1, headUrl1). */
    JSONObject randomHead(Req r) {
        if (db.randomHeads.isEmpty()) {
            return fail(NO_DATA);
        }
        return ok("headAndNickname", db.randomHeads.get(random.nextInt(db.randomHeads.size())));
    }

    /** POST UserId, NickName, Sex and HeadUrl, or a head picture (multipart): the user's profile. */
    JSONObject updateUserInfo(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null || r.str("NickName").trim().isEmpty()) {
            return fail(REFUSED);
        }
        Req.Upload head = r.file("head");
        u.put("nickName", r.str("NickName"));
        u.put("sex", r.num("Sex"));
        u.put("headUrl", head != null ? db.keepFile(head.bytes, head.fileName) : r.str("HeadUrl"));
        return ok();
    }

    /** POST Account, from, NickName, HeadUrl, userid, imei, imsi. Key userInfo: the account's user. */
    JSONObject registerByThird(Req r) {
        if (r.str("Account").isEmpty()) {
            return fail(REFUSED);
        }
        JSONObject u = db.userByAccount(r.str("Account"));
        if (u == null) {
            u = db.user(r.num("userid"));
            if (u == null || !s(u, "account").isEmpty()) {
                u = db.newUser();
                u.put("imei", r.str("imei"));
                u.put("imsi", r.str("imsi"));
            }
            u.put("account", r.str("Account"));
            u.put("from", r.num("from"));
        }
        if (s(u, "nickName").isEmpty()) {
            u.put("nickName", r.str("NickName"));
        }
        if (s(u, "headUrl").isEmpty()) {
            u.put("headUrl", r.str("HeadUrl"));
        }
        return ok("userInfo", db.person(u));
    }

    // ---- spaces ----

    /** Likes and comments by a on b's topics. */
    int intimacy(int a, int b) {
        int n = 0;
        for (JSONObject l : db.topicLikes) {
            JSONObject t = db.topics.get(l.getIntValue("topicId"));
            n += l.getIntValue("userId") == a && t != null && t.getIntValue("creator") == b ? 1 : 0;
        }
        for (JSONObject c : db.comments.values()) {
            JSONObject t = db.topics.get(c.getIntValue("topicId"));
            n += c.getIntValue("creator") == a && t != null && t.getIntValue("creator") == b ? 1 : 0;
        }
        return n;
    }

    /** The user's topics; others see only the ones not anonymous. */
    List<JSONObject> topicsBy(int userId, int viewer) {
        List<JSONObject> all = PostsApi.newest(db);
        all.removeIf(t -> t.getIntValue("creator") != userId || viewer != userId && t.getIntValue("isAnonymous") == 1);
        return all;
    }

    /** Key userSpaceInfo: u as the viewer sees it (isAttentionT: the viewer follows u; isAttention: u follows the viewer). */
    JSONObject space(JSONObject u, int viewer) {
        if (u == null) {
            return fail(REFUSED);
        }
        int id = u.getIntValue("userId");
        JSONObject o = new JSONObject();
        o.put("userId", String.valueOf(id));
        for (String k : new String[]{"nickName", "headUrl", "description", "birthday", "city", "area", "tips", "levelName"}) {
            o.put(k, s(u, k));
        }
        o.put("sex", u.getIntValue("sex"));
        o.put("level", u.getIntValue("level"));
        o.put("bananaCount", String.valueOf(u.getIntValue("banana")));
        o.put("friendCount", String.valueOf(db.fansOf(id).size()));
        o.put("attentionCount", String.valueOf(db.followingOf(id).size()));
        o.put("groupCount", String.valueOf(db.groupsOf(id).size()));
        o.put("collectionCount", "0");
        o.put("topicCount", topicsBy(id, viewer).size());
        o.put("isAttentionT", db.follows(viewer, id) ? 1 : 0);
        o.put("isAttention", db.follows(id, viewer) ? 1 : 0);
        o.put("isPrivateChat", u.getIntValue("isPrivateChat"));
        o.put("baichuanAccount", "banana" + id);
        o.put("intimacy", intimacy(viewer, id));
        return ok("userSpaceInfo", o);
    }

    /** The user of the chat account in Account ("banana<id>", see getbaichuanusers). */
    JSONObject byAccount(Req r) {
        String a = r.str("Account");
        return a.startsWith("banana") ? db.user(Integer.parseInt(a.substring(6))) : null;
    }

    /** GET OthersUserId (or Account), pageIndex, pageSize. */
    JSONObject othersTopics(Req r) {
        int viewer = r.num("userid", -1);
        JSONObject u = r.params.containsKey("Account") ? byAccount(r) : user(r, "OthersUserId");
        if (u == null) {
            return fail(REFUSED);
        }
        List<JSONObject> all = topicsBy(u.getIntValue("userId"), viewer);
        return list("topicList", "topic", PostsApi.topicRows(db, page(r, all), viewer));
    }

    // ---- follows ----

    /** GET UserId, PageIndex, PageSize: who follows the user; isAtten 1 when the user follows back. */
    JSONObject fans(Req r) {
        int owner = r.num("UserId");
        List<JSONObject> out = new ArrayList<>();
        for (int id : db.fansOf(owner)) {
            JSONObject o = db.person(db.user(id));
            o.put("userId", String.valueOf(id));
            o.put("isAtten", db.follows(owner, id) ? 1 : 0);
            o.put("intimacy", intimacy(id, owner));
            out.add(o);
        }
        return list("fansList", "fans", page(r, out));
    }

    /** GET UserId: whom the user follows, newest first. */
    JSONObject attentions(Req r) {
        int owner = r.num("UserId");
        List<JSONObject> out = new ArrayList<>();
        for (int id : db.followingOf(owner)) {
            JSONObject o = db.person(db.user(id), owner);
            o.put("intimacy", intimacy(owner, id));
            out.add(o);
        }
        return list("attentionList", "attention", page(r, out));
    }

    /** POST UserId (to follow or drop), FriendId (the follower). */
    JSONObject follow(Req r, boolean add) {
        JSONObject who = user(r, "UserId");
        JSONObject me = user(r, "FriendId");
        if (who == null || me == null || who == me) {
            return fail(REFUSED);
        }
        int whoId = who.getIntValue("userId");
        int meId = me.getIntValue("userId");
        JSONObject f = db.follow(meId, whoId);
        if (add && f == null) {
            f = new JSONObject();
            f.put("userId", whoId);
            f.put("friendId", meId);
            f.put("createtime", Store.now());
            db.follows.add(f);
        } else if (!add && f != null) {
            db.follows.remove(f);
        }
        return ok();
    }

    // ---- people lists ----

    /** Users with a profile, other than the viewer, most experienced first. */
    List<JSONObject> people(int viewer) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject u : db.users.values()) {
            if (u.getIntValue("userId") != viewer && !s(u, "nickName").isEmpty()) {
                all.add(u);
            }
        }
        all.sort(Comparator.comparingInt(u -> -u.getIntValue("exp")));
        return all;
    }

    List<JSONObject> rows(List<JSONObject> users, int viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) {
            out.add(db.person(u, viewer));
        }
        return out;
    }

    /** GET userid, pageIndex, pageSize, sort (0 recommended, 1 most active, 2 same city). */
    JSONObject recommendUsers(Req r) {
        int viewer = r.num("userid");
        List<JSONObject> all = people(viewer);
        if (r.num("sort") == 1) {
            all.sort(Comparator.comparingInt(u -> -activity(u.getIntValue("userId"))));
        } else if (r.num("sort") == 2) {
            String city = s(db.user(viewer), "city");
            all.removeIf(u -> city.isEmpty() || !city.equals(s(u, "city")));
        }
        return list("userRecommendList", "userRecommend", rows(page(r, all), viewer));
    }

    /** How much a user did: topics, comments and likes. */
    int activity(int userId) {
        int n = 0;
        for (JSONObject t : db.topics.values()) {
            n += t.getIntValue("creator") == userId ? 1 : 0;
        }
        for (JSONObject c : db.comments.values()) {
            n += c.getIntValue("creator") == userId ? 1 : 0;
        }
        for (JSONObject l : db.topicLikes) {
            n += l.getIntValue("userId") == userId ? 1 : 0;
        }
        return n;
    }

    /** GET pageIndex, pageSize (UserId if sent): recommended people to @. */
    JSONObject tjUsers(Req r) {
        int viewer = r.num("UserId");
        return list("tjList", "tj", rows(page(r, people(viewer)), viewer));
    }

    /** GET UserId, Sex (0, 1; 2 any), IsOnline (1 online only), pageIndex, pageSize: nearest first. */
    JSONObject nearby(Req r) {
        int viewer = r.num("UserId");
        double[] here = where(db.user(viewer));
        int sex = r.num("Sex", 2);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : people(viewer)) {
            double[] there = where(u);
            if (here == null || there == null || sex != 2 && u.getIntValue("sex") != sex
                    || r.num("IsOnline") == 1 && u.getIntValue("online") != 1) {
                continue;
            }
            JSONObject o = db.person(u, viewer);
            o.put("distance", distance(here, there));
            out.add(o);
        }
        out.sort(Comparator.comparingInt(o -> o.getIntValue("distance")));
        return list("nearbyPeopleList", "nearbyPeople", page(r, out));
    }

    static double[] where(JSONObject u) {
        String[] c = s(u, "coordinate").split(",");
        try {
            return c.length == 2 ? new double[]{Double.parseDouble(c[0]), Double.parseDouble(c[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two (lat, lng) points. */
    static int distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    // ---- notices ----

    /** GET PageIndex, PageSize: system notices, newest first. */
    JSONObject systemNotices(Req r) {
        List<JSONObject> all = new ArrayList<>(db.notices);
        Collections.reverse(all);
        return list("notifyOfSystemList", "notifyOfSystem", page(r, all));
    }

    /** A notice about a topic (SupportIn), from the other party. */
    JSONObject topicNotice(int id, JSONObject other, JSONObject t, String time) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("userId", other.getString("userId"));
        o.put("nickName", s(other, "nickName"));
        o.put("headUrl", s(other, "headUrl"));
        o.put("topicId", t.getIntValue("id"));
        o.put("topicType", t.getString("topicType"));
        o.put("content", s(t, "content"));
        o.put("pictureList", PostsApi.pictures(t));
        o.put("createtime", time);
        return o;
    }

    /** GET UserId: likes received on the user's topics (in), or given to others' (out). */
    JSONObject supports(Req r, boolean in) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        int uid = u.getIntValue("userId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : in ? db.supportIn(uid) : db.supportOut(uid)) {
            JSONObject t = db.topics.get(l.getIntValue("topicId"));
            JSONObject other = db.user(in ? l.getIntValue("userId") : t.getIntValue("creator"));
            out.add(topicNotice(l.getIntValue("id"), other, t, s(l, "createtime")));
        }
        db.markSeen(u, in ? "SupportIn" : "SupportOut");
        return in ? list("supportInList", "supportIn", page(r, out)) : list("supportOutList", "supportOut", page(r, out));
    }

    /** GET UserId: topics whose authors asked the user to look (@), as SupportIn rows. */
    JSONObject atNotices(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : db.atTopics(u.getIntValue("userId"))) {
            out.add(topicNotice(t.getIntValue("id"), db.user(t.getIntValue("creator")), t, s(t, "createtime")));
        }
        db.markSeen(u, "At");
        return list("inviteAnswerList", "inviteAnswer", page(r, out));
    }

    // ---- points exchange ----

    /** One exchange a day per user, whatever the gift (the app marks every gift once one is taken). */
    boolean exchangedToday(int userId) {
        for (JSONObject o : db.orders) {
            if (o.getIntValue("userId") == userId && s(o, "createtime").startsWith(Store.today())) {
                return true;
            }
        }
        return false;
    }

    /** GET UserId: the gifts, with the user's bananas and whether the user exchanged today. */
    JSONObject exchangeList(Req r) {
        JSONObject u = user(r, "UserId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : db.gifts.values()) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "productName", "price", "bananaCount", "productImg", "productUrl"}) {
                o.put(k, g.get(k));
            }
            o.put("isOver", g.getIntValue("stock") > 0 ? 0 : 1);
            o.put("isExchange", u != null && exchangedToday(u.getIntValue("userId")) ? 1 : 0);
            o.put("myBananaCount", u == null ? 0 : u.getIntValue("banana"));
            out.add(o);
        }
        return list("exchangeList", "exchange", out);
    }

    /** GET UserId. Key receive: the last shipping address used, and the carrier. */
    JSONObject receiveInfo(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("name", s(u, "receiveName"));
        o.put("mobile", s(u, "receiveMobile"));
        o.put("address", s(u, "receiveAddress"));
        o.put("express", s(db.express, "express"));
        o.put("expressPrice", s(db.express, "expressPrice"));
        return ok("receive", o);
    }

    /** POST UserId, ExchangeId, Name, Mobile, Address: takes the gift's bananas and makes an order. */
    JSONObject exchange(Req r) {
        JSONObject u = user(r, "UserId");
        JSONObject g = db.gifts.get(r.num("ExchangeId"));
        if (u == null || g == null || g.getIntValue("stock") <= 0
                || u.getIntValue("banana") < g.getIntValue("bananaCount")
                || exchangedToday(u.getIntValue("userId"))) {
            return fail(REFUSED);
        }
        u.put("banana", u.getIntValue("banana") - g.getIntValue("bananaCount"));
        g.put("stock", g.getIntValue("stock") - 1);
        u.put("receiveName", r.str("Name"));
        u.put("receiveMobile", r.str("Mobile"));
        u.put("receiveAddress", r.str("Address"));
        JSONObject o = new JSONObject();
        o.put("id", db.nextId());
        o.put("userId", u.getIntValue("userId"));
        o.put("exchangeId", g.getIntValue("id"));
        o.put("name", r.str("Name"));
        o.put("mobile", r.str("Mobile"));
        o.put("address", r.str("Address"));
        o.put("createtime", Store.now());
        db.orders.add(o);
        return ok();
    }

    // ---- account ----

    /** POST UserId, OldPassWord, PassWord (MD5s): the old one must match when one is set. */
    JSONObject updatePassword(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null || r.str("PassWord").isEmpty()
                || !s(u, "password").isEmpty() && !s(u, "password").equalsIgnoreCase(r.str("OldPassWord"))) {
            return fail(REFUSED);
        }
        u.put("password", r.str("PassWord"));
        return ok();
    }

    /** Multipart head picture and userid. Key headUrlInfo: its URL, now the user's head. */
    JSONObject uploadHead(Req r) {
        JSONObject u = user(r, "userid");
        Req.Upload f = r.file("headImage");
        if (u == null || f == null) {
            return fail(REFUSED);
        }
        u.put("headUrl", db.keepFile(f.bytes, f.fileName));
        JSONObject o = new JSONObject();
        o.put("headUrl", u.getString("headUrl"));
        return ok("headUrlInfo", o);
    }

    /** POST UserId, IsPrivateChat. */
    JSONObject privateChat(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        u.put("isPrivateChat", r.num("IsPrivateChat"));
        return ok();
    }
}
