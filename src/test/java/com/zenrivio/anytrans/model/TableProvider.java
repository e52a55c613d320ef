package com.zenrivio.anytrans.model;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A system content provider (media, contacts, sms, call log, calendar) as the phone has it, kept
 * in an in-memory SQLite database, with the media scanner, the contacts' vCards, the sms boxes,
 * the conversation of a set of recipients and the data files of rows (MMS parts): each path is a table (content://media/external/images/media is
 * table external_images_media, a trailing number is the row id), and a column is added the first
 * time a caller names it (columns named ...id are INTEGER).
 */
public class TableProvider extends ContentProvider {
    private static final Pattern NO_COLUMN = Pattern.compile("no such column: ([\\w.]+)");
    /** The boxes of the sms provider (content://sms/inbox ...), message type 1 to 6. */
    private static final List<String> SMS_BOXES = Arrays.asList("inbox", "sent", "draft", "outbox", "failed", "queued");
    private SQLiteDatabase db;

    /** Registers a provider for the authority with the content resolver. */
    public static TableProvider register(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return Robolectric.buildContentProvider(TableProvider.class).create(info).get();
    }

    /** The contacts provider of a contacts test: registered, with the app granted reading and writing contacts. */
    public static TableProvider contacts() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return register(ContactsContract.AUTHORITY);
    }

    /**
     * The media store of a media test: registered, with the app granted external storage and the
     * given media read permission.
     */
    public static TableProvider mediaStore(String readMediaPermission) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, readMediaPermission);
        return register(MediaStore.AUTHORITY);
    }

    /**
     * Writes a media file and puts its row (in the bucket, added at that time, 1 s long, 4x3)
     * into the media table, as the phone's media store has it.
     */
    public static void putMedia(Uri table, File file, String bucketId, String bucket, long added, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, content.length);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.MediaColumns.DATE_ADDED, added);
        values.put(MediaStore.MediaColumns.DURATION, 1000);
        values.put(MediaStore.MediaColumns.WIDTH, 4);
        values.put(MediaStore.MediaColumns.HEIGHT, 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) {
            args = new Bundle();
        }
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT) + " offset " + args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        }
        return select(uri, projection, selection, selectionArgs, sort, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        if ("threadID".equals(uri.getLastPathSegment())) {
            return threadId(uri.getQueryParameters("recipient"));
        }
        String table = table(uri);
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : TextUtils.join(",", projection))
                .append(" FROM ").append(table);
        String where = where(uri, selection);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return retry(table, () -> db.rawQuery(sql.toString(), selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("sms".equals(uri.getAuthority()) && SMS_BOXES.contains(uri.getLastPathSegment())) {
            values.put("type", SMS_BOXES.indexOf(uri.getLastPathSegment()) + 1);
            uri = Uri.parse("content://sms");
        }
        String table = table(uri);
        for (String column : values.keySet()) {
            addColumn(table, column);
        }
        long id = db.insert(table, "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return retry(table, () -> db.delete(table, where(uri, selection), selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        for (String column : values.keySet()) {
            addColumn(table, column);
        }
        return retry(table, () -> db.update(table, values, where(uri, selection), selectionArgs));
    }

    /**
     * The media scanner (MediaStore.scanFile asks "scan_file" with the path): indexes the file in
     * external images, video or audio by its extension, as the phone's scanner does.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        File file = new File(arg);
        String name = file.getName().toLowerCase();
        String kind = name.matches(".*\\.(jpe?g|png|gif|bmp|webp)") ? "images"
                : name.matches(".*\\.(mp4|3gp|mkv|avi)") ? "video"
                : name.matches(".*\\.(mp3|m4a|ogg|wav|flac|aac)") ? "audio" : null;
        Uri uri = null;
        if (kind != null && file.exists()) {
            Uri table = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media");
            delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceAll("\\.[^.]*$", ""));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            uri = insert(table, values);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    /**
     * The contacts provider's vCard of one contact (contacts/as_vcard/LOOKUP): its name and phones.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"as_vcard".equals(segments.get(1))) {
            return super.openAssetFile(uri, mode);
        }
        StringBuilder card = new StringBuilder();
        try (Cursor contact = retry("contacts", () -> db.rawQuery(
                "SELECT _id, display_name FROM contacts WHERE lookup=?", new String[]{segments.get(2)}))) {
            if (!contact.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            card.append("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:").append(contact.getString(1)).append("\r\n");
            try (Cursor phones = retry("data", () -> db.rawQuery("SELECT data1 FROM data WHERE contact_id=? AND mimetype=?",
                    new String[]{contact.getString(0), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}))) {
                while (phones.moveToNext()) {
                    card.append("TEL:").append(phones.getString(0)).append("\r\n");
                }
            }
            card.append("END:VCARD\r\n");
        }
        try {
            File file = File.createTempFile("card", ".vcf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(card.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * The data of a row (an MMS part): the file its _data names, given to a row when it is first
     * written.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String table = table(uri);
        addColumn(table, "_data");
        String path;
        try (Cursor row = db.rawQuery("SELECT _data FROM " + table + " WHERE " + where(uri, null), null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            path = row.getString(0);
        }
        if (path == null && mode.contains("w")) {
            path = new File(getContext().getFilesDir(), table + "_" + uri.getLastPathSegment()).getPath();
            ContentValues values = new ContentValues();
            values.put("_data", path);
            db.update(table, values, where(uri, null), null);
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The telephony provider's conversation of these recipients (mms-sms/threadID), made with
     * their canonical addresses when there is none.
     */
    private Cursor threadId(List<String> recipients) {
        List<String> ids = new ArrayList<>();
        for (String recipient : recipients) {
            ids.add(String.valueOf(rowId("canonical_addresses", "address", recipient)));
        }
        MatrixCursor thread = new MatrixCursor(new String[]{"_id"});
        thread.addRow(new Object[]{rowId("conversations", "recipient_ids", TextUtils.join(" ", ids))});
        return thread;
    }

    private long rowId(String table, String column, String value) {
        ensureTable(table);
        addColumn(table, column);
        try (Cursor row = db.rawQuery("SELECT _id FROM " + table + " WHERE " + column + "=?", new String[]{value})) {
            if (row.moveToFirst()) {
                return row.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows of a table, for the test to check what the app wrote. */
    public int count(String table, String selection, String... args) {
        ensureTable(table);
        try (Cursor c = retry(table, () -> db.rawQuery("SELECT count(*) FROM " + table
                + (selection == null ? "" : " WHERE " + selection), args))) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private interface Sql<T> {
        T run();
    }

    private <T> T retry(String table, Sql<T> sql) {
        for (int i = 0; ; i++) {
            try {
                return sql.run();
            } catch (SQLiteException e) {
                Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (i > 50 || !m.find()) {
                    throw e;
                }
                String column = m.group(1);
                addColumn(table, column.substring(column.indexOf('.') + 1));
            }
        }
    }

    private String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (!last.matches("\\d+")) {
            return TextUtils.isEmpty(selection) ? null : selection;
        }
        String byId = "_id=" + last;
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    private String table(Uri uri) {
        List<String> names = new ArrayList<>();
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                names.add(segment.replaceAll("\\W", "_"));
            }
        }
        String table = names.isEmpty() ? "root" : TextUtils.join("_", names);
        ensureTable(table);
        return table;
    }

    private void ensureTable(String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    private void addColumn(String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (c.getString(1).equalsIgnoreCase(column)) {
                    return;
                }
            }
        }
        // ids are integers, as in the system providers, so an id bound as text still matches
        String affinity = column.toLowerCase().endsWith("id") ? " INTEGER" : "";
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\"" + affinity);
    }
}
