/*
 * Keeps the app's local SQLite data behind one shared helper: three id/json cache tables, video
 * and photo rows, links from categories to photos and videos, and an ordered list of URL patterns.
 * The cache tables share one schema, read through getCache and written through cacheValues. Video
 * and photo writes each share a values builder, where add puts the key and update leaves it. Reads
 * map each row back to its object, turning null strings into "" through string(). Callers obtain
 * the helper only through getInstance.
 */
package id.co.ixnoria.news.app.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.object.Pattern;
import id.co.ixnoria.news.app.object.Photo;
import id.co.ixnoria.news.app.object.PhotoCategory;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.object.VideoCategory;

import java.util.ArrayList;

/**
 * The local store. Getters give null on a miss and list getters an empty list. Every cache write
 * stamps ts with the current time in epoch milliseconds, as a decimal string.
 */
public class DB extends SQLiteOpenHelper {

    private static final String DB_NAME = "news.db";
    /**
     * Raising this runs onUpgrade on devices holding the old file, which drops every table along
     * with its data.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_CACHE = "cache";
    private static final String TABLE_CACHE_ARTICLE = "cache_article";
    private static final String TABLE_CACHE_ABSTRACT_LIST = "cache_abstract_list";
    private static final String TABLE_VIDEO = "video";
    private static final String TABLE_PHOTO = "photo";
    private static final String TABLE_PHOTO_CATEGORY = "photo_category";
    private static final String TABLE_VIDEO_CATEGORY = "video_category";
    private static final String TABLE_PATTERN = "pattern";

    /**
     * One helper for the whole process, handed out by getInstance.
     */
    private static DB instance;

    /**
     * Always the application context, compared by identity in getInstance.
     */
    private Context context;

    /**
     * A context of another application (a new one per Robolectric test) gets a new instance.
     */
    public static DB getInstance(Context context) {
        // Any context of the same application yields the same application context, so activities
        // and services share one helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                // The replaced helper is closed so its database connection is released before a
                // new one opens.
                instance.close();
            }
            instance = new DB(context.getApplicationContext());
        }
        return instance;
    }

    private DB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so an add on an id already present fails and returns -1 without
        // throwing; updateCache is the way to rewrite an entry.
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " (id TEXT PRIMARY KEY, json TEXT, ts TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CACHE_ARTICLE + " (id TEXT PRIMARY KEY, json TEXT, ts TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CACHE_ABSTRACT_LIST + " (id TEXT PRIMARY KEY, json TEXT, ts TEXT)");
        // video_id is the primary key; the other columns mirror the Video fields that videoValues
        // writes, with like stored as liked.
        db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (video_id TEXT PRIMARY KEY, type INTEGER, content_type TEXT,"
                + " title TEXT, story TEXT, image_url TEXT, logo_url TEXT, video_url TEXT, dm_video_id TEXT,"
                + " publish_date TEXT, category_id TEXT, aspect_ratio TEXT, url TEXT, liked INTEGER, like_num INTEGER,"
                + " comment_num INTEGER, status INTEGER, bc_id TEXT)");
        // num holds an integer read back by getPhoto; api_url is the address PhotoDetailFragment
        // fetches the gallery's items from.
        db.execSQL("CREATE TABLE " + TABLE_PHOTO + " (photo_id TEXT PRIMARY KEY, type INTEGER, title TEXT, story TEXT,"
                + " api_url TEXT, image_url TEXT, logo_url TEXT, num INTEGER, publish_date TEXT, url TEXT)");
        // No key or unique rule here, so the same category and photo pair can be stored twice.
        db.execSQL("CREATE TABLE " + TABLE_PHOTO_CATEGORY + " (category TEXT, photo_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VIDEO_CATEGORY + " (category TEXT, content_type TEXT, video_id TEXT)");
        // AUTOINCREMENT keeps _id rising in insertion order, which getAllPattern sorts by.
        db.execSQL("CREATE TABLE " + TABLE_PATTERN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pattern TEXT, action TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change loses all cached and stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_ARTICLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_ABSTRACT_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTO_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTERN);
        // Rebuilds the tables, empty, with the current schema after the drops.
        onCreate(db);
    }

    // Cache tables (cache, cache_article, cache_abstract_list)

    private Cache getCache(String table, String id) {
        Cache cache = null;
        // Looks up by primary key, so at most one row comes back.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"id", "json", "ts"},
                "id = ?", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            cache = new Cache(cursor.getString(0), cursor.getString(1));
            // The Cache constructor takes only id and json, so ts is set on its own.
            cache.ts = cursor.getString(2);
        }
        cursor.close();
        return cache;
    }

    private ContentValues cacheValues(Cache cache) {
        // Stamps the caller's object too, so after a write cache.ts holds the value stored; a
        // clock reading of 1234 ms gives "1234".
        cache.ts = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("id", cache.id);
        values.put("json", cache.json);
        values.put("ts", cache.ts);
        return values;
    }

    /**
     * Returns null when no row has this id.
     */
    public Cache getCache(String id) {
        return getCache(TABLE_CACHE, id);
    }

    public void addCache(Cache cache) {
        getWritableDatabase().insert(TABLE_CACHE, null, cacheValues(cache));
    }

    public void updateCache(Cache cache, String id) {
        // Matches on the id argument but also writes cache.id into the id column, so a differing
        // cache.id renames the row.
        getWritableDatabase().update(TABLE_CACHE, cacheValues(cache), "id = ?", new String[]{id});
    }

    public void deleteCache(String id) {
        getWritableDatabase().delete(TABLE_CACHE, "id = ?", new String[]{id});
    }

    public void deleteAllCache() {
        // A null where clause removes every row of the table.
        getWritableDatabase().delete(TABLE_CACHE, null, null);
    }

    public Cache getCacheArticle(String articleId) {
        return getCache(TABLE_CACHE_ARTICLE, articleId);
    }

    public void addCacheArticle(Cache cache) {
        // Same rule as addCache, and with no update method for this table, an entry for an
        // articleId already present stays until deleteCacheArticle removes it.
        getWritableDatabase().insert(TABLE_CACHE_ARTICLE, null, cacheValues(cache));
    }

    public void deleteCacheArticle(String articleId) {
        getWritableDatabase().delete(TABLE_CACHE_ARTICLE, "id = ?", new String[]{articleId});
    }

    public Cache getCacheAbstractList(String name) {
        return getCache(TABLE_CACHE_ABSTRACT_LIST, name);
    }

    public void addCacheAbstractList(Cache cache) {
        // Same insert rule for list names: an existing name keeps its old entry.
        getWritableDatabase().insert(TABLE_CACHE_ABSTRACT_LIST, null, cacheValues(cache));
    }

    public void deleteCacheAbstractList(String name) {
        getWritableDatabase().delete(TABLE_CACHE_ABSTRACT_LIST, "id = ?", new String[]{name});
    }

    public void deleteAllCacheAbstractList() {
        // Empties only the abstract-list cache; the other two cache tables are untouched.
        getWritableDatabase().delete(TABLE_CACHE_ABSTRACT_LIST, null, null);
    }

    // Videos

    private ContentValues videoValues(Video video) {
        // No key column here: addVideo adds video_id itself, and updateVideo leaves the stored key
        // as it is.
        ContentValues values = new ContentValues();
        values.put("type", video.type);
        values.put("content_type", video.contentType);
        values.put("title", video.title);
        values.put("story", video.story);
        values.put("image_url", video.imageURL);
        values.put("logo_url", video.logoURL);
        values.put("video_url", video.videoURL);
        values.put("dm_video_id", video.dmVideoId);
        values.put("publish_date", video.publishDate);
        values.put("category_id", video.categoryId);
        values.put("aspect_ratio", video.aspectRatio);
        values.put("url", video.url);
        // The Java field like is kept in the column named liked.
        values.put("liked", video.like);
        values.put("like_num", video.likeNum);
        values.put("comment_num", video.commentNum);
        values.put("status", video.status);
        values.put("bc_id", video.bcVideoId);
        return values;
    }

    /**
     * String columns stored as null read back as "".
     */
    public Video getVideo(String videoId) {
        Video video = null;
        // A null projection reads every column, and each is then found by name.
        Cursor cursor = getReadableDatabase().query(TABLE_VIDEO, null, "video_id = ?", new String[]{videoId},
                null, null, null);
        if (cursor.moveToFirst()) {
            video = new Video();
            video.videoId = string(cursor, "video_id");
            // Integer columns are read straight with getInt rather than through string().
            video.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            video.contentType = string(cursor, "content_type");
            video.title = string(cursor, "title");
            video.story = string(cursor, "story");
            video.imageURL = string(cursor, "image_url");
            video.logoURL = string(cursor, "logo_url");
            video.videoURL = string(cursor, "video_url");
            video.dmVideoId = string(cursor, "dm_video_id");
            video.publishDate = string(cursor, "publish_date");
            video.categoryId = string(cursor, "category_id");
            video.aspectRatio = string(cursor, "aspect_ratio");
            video.url = string(cursor, "url");
            video.like = cursor.getInt(cursor.getColumnIndexOrThrow("liked"));
            video.likeNum = cursor.getInt(cursor.getColumnIndexOrThrow("like_num"));
            video.commentNum = cursor.getInt(cursor.getColumnIndexOrThrow("comment_num"));
            video.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            video.bcVideoId = string(cursor, "bc_id");
        }
        cursor.close();
        return video;
    }

    public void addVideo(Video video) {
        ContentValues values = videoValues(video);
        values.put("video_id", video.videoId);
        // Inserting a videoId already stored fails and returns -1 without throwing, keeping the
        // old row; updateVideo rewrites an existing one.
        getWritableDatabase().insert(TABLE_VIDEO, null, values);
    }

    /**
     * The row is the one keyed by videoId; its key is kept.
     */
    public void updateVideo(Video video, String videoId) {
        getWritableDatabase().update(TABLE_VIDEO, videoValues(video), "video_id = ?", new String[]{videoId});
    }

    // Photos

    private ContentValues photoValues(Photo photo) {
        // The key is left out as in videoValues, so updatePhoto keeps the stored photo_id.
        ContentValues values = new ContentValues();
        values.put("type", photo.type);
        values.put("title", photo.title);
        values.put("story", photo.story);
        values.put("api_url", photo.apiURL);
        values.put("image_url", photo.imageURL);
        values.put("logo_url", photo.logoURL);
        values.put("num", photo.num);
        values.put("publish_date", photo.publishDate);
        values.put("url", photo.url);
        return values;
    }

    /**
     * Returns null when no photo has this id.
     */
    public Photo getPhoto(String photoId) {
        Photo photo = null;
        // Same pattern as getVideo: all columns, each looked up by name, with null strings read as
        // "".
        Cursor cursor = getReadableDatabase().query(TABLE_PHOTO, null, "photo_id = ?", new String[]{photoId},
                null, null, null);
        if (cursor.moveToFirst()) {
            photo = new Photo();
            photo.photoId = string(cursor, "photo_id");
            photo.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            photo.title = string(cursor, "title");
            photo.story = string(cursor, "story");
            // A photo stored with no api_url reads back "" here, and that string is what
            // PhotoDetailFragment requests.
            photo.apiURL = string(cursor, "api_url");
            photo.imageURL = string(cursor, "image_url");
            photo.logoURL = string(cursor, "logo_url");
            photo.num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
            photo.publishDate = string(cursor, "publish_date");
            photo.url = string(cursor, "url");
        }
        cursor.close();
        return photo;
    }

    public void addPhoto(Photo photo) {
        ContentValues values = photoValues(photo);
        values.put("photo_id", photo.photoId);
        // Same duplicate rule as addVideo: an existing photoId keeps its old row.
        getWritableDatabase().insert(TABLE_PHOTO, null, values);
    }

    /**
     * The row is the one keyed by photoId; its key is kept.
     */
    public void updatePhoto(Photo photo, String photoId) {
        getWritableDatabase().update(TABLE_PHOTO, photoValues(photo), "photo_id = ?", new String[]{photoId});
    }

    // Category links

    public PhotoCategory getPhotoCategory(String category, String photoId) {
        PhotoCategory photoCategory = null;
        // Both the category and the photo id must match for a link to be found.
        Cursor cursor = getReadableDatabase().query(TABLE_PHOTO_CATEGORY, new String[]{"category", "photo_id"},
                "category = ? AND photo_id = ?", new String[]{category, photoId}, null, null, null);
        if (cursor.moveToFirst()) {
            // Built from the stored strings, with null read as "".
            photoCategory = new PhotoCategory(string(cursor, "category"), string(cursor, "photo_id"));
        }
        cursor.close();
        return photoCategory;
    }

    /**
     * Nothing here checks for an existing pair; getPhotoCategory tells whether a link is already
     * stored.
     */
    public void addPhotoCategory(PhotoCategory photoCategory) {
        ContentValues values = new ContentValues();
        values.put("category", photoCategory.category);
        values.put("photo_id", photoCategory.photoId);
        getWritableDatabase().insert(TABLE_PHOTO_CATEGORY, null, values);
    }

    public VideoCategory getVideoCategory(String category, String videoId) {
        VideoCategory videoCategory = null;
        Cursor cursor = getReadableDatabase().query(TABLE_VIDEO_CATEGORY, new String[]{"category", "content_type", "video_id"},
                "category = ? AND video_id = ?", new String[]{category, videoId}, null, null, null);
        if (cursor.moveToFirst()) {
            videoCategory = new VideoCategory(string(cursor, "category"), string(cursor, "content_type"),
                    string(cursor, "video_id"));
        }
        cursor.close();
        return videoCategory;
    }

    /**
     * content_type is stored with the link, so category lists carry it without reading the video
     * table.
     */
    public void addVideoCategory(VideoCategory videoCategory) {
        ContentValues values = new ContentValues();
        values.put("category", videoCategory.category);
        values.put("content_type", videoCategory.content_type);
        values.put("video_id", videoCategory.video_id);
        getWritableDatabase().insert(TABLE_VIDEO_CATEGORY, null, values);
    }

    /**
     * The links of the category, except the one to videoId, in the order stored.
     */
    public ArrayList<VideoCategory> getAllVideoCategoryOtherThan(String category, String videoId) {
        ArrayList<VideoCategory> videoCategories = new ArrayList<>();
        // A row whose video_id is null never passes the != test, since SQL comparisons with NULL
        // are not true.
        Cursor cursor = getReadableDatabase().query(TABLE_VIDEO_CATEGORY, new String[]{"category", "content_type", "video_id"},
                "category = ? AND video_id != ?", new String[]{category, videoId}, null, null, "rowid");
        // moveToNext from the start position visits each row in turn; no rows gives an empty list.
        while (cursor.moveToNext()) {
            videoCategories.add(new VideoCategory(string(cursor, "category"), string(cursor, "content_type"),
                    string(cursor, "video_id")));
        }
        cursor.close();
        return videoCategories;
    }

    public void deleteVideoCategory(String category, String videoId) {
        // Removes every row of the pair, duplicates included.
        getWritableDatabase().delete(TABLE_VIDEO_CATEGORY, "category = ? AND video_id = ?", new String[]{category, videoId});
    }

    // URL patterns

    /**
     * In the order they were added.
     */
    public ArrayList<Pattern> getAllPattern() {
        ArrayList<Pattern> patterns = new ArrayList<>();
        // Only pattern and action are read; _id serves only for the order.
        Cursor cursor = getReadableDatabase().query(TABLE_PATTERN, new String[]{"pattern", "action"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Pattern pattern = new Pattern();
            pattern.pattern = string(cursor, "pattern");
            pattern.action = string(cursor, "action");
            patterns.add(pattern);
        }
        cursor.close();
        return patterns;
    }

    public void addPattern(Pattern pattern) {
        ContentValues values = new ContentValues();
        values.put("pattern", pattern.pattern);
        values.put("action", pattern.action);
        getWritableDatabase().insert(TABLE_PATTERN, null, values);
    }

    public void deleteAllPattern() {
        // _id values keep counting after this, since AUTOINCREMENT does not reuse them.
        getWritableDatabase().delete(TABLE_PATTERN, null, null);
    }

    private static String string(Cursor cursor, String column) {
        // The column must be in the cursor's projection, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        // Turns SQL NULL into "", so the string fields these readers fill are never null.
        return value == null ? "" : value;
    }
}
