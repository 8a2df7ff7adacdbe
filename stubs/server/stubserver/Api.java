/*
 * Part of the stand-in for the app's server (see StubServer): the base of the endpoint
 * groups, with the reply shapes the app parses:
 *   {"code":"1000","<key>":{...}}, {"code":"1000","<listKey>":{...,"<itemKey>":[...]}},
 *   {"code":"1010"} for an empty list page, other codes for refused operations.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Api {

    public interface Handler {
        JSONObject handle(Req r);
    }

    /** No data, or no more data. */
    public static final String NO_DATA = "1010";
    /** Refused: unknown user or object, or not allowed. */
    public static final String REFUSED = "1001";

    protected final Store db;

    protected Api(Store db) {
        this.db = db;
    }

    /** Adds this group's endpoints, keyed by the lower-case path after "api/". */
    public abstract void register(Map<String, Handler> routes);

    public static JSONObject ok() {
        return ok("status", new JSONObject());
    }

    public static JSONObject ok(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put("code", "1000");
        o.put(key, value);
        return o;
    }

    public static JSONObject fail(String code) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        return o;
    }

    /** A list reply; "1010" when there are no items. extra may be null. */
    public static JSONObject list(String listKey, String itemKey, List<?> items, JSONObject extra) {
        if (items.isEmpty()) {
            return fail(NO_DATA);
        }
        JSONObject l = extra == null ? new JSONObject() : extra;
        l.put(itemKey, items);
        return ok(listKey, l);
    }

    public static JSONObject list(String listKey, String itemKey, List<?> items) {
        return list(listKey, itemKey, items, null);
    }

    /** The page asked for by pageIndex / pageSize (any case; size 20 when absent); all when not paged. */
    public static <T> List<T> page(Req r, List<T> all) {
        if (!r.params.containsKey("pageIndex")) {
            return all;
        }
        int index = Math.max(1, r.num("pageIndex", 1));
        int size = Math.max(1, r.num("pageSize", 20));
        int from = (index - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A string field, "" when absent. */
    public static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    /** A comma-separated list, without empty items. */
    public static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String x : csv.split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    /** The user named by the first of the given parameters that is present. */
    protected JSONObject user(Req r, String... names) {
        for (String n : names) {
            if (r.params.containsKey(n)) {
                return db.user(r.num(n));
            }
        }
        return null;
    }
}
