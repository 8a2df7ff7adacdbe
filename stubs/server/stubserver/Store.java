/*
 * Part of the stand-in for the app's server (see StubServer): the in-memory state,
 * seeded from a plain data file (stubs/server/seed.json, or the file named by the
 * system property "stub.seed"). Records are fastjson JSONObjects whose field names are
 * the ones the app reads; relations (members, likes, follows) are kept beside them.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> gifts = new LinkedHashMap<>();
    /** user id -> ids of the groups joined, in joining order. */
    public final Map<Integer, Set<Integer>> members = new HashMap<>();
    /** {topicId, userId, createtime}, oldest first. */
    public final List<JSONObject> topicLikes = new ArrayList<>();
    /** comment id -> ids of the users who liked it. */
    public final Map<Integer, Set<Integer>> commentLikes = new HashMap<>();
    /** {userId: followed, friendId: follower, createtime}, oldest first (the app's addattention naming). */
    public final List<JSONObject> follows = new ArrayList<>();
    public final List<JSONObject> notices = new ArrayList<>();
    public final List<JSONObject> reportReasons = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> banners = new ArrayList<>();
    public final List<JSONObject> versions = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> products = new ArrayList<>();
    public final List<JSONObject> recommends = new ArrayList<>();
    public final List<JSONObject> randomHeads = new ArrayList<>();
    public JSONObject alipay = new JSONObject();
    public JSONObject rewards = new JSONObject();
    /** the carrier and fee shown with every exchange. */
    public JSONObject express = new JSONObject();
    /** uploaded files by name ("<id>.<ext>"), served under /files/. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;

    public static Store load() {
        String path = System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            return new Store(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new RuntimeException("cannot read the seed " + path, e);
        }
    }

    public Store(String seedJson) {
        JSONObject s = JSON.parseObject(seedJson);
        index(s.getJSONArray("users"), users, "userId");
        index(s.getJSONArray("groups"), groups, "id");
        index(s.getJSONArray("topics"), topics, "id");
        index(s.getJSONArray("comments"), comments, "id");
        index(s.getJSONArray("gifts"), gifts, "id");
        JSONObject m = s.getJSONObject("members");
        for (String uid : m.keySet()) {
            for (Object g : m.getJSONArray(uid)) {
                groupsOf(Integer.parseInt(uid)).add(((Number) g).intValue());
            }
        }
        for (JSONObject o : list(s, "commentLikes")) {
            likersOf(o.getIntValue("commentId")).add(o.getIntValue("userId"));
        }
        for (JSONObject l : list(s, "topicLikes")) {
            l.put("id", seq++);
            topicLikes.add(l);
        }
        follows.addAll(list(s, "follows"));
        notices.addAll(list(s, "notices"));
        reportReasons.addAll(list(s, "reportReasons"));
        banners.addAll(list(s, "banners"));
        versions.addAll(list(s, "versions"));
        orders.addAll(list(s, "orders"));
        products.addAll(list(s, "products"));
        recommends.addAll(list(s, "recommends"));
        randomHeads.addAll(list(s, "randomHeads"));
        alipay = s.getJSONObject("alipay");
        rewards = s.getJSONObject("rewards");
        express = s.getJSONObject("express");
    }

    private void index(JSONArray a, Map<Integer, JSONObject> into, String idKey) {
        for (int i = 0; a != null && i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            into.put(o.getIntValue(idKey), o);
            seq = Math.max(seq, o.getIntValue(idKey) + 1);
        }
    }

    private static List<JSONObject> list(JSONObject s, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = s.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    public synchronized int nextId() {
        return seq++;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }

    // ---- users ----

    public JSONObject user(int id) {
        return users.get(id);
    }

    public JSONObject userByImei(String imei) {
        for (JSONObject u : users.values()) {
            if (imei.equals(u.getString("imei"))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByAccount(String account) {
        for (JSONObject u : users.values()) {
            if (account.equals(u.getString("account"))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject newUser() {
        JSONObject u = new JSONObject();
        u.put("userId", nextId());
        u.put("nickName", "");
        u.put("headUrl", "");
        u.put("sex", -1);
        u.put("description", "");
        u.put("tips", "");
        u.put("birthday", "");
        u.put("city", "");
        u.put("province", "");
        u.put("area", "");
        u.put("banana", 0);
        u.put("exp", 0);
        u.put("level", 1);
        u.put("levelName", "Lv1");
        u.put("isReport", 0);
        u.put("createtime", now());
        users.put(u.getIntValue("userId"), u);
        return u;
    }

    /** Adds bananas and experience; the level follows the experience (100 per level). */
    public void reward(JSONObject u, int banana, int exp) {
        u.put("banana", u.getIntValue("banana") + banana);
        u.put("exp", u.getIntValue("exp") + exp);
        if (u.getIntValue("level") > 0) {
            u.put("level", 1 + u.getIntValue("exp") / 100);
            u.put("levelName", "Lv" + u.getIntValue("level"));
        }
    }

    /** The fields every user row shows (lists of people). */
    public JSONObject person(JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"userId", "nickName", "headUrl", "sex", "description", "level", "levelName"}) {
            o.put(k, u.get(k));
        }
        return o;
    }

    /** A person row as a viewer sees it: isAttention 1 when the viewer follows the person. */
    public JSONObject person(JSONObject u, int viewer) {
        JSONObject o = person(u);
        o.put("isAttention", follows(viewer, u.getIntValue("userId")) ? 1 : 0);
        return o;
    }

    // ---- groups ----

    public Set<Integer> groupsOf(int userId) {
        Set<Integer> s = members.get(userId);
        if (s == null) {
            s = new LinkedHashSet<>();
            members.put(userId, s);
        }
        return s;
    }

    public int memberCount(int groupId) {
        int n = 0;
        for (Set<Integer> s : members.values()) {
            n += s.contains(groupId) ? 1 : 0;
        }
        return n;
    }

    // ---- topics, comments, likes ----

    public boolean liked(int topicId, int userId) {
        return topicLike(topicId, userId) != null;
    }

    public JSONObject topicLike(int topicId, int userId) {
        for (JSONObject l : topicLikes) {
            if (l.getIntValue("topicId") == topicId && l.getIntValue("userId") == userId) {
                return l;
            }
        }
        return null;
    }

    public int likeCount(int topicId) {
        int n = 0;
        for (JSONObject l : topicLikes) {
            n += l.getIntValue("topicId") == topicId ? 1 : 0;
        }
        return n;
    }

    public List<JSONObject> commentsOf(int topicId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments.values()) {
            if (c.getIntValue("topicId") == topicId) {
                out.add(c);
            }
        }
        return out;
    }

    public Set<Integer> likersOf(int commentId) {
        Set<Integer> s = commentLikes.get(commentId);
        if (s == null) {
            s = new LinkedHashSet<>();
            commentLikes.put(commentId, s);
        }
        return s;
    }

    // ---- notices (newest first) ----

    /** Likes by others on the user's topics. */
    public List<JSONObject> supportIn(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : topicLikes) {
            JSONObject t = topics.get(l.getIntValue("topicId"));
            if (t != null && t.getIntValue("creator") == userId && l.getIntValue("userId") != userId) {
                out.add(0, l);
            }
        }
        return out;
    }

    /** The user's likes on others' topics. */
    public List<JSONObject> supportOut(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : topicLikes) {
            JSONObject t = topics.get(l.getIntValue("topicId"));
            if (t != null && t.getIntValue("creator") != userId && l.getIntValue("userId") == userId) {
                out.add(0, l);
            }
        }
        return out;
    }

    /** Comments by others on the user's topics, and replies to the user's comments. */
    public List<JSONObject> commentsFor(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments.values()) {
            JSONObject t = topics.get(c.getIntValue("topicId"));
            boolean mine = t != null && t.getIntValue("creator") == userId
                    || c.getIntValue("toCommenterId") == userId;
            if (t != null && mine && c.getIntValue("creator") != userId) {
                out.add(0, c);
            }
        }
        return out;
    }

    /** Topics whose creator asked the user to see them (@). */
    public List<JSONObject> atTopics(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : topics.values()) {
            JSONArray p = t.getJSONArray("peoples");
            if (p != null && p.contains(userId)) {
                out.add(0, t);
            }
        }
        return out;
    }

    /** How many of the records (by id) came after the user's last look at that list. */
    public int unseen(JSONObject u, String list, List<JSONObject> records) {
        int seen = u.containsKey("seen" + list) ? u.getIntValue("seen" + list) : -1;
        int n = 0;
        for (JSONObject o : records) {
            n += o.getIntValue("id") > seen ? 1 : 0;
        }
        return n;
    }

    public synchronized void markSeen(JSONObject u, String list) {
        u.put("seen" + list, seq - 1);
    }

    // ---- follows ----

    /** True when follower follows user. */
    public boolean follows(int follower, int user) {
        return follow(follower, user) != null;
    }

    public JSONObject follow(int follower, int user) {
        for (JSONObject f : follows) {
            if (f.getIntValue("friendId") == follower && f.getIntValue("userId") == user) {
                return f;
            }
        }
        return null;
    }

    /** Ids of the users that userId follows, newest first. */
    public List<Integer> followingOf(int userId) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject f : follows) {
            if (f.getIntValue("friendId") == userId) {
                out.add(0, f.getIntValue("userId"));
            }
        }
        return out;
    }

    /** Ids of the users who follow userId, newest first. */
    public List<Integer> fansOf(int userId) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject f : follows) {
            if (f.getIntValue("userId") == userId) {
                out.add(0, f.getIntValue("friendId"));
            }
        }
        return out;
    }

    // ---- files ----

    /** Keeps an upload and returns the URL it is served under. */
    public String keepFile(byte[] bytes, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = nextId() + (dot < 0 ? "" : fileName.substring(dot).trim());
        files.put(name, bytes);
        return "http://files.stub.example/files/" + name;
    }
}
