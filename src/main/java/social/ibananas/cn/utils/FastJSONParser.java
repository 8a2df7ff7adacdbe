/*
 * Converts between JSON text and Java objects through fastjson, turning any parse exception into a
 * null result.
 */
package social.ibananas.cn.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson 解析
 */
public class FastJSONParser {

    /** 解析失败时返回null */
    public static <T> T getBean(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** 空串或解析失败时返回null */
    public static <T> List<T> getBeanList(String json, Class<T> cls) {
        try {
            return JSON.parseArray(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** 只有一个参数时序列化该参数本身 */
    public static String getJsonString(Object... o) {
        // getJsonString(a) gives a's own JSON, while getJsonString(a, b) serialises the array and
        // gives a two-element JSON array.
        return JSON.toJSONString(o.length == 1 ? o[0] : o);
    }
}
