package com.zenrivio.anytrans.phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the phone's media store ("media" authority) as a SQLite table the way Android keeps
 * it (one files table, the images/audio/video views by media_type, the internal volume, image
 * thumbnails), and files put into external storage with their rows.
 */
public class PhoneMedia extends ContentProvider {
    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;

    private SQLiteDatabase db;

    /** Caches the app keeps for the life of its process; a test starts a new process. */
    private static final String[] PROCESS_CACHES = {
            "com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager",
            "com.zenrivio.anytrans.cache.dbcache.AudioCacheManager",
            "com.zenrivio.anytrans.play.audio.PlayManager",
    };

    /** Registers the media store for this test (and drops the caches of an earlier test's process). */
    public static PhoneMedia install() {
        for (String name : PROCESS_CACHES) {
            try {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, volume text, media_type integer default 0,"
                + " _data text, _display_name text, title text, _size integer default 0, date_added integer default 0,"
                + " date_modified integer default 0, mime_type text, bucket_id text, bucket_display_name text,"
                + " width integer, height integer, duration integer default 0, artist text, album text, album_id integer,"
                + " track integer, year integer, is_ringtone integer default 0, is_music integer default 0,"
                + " is_alarm integer default 0, is_notification integer default 0, orientation integer default 0)");
        db.execSQL("create table thumbnails (_id integer primary key autoincrement, image_id integer, _data text,"
                + " kind integer, width integer, height integer)");
        return true;
    }

    private String[] target(Uri uri) {
        String path = uri.getPath();
        String id = uri.getLastPathSegment();
        String where;
        String table = "files";
        if (path.startsWith("/internal/")) {
            where = "volume='internal'";
        } else {
            where = "volume='external'";
        }
        if (path.contains("/images/thumbnails")) {
            table = "thumbnails";
            where = null;
        } else if (path.contains("/images/media")) {
            where += " and media_type=1";
        } else if (path.contains("/audio/media")) {
            where += " and media_type=2";
        } else if (path.contains("/video/media")) {
            where += " and media_type=3";
        }
        if (id != null && TextUtils.isDigitsOnly(id)) {
            where = (where == null ? "" : where + " and ") + "_id=" + id;
        }
        return new String[]{table, where};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        args = args == null ? new Bundle() : args;
        String[] t = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(t[0]);
        if (t[1] != null) {
            builder.appendWhere(t[1]);
        }
        return builder.query(db, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        if (t[0].equals("files")) {
            values.put("volume", uri.getPath().startsWith("/internal/") ? "internal" : "external");
            String path = uri.getPath();
            if (!values.containsKey("media_type")) {
                values.put("media_type", path.contains("/images/") ? IMAGE : path.contains("/audio/") ? AUDIO
                        : path.contains("/video/") ? VIDEO : 0);
            }
        }
        long id = db.insert(t[0], null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return db.delete(t[0], join(t[1], selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        return db.update(t[0], values, join(t[1], selection), selectionArgs);
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") and (" + b + ")";
    }

    /** The media scanner (MediaStore.scanFile calls "scan_file" with the path): the file gets a row. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("volume", "external");
        values.put("_data", arg);
        values.put("_size", new File(arg).length());
        Bundle out = new Bundle();
        out.putParcelable(android.content.Intent.EXTRA_STREAM,
                Uri.parse("content://media/external/file/" + db.insert("files", null, values)));
        return out;
    }

    /** Rows in the table behind this uri (with its where). */
    public int count(Uri uri) {
        try (Cursor c = query(uri, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    /** Writes a file of size bytes under external storage and returns it. */
    public static File file(String relative, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Puts a file on external storage and its row into the store; returns the row id. */
    public long add(int mediaType, String relative, int size, String mime, long dateAdded, ContentValues extra) throws Exception {
        File file = file(relative, size);
        ContentValues values = new ContentValues();
        values.put("volume", "external");
        values.put("media_type", mediaType);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        String name = file.getName();
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_size", size);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        values.put("mime_type", mime);
        values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        if (extra != null) {
            values.putAll(extra);
        }
        return db.insert("files", null, values);
    }

    /** Runs the main looper until the condition holds, letting background threads work (at most 15 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(20);
        }
    }
}
