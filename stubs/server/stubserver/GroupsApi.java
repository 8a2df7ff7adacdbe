/*
 * Part of the stand-in for the app's server (see StubServer): groups (banners, joined,
 * recommended and hot lists, joining and quitting, a group's topics) and search.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GroupsApi extends Api {

    public GroupsApi(Store db) {
        super(db);
    }

    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("group/getappgroupbannerlist.json", r -> list("appGroupBannerList", "appGroupBanner", db.banners));
        routes.put("user/getmygrouplist.json", this::myGroups);
        routes.put("group/getrecommendgrouplist.json", this::recommendGroups);
        routes.put("group/gethotgrouplist.json", this::hotGroups);
        routes.put("user/joingroup.json", r -> membership(r, true));
        routes.put("user/quitgroup.json", r -> membership(r, false));
        routes.put("group/gettopiclist.json", this::groupTopics);
        routes.put("user/searchuserlist.json", this::searchUsers);
    }

    /** A Group row as the lists show it; isJoin is the viewer's. */
    JSONObject groupRow(JSONObject g, int viewer) {
        int id = g.getIntValue("id");
        JSONObject creator = db.user(g.getIntValue("groupCreator"));
        JSONObject o = new JSONObject();
        for (String k : new String[]{"groupName", "groupImg", "groupSmallImg", "groupDescription", "groupTips",
                "groupTypeImg", "groupCreator", "groupCreatetime"}) {
            o.put(k, s(g, k));
        }
        o.put("id", id);
        o.put("groupTypeId", g.getIntValue("groupTypeId"));
        o.put("groupCreaterNickName", s(creator, "nickName"));
        o.put("groupCreaterHeadUrl", s(creator, "headUrl"));
        o.put("groupUserCount", db.memberCount(id));
        o.put("groupTopicCount", topicsOf(id).size());
        o.put("isJoin", db.groupsOf(viewer).contains(id) ? 1 : 0);
        return o;
    }

    List<JSONObject> topicsOf(int groupId) {
        List<JSONObject> out = PostsApi.newest(db);
        out.removeIf(t -> t.getIntValue("groupId") != groupId);
        return out;
    }

    List<JSONObject> groupRows(List<JSONObject> groups, int viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : groups) {
            out.add(groupRow(g, viewer));
        }
        return out;
    }

    /** Most members first, then most topics. */
    List<JSONObject> hottest() {
        List<JSONObject> all = new ArrayList<>(db.groups.values());
        all.sort(Comparator.comparingInt((JSONObject g) -> -db.memberCount(g.getIntValue("id")))
                .thenComparingInt(g -> -topicsOf(g.getIntValue("id")).size()));
        return all;
    }

    /** The SearchKey parameter, decoded once like any other. */
    static String searchKey(Req r) {
        return r.str("SearchKey").trim();
    }

    /** GET userid: the groups that user joined (no paging). */
    JSONObject myGroups(Req r) {
        int uid = r.num("userid");
        List<JSONObject> joined = new ArrayList<>();
        for (int id : db.groupsOf(uid)) {
            joined.add(db.groups.get(id));
        }
        return list("groupList", "group", groupRows(joined, uid));
    }

    /** GET userid, pageIndex, pageSize, sort (1 hottest, 2 newest): recommended groups not joined. */
    JSONObject recommendGroups(Req r) {
        int uid = r.num("userid");
        List<JSONObject> all = hottest();
        if (r.num("sort", 1) == 2) {
            all.sort(Comparator.comparingInt(g -> -g.getIntValue("id")));
        }
        all.removeIf(g -> g.getIntValue("recommend") != 1 || db.groupsOf(uid).contains(g.getIntValue("id")));
        return list("groupList", "group", groupRows(page(r, all), uid));
    }

    /** GET userid, pageIndex, pageSize, SearchKey (optional): all groups, hottest first. */
    JSONObject hotGroups(Req r) {
        String key = searchKey(r);
        List<JSONObject> all = hottest();
        all.removeIf(g -> !(s(g, "groupName") + s(g, "groupDescription") + s(g, "groupTips")).contains(key));
        return list("groupList", "group", groupRows(page(r, all), r.num("userid")));
    }

    /** POST userid (or UserId), GroupId: join or quit. */
    JSONObject membership(Req r, boolean join) {
        JSONObject u = user(r, "userid");
        int groupId = r.num("GroupId");
        if (u == null || !db.groups.containsKey(groupId)) {
            return fail(REFUSED);
        }
        if (join) {
            db.groupsOf(u.getIntValue("userId")).add(groupId);
        } else {
            db.groupsOf(u.getIntValue("userId")).remove(groupId);
        }
        return ok();
    }

    /**
     * GET GroupId, UserId, pageIndex, pageSize, sort (1 most liked and commented, 2 newest);
     * or, without GroupId, SearchKey: topics whose title or content holds it.
     * The list carries isJoin, groupName and groupDescription of the group.
     */
    JSONObject groupTopics(Req r) {
        int viewer = r.num("UserId");
        JSONObject extra = new JSONObject();
        List<JSONObject> all;
        JSONObject g = db.groups.get(r.num("GroupId"));
        if (g != null) {
            all = topicsOf(g.getIntValue("id"));
            extra.put("isJoin", db.groupsOf(viewer).contains(g.getIntValue("id")) ? 1 : 0);
            extra.put("groupName", s(g, "groupName"));
            extra.put("groupDescription", s(g, "groupDescription"));
        } else {
            String key = searchKey(r);
            all = PostsApi.newest(db);
            all.removeIf(t -> key.isEmpty() || !(s(t, "title") + " " + s(t, "content")).contains(key));
        }
        if (r.num("sort", 1) == 1 && g != null) {
            all.sort(Comparator.comparingInt((JSONObject t) ->
                    -(db.likeCount(t.getIntValue("id")) + db.commentsOf(t.getIntValue("id")).size())));
        }
        if (g != null && all.isEmpty() && r.num("pageIndex", 1) == 1) {
            // a group without posts: its fields and an empty list, so its page still shows the group
            extra.put("topic", all);
            return ok("topicList", extra);
        }
        return list("topicList", "topic", PostsApi.topicRows(db, page(r, all), viewer), extra);
    }

    /** GET SearchKey, UserId, PageIndex, PageSize: users whose nickname holds the key. */
    JSONObject searchUsers(Req r) {
        String key = searchKey(r);
        int viewer = r.num("UserId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : db.users.values()) {
            if (!key.isEmpty() && s(u, "nickName").contains(key)) {
                out.add(db.person(u, viewer));
            }
        }
        return list("userList", "user", page(r, out));
    }
}
