/*
 * Reads, pages, counts and deletes device audio through the MediaStore external audio provider.
 * Query results are kept in AudioCacheManager, grouped by parent folder. queryAll and pageQurery
 * ask the cache first and query MediaStore only when it returns an empty list; a successful query
 * rebuilds the whole folder map. Single-row lookups, counts and deletes go straight to the
 * provider and do not touch the cache. erase removes the audio files from storage before removing
 * their provider rows.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cache.dbcache.AudioCacheManager;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioOperaDb implements IOperaDb<AudioBean>, ISqliteDbDel {
    private static final String TAG = AudioOperaDb.class.getName();

    @Override
    public List<AudioBean> queryAll() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        AudioCacheManager audioCacheManager = AudioCacheManager.getInstance();
        // Passes null rather than a folder path; an empty result here triggers a fresh MediaStore
        // query.
        List<AudioBean> listCache = audioCacheManager.getAudioBeanListMap(null);
        if (listCache.size() == 0) {
            List<AudioBean> list = listCache;
            Cursor audioCursor = null;
            try {
                final String[] dataInfo = {BaseColumns._ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ALBUM_ID
                        , MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED
                        , MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.DURATION
                        , MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DATE_ADDED
                        , MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE
                        , MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.TRACK
                        , MediaStore.Audio.AudioColumns.YEAR};
                // No selection or sort order is given, so every audio row on external storage is
                // read in provider order.
                audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataInfo, null, null, null);
                list = AudioBean.cursorToAudioBean(audioCursor);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
            } finally {
                if (audioCursor != null) {
                    audioCursor.close();
                }
            }
            // Groups rows by the directory of their file path. For example /sdcard/Music/a.mp3 and
            // /sdcard/Music/b.mp3 both land under /sdcard/Music in the map stored in
            // AudioCacheManager.
            Map<String, List<AudioBean>> cache = new HashMap<>();
            // An empty library leaves the cache unset, so each later call queries MediaStore
            // again.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    File audio = new File(list.get(i).getUrl());
                    String parent = audio.getParent();
                    if (!cache.containsKey(parent)) {
                        cache.put(parent, new ArrayList<AudioBean>());
                    }
                    cache.get(parent).add(list.get(i));
                }
                AudioCacheManager.getInstance().setAudioBeanListMap(cache);
            }
            return list;
        } else {
            return listCache;
        }
    }

    @Override
    public List<AudioBean> pageQurery(String offset, String limit, String parentPath) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // offset and limit must be decimal integers; otherwise parseInt throws
        // NumberFormatException, which this method does not catch. end is the exclusive upper
        // index: offset 20 with limit 10 covers indices 20 to 29.
        int start = Integer.parseInt(offset), end = start + Integer.parseInt(limit);
        AudioCacheManager audioCacheManager = AudioCacheManager.getInstance();
        List<AudioBean> listCache = audioCacheManager.getAudioBeanListMap(parentPath);
        // A non-empty cache result skips the provider query and is paged directly.
        if (listCache.size() == 0) {
            List<AudioBean> list = listCache;
            Cursor audioCursor = null;
            try {
                final String[] dataInfo = {BaseColumns._ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ALBUM_ID
                        , MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED
                        , MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.DURATION
                        , MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DATE_ADDED
                        , MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE
                        , MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.TRACK
                        , MediaStore.Audio.AudioColumns.YEAR};
                audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataInfo, null, null, null);
                list = AudioBean.cursorToAudioBean(audioCursor);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
            } finally {
                if (audioCursor != null) {
                    audioCursor.close();
                }
            }
            Map<String, List<AudioBean>> cache = new HashMap<>();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    File audio = new File(list.get(i).getUrl());
                    String parent = audio.getParent();
                    if (!cache.containsKey(parent)) {
                        cache.put(parent, new ArrayList<AudioBean>());
                    }
                    cache.get(parent).add(list.get(i));
                }
                AudioCacheManager.getInstance().setAudioBeanListMap(cache);
                // When a folder is given, the page is cut from that folder's list only; with none,
                // it is cut from every audio row.
                if (!TextUtils.isEmpty(parentPath)) {
                    // a folder without audio has no entry in the cache
                    list = cache.containsKey(parentPath) ? cache.get(parentPath) : new ArrayList<AudioBean>();
                }
            }

            listCache = list;
        }
        // Clamps the page to the list. With 25 items, offset 20 and limit 10, end is 30, which
        // exceeds 25, so items 20 to 24 are returned. With offset 30 the start lies past the end
        // and an empty list is returned. A negative offset makes subList throw.
        if (listCache.size() > end) {
            listCache = listCache.subList(start, end);
        } else {
            if (listCache.size() >= start) {
                listCache = listCache.subList(start, listCache.size());
            } else {
                listCache = new ArrayList<AudioBean>();
            }
        }
        return listCache;
    }

    @Override
    public AudioBean qurery(String property, String value) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor audioCursor = null;
        AudioBean audioBean = null;
        try {
            final String[] dataInfo = {BaseColumns._ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ALBUM_ID
                    , MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED
                    , MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATA
                    , MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.ARTIST
                    , MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM
                    , MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.YEAR};
            // property is joined into the selection as a column name while value is bound as the
            // argument, so property must be a valid audio column. The first matching row is
            // returned; no match or any error yields null.
            audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataInfo,
                    property + " = ?", new String[]{value}, null);
            if (audioCursor != null && audioCursor.moveToFirst()) {
                audioBean = AudioBean.getAudioBean(audioCursor);
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey by property:" + ex.getMessage());
        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }
        return audioBean;
    }

    @Override
    public boolean delete(String id) {
        try {
            // Returns true only when the provider reports at least one row removed; an unknown id
            // or any exception yields false.
            if (MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , BaseColumns._ID + "=?", new String[]{id}) > 0)
                return true;
            else return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean erase() {
        Cursor cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, null);
        // With no cursor nothing is deleted, and true is returned without touching the provider
        // rows.
        if (cursor == null) return true;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The per-row try lets one unreadable row or failed deletion be logged and
                    // skipped while the loop continues.
                    try {
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        if (!TextUtils.isEmpty(data)) {
                            File file = new File(data);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception ex) {
                        LogMessagerUtil.logDebug(TAG, "delete item audio ex:" + ex.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio ex:" + ex.getMessage());
        } finally {
            cursor.close();
        }
        // The result reflects only the removal of provider rows, not whether the files themselves
        // were deleted.
        return deleteAllRecords();
    }

    @Override
    public long[] getCount() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        long[] countSize = new long[2];
        // Exceptions from the query are not caught here and reach the caller, though the finally
        // block still closes the cursor.
        try {
            // Aggregate expressions in the projection make the provider return one row. Index 0 is
            // the number of audio rows and index 1 is the sum of their byte sizes; with no row
            // both stay 0.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , new String[]{"count(" + BaseColumns._ID + ")", "sum(" + MediaStore.Audio.AudioColumns.SIZE + ")"}, null, null, null);
            if (cursor == null) return new long[]{0, 0};
            if (cursor.moveToFirst()) {
                countSize[0] = cursor.getLong(0);
                countSize[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countSize;
    }

    private boolean deleteAllRecords() {
        try {
            // A null selection matches every row in the external audio table; true means at least
            // one row was removed.
            if (MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , null, null) > 0)
                return true;
            else return false;
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio records ex:" + ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean deleteMultipleConditions(String conditions) {
        try {
            // conditions is used as the raw selection with no bound arguments, so it must already
            // be a complete SQL where clause.
            if (MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , conditions, null) > 0)
                return true;
            else return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Finds genres through a subquery on the audio_genres_map table for audioId. Returns the name
     * of the first genre row, or null when there is no cursor or no matching row.
     */
    public String queryGenres(String id, String audioId) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor audioCursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, null
                , MediaStore.Audio.Genres._ID + " in (select genre_id from audio_genres_map where audio_id=?)"
                , new String[]{audioId}, null);
        if (audioCursor == null) return null;
        try {
            if (audioCursor.moveToFirst()) {
                return audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
            }
            return null;
        } finally {
            audioCursor.close();
        }
    }
}
