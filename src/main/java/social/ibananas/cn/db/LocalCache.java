/*
 * Maps one row of the local_cache table through ORMLite. The key column is the primary id, so
 * writing a row whose key already exists replaces it, and result is stored as a long string so
 * large JSON fits.
 */
package social.ibananas.cn.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 接口数据的本地缓存: key 是请求地址(+参数)的 MD5, result 是数据的 JSON 字符串
 */
@DatabaseTable(tableName = "local_cache")
public class LocalCache extends DBEntity {

    @DatabaseField(columnName = "cache_key", id = true)
    private String key;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String result;

    public void setKey(String key) {
        this.key = key;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
