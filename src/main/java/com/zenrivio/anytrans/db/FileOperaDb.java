package com.zenrivio.anytrans.db;

import a_vcard.android.text.TextUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.model.file.BuildFileMeta;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOperaDb implements IOperaDb<FileMetaData>, ISqliteDbDel {

    private final static String TAG = FileOperaDb.class.getName();

    @Override
    public List<FileMetaData> queryAll() {
        List<FileMetaData> source = null;
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED},
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            source = new ArrayList<>();
            do {
                try {
                    FileMetaData file = new FileMetaData();
                    file.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                    file.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    file.setUrl(path);
                    file.setMime(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                    file.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)));
                    file.setExist(new File(path).exists());
                    source.add(file);
                } catch (Exception ex) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + ex.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return source;
    }

    @Override
    public boolean delete(String source) {
        return false;
    }

    @Override
    public boolean erase() {
        return false;
    }

    @Override
    public List<FileMetaData> pageQurery(String selection, String selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public FileMetaData qurery(String selection, String selectionArgs) {
        return null;
    }

    /**
     * Paging query of files whose column matches one of the given values
     * and whose queried column contains the given text
     *
     * @param offset          offset of the page
     * @param limit           limit of the page
     * @param columnName      column compared with the values
     * @param columnCondition values allowed for the column
     * @return the files of the page, or null if none
     */
    public List<FileMetaData> pageClassifyQurery(String offset, String limit, String columnName, List<String> columnCondition,
                                                 String columnQueryName, String fileQuery) {
        //region  combine regions
        List<String> queryConditions = new ArrayList<>();
        String fileQueryCondition = null, selection = null;
        if (!TextUtils.isEmpty(columnName) && columnCondition != null) {
            for (String cc : columnCondition) {
                queryConditions.add(columnName + " = '" + escapeLiteral(cc) + "'");
            }
        }
        if (queryConditions.size() > 0) {
            StringBuilder strBui = new StringBuilder();
            for (String item : queryConditions) {
                strBui.append(item);
                strBui.append(" or ");
            }
            selection = strBui.substring(0, strBui.length() - 3);
        }
        if (!TextUtils.isEmpty(columnQueryName) && !TextUtils.isEmpty(fileQuery)) {
            fileQueryCondition = columnQueryName + " like '%" + fileQuery.replace("'", "''") + "%'";
        }
        if (TextUtils.isEmpty(selection)) {
            selection = fileQueryCondition;
        } else if (!TextUtils.isEmpty(fileQueryCondition)) {
            selection = "( " + selection + " ) and ( " + fileQueryCondition + " )";
        }
        //endregion
        List<FileMetaData> source = getFileMetaData(offset, limit, selection);
        queryConditions.clear();
        return source;
    }

    public StatisticalResult pageClassifyStatistical(String offset, String limit, String columnName, List<String> columnCondition,
                                                     String columnQueryName, String fileQuery) {
        //region  combine regions
        List<String> queryConditions = new ArrayList<>();
        String fileQueryCondition = null, selection = null;
        if (!TextUtils.isEmpty(columnName) && columnCondition != null) {
            for (String cc : columnCondition) {
                queryConditions.add(columnName + " = '" + escapeLiteral(cc) + "'");
            }
        }
        if (queryConditions.size() > 0) {
            StringBuilder strBui = new StringBuilder();
            for (String item : queryConditions) {
                strBui.append(item);
                strBui.append(" or ");
            }
            selection = strBui.substring(0, strBui.length() - 3);
        }
        if (!TextUtils.isEmpty(columnQueryName) && !TextUtils.isEmpty(fileQuery)) {
            fileQueryCondition = columnQueryName + " like '%" + fileQuery.replace("'", "''") + "%'";
        }
        if (TextUtils.isEmpty(selection)) {
            selection = fileQueryCondition;
        } else if (!TextUtils.isEmpty(fileQueryCondition)) {
            selection = "( " + selection + " ) and ( " + fileQueryCondition + " )";
        }
        //endregion
        StatisticalResult statisticalResult = getSimpleFileMetaData(offset, limit, selection);
        queryConditions.clear();
        return statisticalResult;
    }

    public StatisticalResult pageCountSuffixQurery(String offset, String limit, String columnQueryName, List<String> fileSuffix) {
        if (fileSuffix == null || fileSuffix.size() == 0) return null;
        List<String> queryConditions = new ArrayList<>();
        if (!TextUtils.isEmpty(columnQueryName) && fileSuffix != null) {
            for (String sf : fileSuffix) {
                queryConditions.add(columnQueryName + " like '%" + escapeLiteral(sf) + "'");
            }
        }
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(queryConditions.get(0));
        for (int i = 1; i < queryConditions.size(); i++) {
            selectionBuilder.append(" or ");
            selectionBuilder.append(queryConditions.get(i));
        }

        return getSimpleFileMetaData(offset, limit, selectionBuilder.toString());
    }

    public List<FileMetaData> pageSuffixQurery(String offset, String limit, String columnQueryName, List<String> fileSuffix) {
        if (fileSuffix == null || fileSuffix.size() == 0) return null;
        List<String> queryConditions = new ArrayList<>();
        if (!TextUtils.isEmpty(columnQueryName) && fileSuffix != null) {
            for (String sf : fileSuffix) {
                queryConditions.add(columnQueryName + " like '%" + escapeLiteral(sf) + "'");
            }
        }
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(queryConditions.get(0));
        for (int i = 1; i < queryConditions.size(); i++) {
            selectionBuilder.append(" or ");
            selectionBuilder.append(queryConditions.get(i));
        }

        return getFileMetaData(offset, limit, selectionBuilder.toString());
    }

    private List<FileMetaData> getFileMetaData(String offset, String limit, String selection) {
        List<FileMetaData> source = null;
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryBundle = new Bundle();
            queryBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    selection);
            queryBundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            queryBundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT,
                    StringUtils.format("%s offset %s", limit, offset));

            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED},
                    queryBundle, null);
        } else {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED},
                    selection, null, StringUtils.format("%s DESC limit %s offset %s", MediaStore.Files.FileColumns.DATE_ADDED, limit, offset));
        }

        if (cursor != null && cursor.moveToFirst()) {
            source = new ArrayList<>();
            BuildFileMeta buildFileMeta = new BuildFileMeta();
            do {
                try {
                    FileMetaData file = buildFileMeta.getFileMetaData(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)));
                    if (file != null && !file.isFolder()) {
                        source.add(file);
                    }
                } catch (Exception ex) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + ex.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return source;
    }

    private StatisticalResult getSimpleFileMetaData(String offset, String limit, String selection) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        StatisticalResult statisticalResult = new StatisticalResult();

        cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA},
                selection, null, null);

        long count = 0;
        long size = 0;


        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    if (!file.exists()) continue;
                    long fileSize = file.length();
                    if (fileSize > 0) {
                        count = count + 1;
                        size += fileSize;
                    }
                } catch (Exception ex) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + ex.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        statisticalResult.setCount(count);
        statisticalResult.setSize(size);
        return statisticalResult;
    }

    public int getTableRowCount() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{"count(" + MediaStore.Files.FileColumns._ID + ")"}, null, null, null);
        int count = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    @Override
    public long[] getCount() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        long[] resultValues = new long[2];
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{"count(" + MediaStore.Files.FileColumns._ID + ")",
                            "sum(" + MediaStore.Files.FileColumns.SIZE + ")"
                    }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    resultValues[0] = cursor.getLong(0);
                    resultValues[1] = cursor.getLong(1);
                }
            } else {
                resultValues[0] = 0L;
                resultValues[1] = 0L;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultValues;
    }

    @Override
    public boolean deleteMultipleConditions(String deleteStr) {
        return false;
    }

    private static String escapeLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
