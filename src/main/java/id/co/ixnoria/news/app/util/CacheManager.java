/*
 * Wraps the cache table in DB: it reads and deletes Cache rows by id, saves them (inserting when
 * no row has the id, updating otherwise), and decides whether a row is older than five minutes.
 */
package id.co.ixnoria.news.app.util;

import android.content.Context;

import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.share.DB;

public class CacheManager {

    private final String TAG = CacheManager.class.getSimpleName();

    /**
     * Created on the first getInstance call with that call's context; later calls return it and
     * ignore their context.
     */
    private static CacheManager instance;

    private DB db;

    private final int CACHE_DURATION = 5 * 60 * 1000; // default 5 menit

    public CacheManager(Context context) {
        db = DB.getInstance(context);
    }

    public static CacheManager getInstance(Context context){
        if(instance == null){
            instance = new CacheManager(context);
        }
        return instance;
    }

    public boolean isCacheExpired(Cache cache) {
        // cache.ts must be a decimal string of epoch milliseconds, otherwise parseLong throws
        // NumberFormatException. Example: a ts 360000 ms in the past gives 360000 > 300000, so the
        // row counts as expired; a difference of exactly 300000 does not.
        Long timeDiff = System.currentTimeMillis() - Long.parseLong(cache.ts);
        return (timeDiff > CACHE_DURATION)? true: false;
    }

    public Cache getCache(String id) {
        return db.getCache(id);
    }

    public void saveCache(Cache cache) {
        Cache cached = db.getCache(cache.id);

        if (cached == null) {
            db.addCache(cache);
        } else {
            db.updateCache(cache, cache.id);
        }

    }

    public void deleteCache(String _id) {
        db.deleteCache(_id);
    }

    public void deleteAllCache() {
        db.deleteAllCache();
    }

}
