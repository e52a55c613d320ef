/*
 * Runs ContentResolver queries against a URI given as a string. Each method closes its cursor in a
 * finally block. queryAll returns the rows as JSON: each row becomes a map from column name to
 * string, with blob columns Base64-encoded, serialized by FastTransJson. It calls queryCount first
 * so it can spot an offset past the end of all rows. The two queryCountAndSize methods return a
 * pair of {row count, total bytes}: one reads SQL aggregates, the other sums the file lengths on
 * disk for paths matching the given patterns.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.FastTransJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDb {
    /**
     * Returns null when the provider gives no cursor or the offset is past the total. Otherwise it
     * returns JSON of the rows read, which is only a partial list if reading fails partway.
     */
    public String queryAll(String sUri, String[] columns, String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = null;
        List<Map<String, String>> dataList = null;
        try {
            // Counts every row of the URI without the selection, so the total ignores whereClause.
            long allCount = queryCount(sUri);
            dataList = new ArrayList<>();
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            try {
                String[] limitWord = null;
                if (orderBy != null) {
                    // When orderBy is not null, it must contain "limit N offset M" with single
                    // spaces. For example, "date desc limit 10 offset 20" splits into ["", "10",
                    // "offset", "20"], so index 1 is the limit and index 3 is the offset. Any
                    // other shape throws here, and the inner catch returns JSON of the empty list.
                    limitWord = orderBy.split("limit")[1].split(" ");
                }
                // From API 26, limit and offset go in as separate int query arguments, and the
                // sort order before "limit" goes in as its own argument.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereClause);
                    bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, whereArgs);
                    if (orderBy != null && orderBy.contains("limit")) {
                        // For the example above this gives "date desc". An orderBy starting with
                        // "limit" leaves no sort order to pass.
                        String sortOrder = orderBy.split("limit")[0].trim();
                        if (!sortOrder.isEmpty()) {
                            bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                        }
                        bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, Integer.parseInt(limitWord[1]));
                        bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, Integer.parseInt(limitWord[3]));
                    }
                    cursor = contentResolver.query(Uri.parse(sUri), columns, bundle, null);
                } else {
                    // Below API 26 the whole orderBy, limit clause included, is passed as the sort
                    // order.
                    cursor = contentResolver.query(Uri.parse(sUri), columns, whereClause, whereArgs, orderBy);
                }

                if (cursor == null) return null;

                // offset past the end of all rows
                if (cursor.getCount() == allCount && limitWord != null) {
                    // For example, with 50 rows in total, 50 rows returned and offset 60, the page
                    // is reported as null rather than as an empty list.
                    if (Integer.parseInt(limitWord[3]) > allCount) return null;
                }

                // An empty result still yields JSON of the empty list.
                if (!cursor.moveToFirst()) return FastTransJson.toJson(dataList);

                Map<String, String> item;
                do {
                    // A fresh map per row. Rows with repeated column names keep only the last
                    // value.
                    item = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            item.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (Exception ex) {
                            // blob columns are returned as Base64 text
                            item.put(cursor.getColumnName(i), new String(Base64.encode(cursor.getBlob(i), Base64.DEFAULT), "US-ASCII"));
                        }
                    }
                    dataList.add(item);
                } while (cursor.moveToNext());

            } catch (Exception ex) {
                ex.printStackTrace();
                // Returns the rows collected before the failure.
                return FastTransJson.toJson(dataList);
            }
        } finally {
            // Also runs on the early null returns, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return FastTransJson.toJson(dataList);
    }

    /**
     * Counts all rows of the URI with no selection. It returns 0 when the provider gives no cursor
     * or no rows.
     */
    public long queryCount(String sUri) {
        Cursor cursor = null;
        long allCount = 0;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        try {
            cursor = contentResolver.query(Uri.parse(sUri), null, null, null, null);
            if (cursor == null) return 0;
            if (cursor.moveToFirst()) {
                allCount = cursor.getCount();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return allCount;
    }

    public long[] queryCountAndSize(String sUri) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        long[] results = new long[2];
        Cursor cursor = null;
        try {
            // The aggregates come back as a single row: index 0 is the row count and index 1 is
            // the sum of sizes, both limited to rows with a positive _size.
            cursor = contentResolver.query(Uri.parse(sUri), new String[]{"count(_id)", "sum(_size)"}, "_size > 0", null, null);
            if (cursor == null) return new long[]{0, 0};
            if (cursor.moveToFirst()) {
                results[0] = cursor.getLong(0);
                results[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return results;
    }

    /**
     * Each pattern is inserted verbatim between "_data like " and "or ", so patterns must carry
     * their own SQL quoting. The array must also be non-empty, or the substring below gets -1 from
     * lastIndexOf and throws.
     */
    public long[] queryCountAndSize(String sUri, String[] patterns) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        long[] results = new long[2];
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (String pattern: patterns) {
            whereClause.append(" _data like ").append(pattern).append("or ");
        }
        // Cuts the clause at the last "or", which is the trailing one appended after the final
        // pattern.
        whereClause = new StringBuilder(whereClause.substring(0, whereClause.lastIndexOf("or")));
        whereClause.append(" ) and _size > 0");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse(sUri), new String[]{"_data"}, whereClause.toString(), null, null);
            if (cursor == null) return new long[]{0, 0};
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    results[0] += 1;
                    // Sizes come from File.length on the stored path rather than the _size column.
                    // File.length gives 0 for a path that is missing on disk.
                    results[1] += new File(path).length();
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return results;
    }
}
