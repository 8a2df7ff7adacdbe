/*
 * Part of the stand-in for the app's server (see StubServer): topics (posts with
 * pictures, voice and continuations), their feeds, comments, likes, reports and uploads.
 * Topic lists are newest first unless a sort says otherwise; the viewer is the UserId
 * (or userid) parameter.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PostsApi extends Api {

    public PostsApi(Store db) {
        super(db);
    }

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("group/getfindtopiclist.json", this::findTopics);
        routes.put("group/getlastrecommendlist2.json", this::daily);
        routes.put("group/getfriendscirclelist.json", this::friendsCircle);
        routes.put("user/getmytopiclist.json", this::myTopics);
        routes.put("group/gettopicdetail2.json", this::detail);
        routes.put("group/gettopiccommentlist.json", this::commentList);
        routes.put("group/getsupportlist.json", this::supportList);
        routes.put("group/addtopicsupport.json", r -> like(r, true));
        routes.put("group/canceltopicsupport.json", r -> like(r, false));
        routes.put("group/addtopiccommentsupport.json", r -> likeComment(r, true));
        routes.put("group/canceltopiccommentsupport.json", r -> likeComment(r, false));
        routes.put("group/addtopiccomment.json", this::addComment);
        routes.put("group/reportuser.json", r -> report(r, "ObjectUserId"));
        routes.put("group/reportcomment.json", r -> report(r, "CommentId"));
        routes.put("group/reportgouda.json", r -> report(r, "GoudaId"));
        routes.put("group/reporttopic.json", r -> report(r, "TopicId"));
        routes.put("group/uploadtopicpicture.json", this::uploadPicture);
        routes.put("group/uploadtopicvoice.json", this::uploadVoice);
        routes.put("group/addtopic.json", this::addTopic);
        routes.put("group/addtopicextend.json", this::extendTopic);
        routes.put("group/deletetopic.json", this::deleteTopic);
        routes.put("user/getnotifyofcomment.json", this::commentNotices);
    }

    // ---- views ----

    static JSONArray pictures(JSONObject t) {
        JSONArray p = t.getJSONArray("pictureList");
        return p == null ? new JSONArray() : p;
    }

    /** A topic as the lists show it (GroupTopic, Topic). */
    public static JSONObject topicRow(Store db, JSONObject t, int viewer) {
        JSONObject u = db.user(t.getIntValue("creator"));
        JSONObject g = db.groups.get(t.getIntValue("groupId"));
        int id = t.getIntValue("id");
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("creator", t.getString("creator"));
        for (String k : new String[]{"title", "content", "createtime", "address", "webUrl", "voice"}) {
            o.put(k, s(t, k));
        }
        o.put("topicType", t.getIntValue("topicType"));
        o.put("voiceLength", t.getIntValue("voiceLength"));
        o.put("isAnonymous", t.getIntValue("isAnonymous"));
        o.put("nickName", s(u, "nickName"));
        o.put("headUrl", s(u, "headUrl"));
        o.put("sex", u.getIntValue("sex"));
        o.put("level", u.getIntValue("level"));
        o.put("levelName", s(u, "levelName"));
        o.put("groupId", t.getIntValue("groupId"));
        o.put("groupName", s(g, "groupName"));
        o.put("groupTypeId", g == null ? 0 : g.getIntValue("groupTypeId"));
        o.put("supportCount", db.likeCount(id));
        o.put("commentCount", db.commentsOf(id).size());
        o.put("shareCount", t.getIntValue("shareCount"));
        o.put("isSupport", db.liked(id, viewer) ? 1 : 0);
        o.put("pictureList", pictures(t));
        o.put("shareUrl", "http://share.stub.example/topic/" + id + ".html");
        return o;
    }

    public static List<JSONObject> topicRows(Store db, List<JSONObject> topics, int viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : topics) {
            out.add(topicRow(db, t, viewer));
        }
        return out;
    }

    /** All topics, newest first. */
    public static List<JSONObject> newest(Store db) {
        List<JSONObject> all = new ArrayList<>(db.topics.values());
        Collections.reverse(all);
        return all;
    }

    JSONObject commentRow(JSONObject c, int viewer) {
        JSONObject u = db.user(c.getIntValue("creator"));
        int id = c.getIntValue("id");
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("creator", c.getIntValue("creator"));
        o.put("topicId", c.getIntValue("topicId"));
        o.put("content", s(c, "content"));
        o.put("createtime", s(c, "createtime"));
        o.put("isAnonymous", c.getIntValue("isAnonymous"));
        o.put("nickName", s(u, "nickName"));
        o.put("headUrl", s(u, "headUrl"));
        o.put("sex", u.getIntValue("sex"));
        o.put("level", u.getIntValue("level"));
        o.put("levelName", s(u, "levelName"));
        o.put("supportCount", db.likersOf(id).size());
        o.put("isSupport", db.likersOf(id).contains(viewer) ? 1 : 0);
        JSONObject to = db.comments.get(c.getIntValue("commentId"));
        o.put("toCommenterName", to == null ? "" : s(db.user(to.getIntValue("creator")), "nickName"));
        o.put("toContent", s(to, "content"));
        o.put("toIsAnonymous", to == null ? 0 : to.getIntValue("isAnonymous"));
        return o;
    }

    // ---- feeds ----

    /** GET UserId, pageIndex, pageSize, sort (2 hot, 1 new, 0 same city as the viewer). */
    JSONObject findTopics(Req r) {
        int viewer = r.num("UserId");
        List<JSONObject> all = newest(db);
        int sort = r.num("sort", 1);
        if (sort == 2) {
            all.sort(Comparator.comparingInt((JSONObject t) ->
                    -(db.likeCount(t.getIntValue("id")) + db.commentsOf(t.getIntValue("id")).size())));
        } else if (sort == 0) {
            String city = s(db.user(viewer), "city");
            all.removeIf(t -> city.isEmpty() || !city.equals(s(db.user(t.getIntValue("creator")), "city")));
        }
        return list("topicList", "topic", topicRows(db, page(r, all), viewer));
    }

    /** GET userid, date (yyyyMMdd, optional): the recommendations of the newest day before date. */
    JSONObject daily(Req r) {
        int viewer = r.num("userid");
        String before = r.str("date");
        String day = "";
        for (JSONObject d : db.recommends) {
            String dd = s(d, "createtime").substring(0, 10).replace("-", "");
            if ((before.isEmpty() || dd.compareTo(before) < 0) && dd.compareTo(day) > 0) {
                day = dd;
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : db.recommends) {
            if (!day.isEmpty() && s(d, "createtime").substring(0, 10).replace("-", "").equals(day)) {
                out.add(0, recommendRow(d, viewer));
            }
        }
        return list("recommendList", "indexRecommend", out);
    }

    /** An IndexRecommend: type 1 topic, 2 group, 3 web page. */
    JSONObject recommendRow(JSONObject d, int viewer) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "type", "displayType", "createtime", "title", "content", "imgUrl", "webUrl"}) {
            o.put(k, d.get(k) == null ? "" : d.get(k));
        }
        JSONObject t = db.topics.get(d.getIntValue("topicId"));
        JSONObject g = db.groups.get(d.getIntValue("groupid"));
        if (d.getIntValue("type") == 1 && t != null) {
            JSONObject row = topicRow(db, t, viewer);
            o.put("topicId", row.get("id"));
            o.put("topicType", String.valueOf(row.get("topicType")));
            o.put("creator", row.get("creator"));
            o.put("createrNickName", row.get("nickName"));
            o.put("headUrl", row.get("headUrl"));
            o.put("title", row.get("title"));
            o.put("content", row.get("content"));
            o.put("webUrl", row.get("webUrl"));
            o.put("isSupport", row.get("isSupport"));
            o.put("supportCount", row.get("supportCount"));
            o.put("commentCount", row.get("commentCount"));
            JSONArray p = pictures(t);
            if (s(d, "imgUrl").isEmpty() && !p.isEmpty()) {
                o.put("imgUrl", p.getJSONObject(0).getString("bigImgUrl"));
            }
        } else if (d.getIntValue("type") == 2 && g != null) {
            o.put("groupid", g.getIntValue("id"));
            o.put("groupName", s(g, "groupName"));
            o.put("title", s(g, "groupName"));
            o.put("content", s(g, "groupDescription"));
        }
        return o;
    }

    /** GET userid, pageIndex, pageSize: topics of the users followed (not the anonymous ones). */
    JSONObject friendsCircle(Req r) {
        int viewer = r.num("userid");
        List<Integer> following = db.followingOf(viewer);
        List<JSONObject> all = newest(db);
        all.removeIf(t -> !following.contains(t.getIntValue("creator")) || t.getIntValue("isAnonymous") == 1);
        return list("friendCircleList", "friendCircle", topicRows(db, page(r, all), viewer));
    }

    /** GET userid, pageIndex, pageSize: the user's own topics. */
    JSONObject myTopics(Req r) {
        int viewer = r.num("userid");
        List<JSONObject> all = newest(db);
        all.removeIf(t -> t.getIntValue("creator") != viewer);
        return list("topicList", "topic", topicRows(db, page(r, all), viewer));
    }

    // ---- one topic ----

    /** GET UserId, TopicId. Key topicDetail: the topic, its author and its parts (contentList). */
    JSONObject detail(Req r) {
        JSONObject t = db.topics.get(r.num("TopicId"));
        if (t == null) {
            return fail(REFUSED);
        }
        JSONObject o = topicRow(db, t, r.num("UserId"));
        o.put("creator", t.getIntValue("creator"));
        o.put("description", s(db.user(t.getIntValue("creator")), "description"));
        JSONArray parts = new JSONArray();
        parts.add(part(s(t, "content"), pictures(t), s(t, "createtime")));
        JSONArray more = t.getJSONArray("extend");
        if (more != null) {
            parts.addAll(more);
        }
        o.put("contentList", parts);
        return ok("topicDetail", o);
    }

    static JSONObject part(String content, JSONArray pictures, String time) {
        JSONObject p = new JSONObject();
        p.put("content", content);
        p.put("pictureList", pictures);
        p.put("createtime", time);
        return p;
    }

    /** GET UserId, TopicId, pageIndex, pageSize, sort (1 oldest first, 0 newest first); commentCount: all of them. */
    JSONObject commentList(Req r) {
        List<JSONObject> all = db.commentsOf(r.num("TopicId"));
        if (r.num("sort", 1) == 0) {
            Collections.reverse(all);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : page(r, all)) {
            out.add(commentRow(c, r.num("UserId")));
        }
        JSONObject extra = new JSONObject();
        extra.put("commentCount", all.size());
        return list("topicCommentList", "topicComment", out, extra);
    }

    /** GET TopicId: who liked it, newest first. */
    JSONObject supportList(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : db.topicLikes) {
            if (l.getIntValue("topicId") == r.num("TopicId")) {
                out.add(0, db.person(db.user(l.getIntValue("userId"))));
            }
        }
        return list("supportList", "support", out);
    }

    /** POST UserId, TopicId. Key topicSupport: the new count. */
    JSONObject like(Req r, boolean add) {
        JSONObject u = user(r, "UserId");
        int topicId = r.num("TopicId");
        if (u == null || !db.topics.containsKey(topicId)) {
            return fail(REFUSED);
        }
        int uid = u.getIntValue("userId");
        JSONObject l = db.topicLike(topicId, uid);
        if (add && l == null) {
            l = new JSONObject();
            l.put("id", db.nextId());
            l.put("topicId", topicId);
            l.put("userId", uid);
            l.put("createtime", Store.now());
            db.topicLikes.add(l);
        } else if (!add && l != null) {
            db.topicLikes.remove(l);
        }
        JSONObject o = new JSONObject();
        o.put("topicSupportCount", db.likeCount(topicId));
        return ok("topicSupport", o);
    }

    /** POST UserId, TopicCommentId. Key topicCommentSupport: the new count. */
    JSONObject likeComment(Req r, boolean add) {
        JSONObject u = user(r, "UserId");
        int commentId = r.num("TopicCommentId");
        if (u == null || !db.comments.containsKey(commentId)) {
            return fail(REFUSED);
        }
        if (add) {
            db.likersOf(commentId).add(u.getIntValue("userId"));
        } else {
            db.likersOf(commentId).remove(u.getIntValue("userId"));
        }
        JSONObject o = new JSONObject();
        o.put("topicCommentSupportCount", db.likersOf(commentId).size());
        return ok("topicCommentSupport", o);
    }

    /** POST CommenterId, TopicId, Content, IsAnonymous, CommentId and ToCommenterId (a reply). Key returnInfo. */
    JSONObject addComment(Req r) {
        JSONObject u = user(r, "CommenterId");
        int topicId = r.num("TopicId");
        if (u == null || !db.topics.containsKey(topicId) || r.str("Content").trim().isEmpty()) {
            return fail(REFUSED);
        }
        JSONObject c = new JSONObject();
        c.put("id", db.nextId());
        c.put("topicId", topicId);
        c.put("creator", u.getIntValue("userId"));
        c.put("content", r.str("Content"));
        c.put("isAnonymous", r.num("IsAnonymous"));
        c.put("commentId", r.num("CommentId"));
        c.put("toCommenterId", r.num("ToCommenterId"));
        c.put("createtime", Store.now());
        db.comments.put(c.getIntValue("id"), c);
        return reward(u, "commentBanana", "commentExp");
    }

    private JSONObject reward(JSONObject u, String bananaKey, String expKey) {
        int banana = db.rewards.getIntValue(bananaKey);
        int exp = db.rewards.getIntValue(expKey);
        db.reward(u, banana, exp);
        return ok("returnInfo", MainApi.bananaCount(banana, exp));
    }

    /** POST UserId, ReasonId and the reported object's id under idParam. */
    JSONObject report(Req r, String idParam) {
        if (user(r, "UserId") == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("userId", r.num("UserId"));
        o.put("kind", idParam);
        o.put("objectId", r.num(idParam));
        o.put("reasonId", r.num("ReasonId"));
        o.put("createtime", Store.now());
        db.reports.add(o);
        return ok();
    }

    // ---- new topics ----

    /** Multipart parts big and small. Key picture: their URLs. */
    JSONObject uploadPicture(Req r) {
        Req.Upload big = r.file("big");
        Req.Upload small = r.file("small");
        if (big == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("bigPic", db.keepFile(big.bytes, big.fileName));
        o.put("smallPic", small == big ? o.get("bigPic") : db.keepFile(small.bytes, small.fileName));
        return ok("picture", o);
    }

    /** Multipart, one file. Key voice: its URL (path). */
    JSONObject uploadVoice(Req r) {
        Req.Upload f = r.file("voice");
        if (f == null) {
            return fail(REFUSED);
        }
        JSONObject o = new JSONObject();
        o.put("path", db.keepFile(f.bytes, f.fileName));
        return ok("voice", o);
    }

    /** The pictures of a new topic or part: comma lists BigImgUrl, SmallImgUrl, ImgWidth, ImgHeight. */
    static JSONArray pictures(Req r) {
        List<String> big = split(r.str("BigImgUrl"));
        List<String> small = split(r.str("SmallImgUrl"));
        List<String> width = split(r.str("ImgWidth"));
        List<String> height = split(r.str("ImgHeight"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < big.size(); i++) {
            JSONObject p = new JSONObject();
            p.put("bigImgUrl", big.get(i));
            p.put("smallImgUrl", i < small.size() ? small.get(i) : big.get(i));
            p.put("imgWidth", i < width.size() ? width.get(i) : "");
            p.put("imgHeight", i < height.size() ? height.get(i) : "");
            out.add(p);
        }
        return out;
    }

    /**
     * POST CreatorId, GroupId, Title, Content, IsAnonymous, Address, Voice, VoiceLength,
     * BigImgUrl, SmallImgUrl, Peoples (ids to tell). Key returnInfo: the reward.
     */
    JSONObject addTopic(Req r) {
        JSONObject u = user(r, "CreatorId");
        if (u == null || !db.groups.containsKey(r.num("GroupId"))) {
            return fail(REFUSED);
        }
        JSONObject t = new JSONObject();
        t.put("id", db.nextId());
        t.put("groupId", r.num("GroupId"));
        t.put("creator", u.getIntValue("userId"));
        t.put("title", r.str("Title"));
        t.put("content", r.str("Content"));
        t.put("createtime", Store.now());
        t.put("address", r.str("Address"));
        t.put("isAnonymous", r.num("IsAnonymous"));
        t.put("topicType", 1);
        t.put("voice", r.str("Voice"));
        t.put("voiceLength", r.num("VoiceLength"));
        t.put("pictureList", pictures(r));
        JSONArray peoples = new JSONArray();
        for (String p : split(r.str("Peoples"))) {
            peoples.add(Integer.parseInt(p));
        }
        t.put("peoples", peoples);
        t.put("shareCount", 0);
        db.topics.put(t.getIntValue("id"), t);
        return reward(u, "topicBanana", "topicExp");
    }

    /** POST CreatorId, TopicId, Content, BigImgUrl, SmallImgUrl: the author continues the topic. */
    JSONObject extendTopic(Req r) {
        JSONObject t = db.topics.get(r.num("TopicId"));
        if (t == null || t.getIntValue("creator") != r.num("CreatorId")) {
            return fail(REFUSED);
        }
        JSONArray more = t.getJSONArray("extend");
        if (more == null) {
            more = new JSONArray();
            t.put("extend", more);
        }
        more.add(part(r.str("Content"), pictures(r), Store.now()));
        return ok();
    }

    /** POST UserId, TopicId: the author deletes a topic, with its comments and likes. */
    JSONObject deleteTopic(Req r) {
        int id = r.num("TopicId");
        JSONObject t = db.topics.get(id);
        if (t == null || t.getIntValue("creator") != r.num("UserId")) {
            return fail(REFUSED);
        }
        db.topics.remove(id);
        db.comments.values().removeIf(c -> c.getIntValue("topicId") == id);
        db.topicLikes.removeIf(l -> l.getIntValue("topicId") == id);
        return ok();
    }

    /** GET UserId: comments on the user's topics and replies to the user (NotificationOfComment). */
    JSONObject commentNotices(Req r) {
        JSONObject u = user(r, "UserId");
        if (u == null) {
            return fail(REFUSED);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.commentsFor(u.getIntValue("userId"))) {
            JSONObject t = db.topics.get(c.getIntValue("topicId"));
            JSONObject from = db.user(c.getIntValue("creator"));
            JSONObject o = new JSONObject();
            o.put("id", c.get("id"));
            o.put("userId", from.getString("userId"));
            o.put("nickName", c.getIntValue("isAnonymous") == 1 ? "匿名" : s(from, "nickName"));
            o.put("headUrl", c.getIntValue("isAnonymous") == 1 ? "" : s(from, "headUrl"));
            o.put("topicId", t.getIntValue("id"));
            o.put("topicType", t.getString("topicType"));
            o.put("content", s(t, "content"));
            o.put("operationContent", s(c, "content"));
            o.put("pictureList", pictures(t));
            o.put("createtime", s(c, "createtime"));
            out.add(o);
        }
        db.markSeen(u, "Comment");
        return list("notifyOfCommentList", "notifyOfComment", page(r, out));
    }
}
