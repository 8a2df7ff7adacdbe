/*
 * Reads and writes LocalCache rows in an SQLite database opened by a nested ORMLite helper, behind
 * a lazily created singleton. getInstance binds the instance to the application context. All
 * lookups and writes go through one DAO keyed by the cache key string. SQL errors during reads or
 * writes are printed and swallowed, while failures to build the DAO or create the table are
 * rethrown unchecked.
 */
package social.ibananas.cn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地缓存(LocalCache)的读写, 每个Application一个实例
 */
public class MeCacheBusiness {

    private static MeCacheBusiness instance;
    private final Context context;
    private Dao<LocalCache, String> dao;

    private MeCacheBusiness(Context context) {
        this.context = context;
        try {
            // A failure to build the DAO is rethrown unchecked, so getInstance throws rather than
            // returning an instance without a DAO.
            dao = new CacheOpenHelper(context).getDao(LocalCache.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized MeCacheBusiness getInstance(Context context) {
        // Comparing against the application context means every caller in the same application
        // shares one instance. The instance is rebuilt only when the stored context is a different
        // object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MeCacheBusiness(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 按 key 新增或覆盖
     */
    public void createOrUpdate(LocalCache cache) {
        try {
            // If the write fails, only the stack trace is printed, so the caller cannot tell that
            // nothing was stored.
            dao.createOrUpdate(cache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 没有缓存时返回 null
     */
    public LocalCache queryBykey(String key) {
        try {
            return dao.queryForId(key);
        } catch (SQLException e) {
            e.printStackTrace();
            // A read error is handled like a missing entry, so callers get null in both cases.
            return null;
        }
    }

    private static class CacheOpenHelper extends OrmLiteSqliteOpenHelper {

        private static final String DATABASE_NAME = "bananas_cache.db";
        /**
         * Raising this number makes onUpgrade drop and rebuild the table, which discards every
         * cached row.
         */
        private static final int DATABASE_VERSION = 1;

        CacheOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, LocalCache.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // 只是缓存, 升级时直接重建
                TableUtils.dropTable(connectionSource, LocalCache.class, true);
                // The true argument to dropTable ignores drop errors, so the table is recreated
                // even if it was missing.
                onCreate(database, connectionSource);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
