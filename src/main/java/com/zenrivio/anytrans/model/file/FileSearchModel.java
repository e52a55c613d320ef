/*
 * Pages through a file index held by FileOperaDb and narrows each page to one file kind, either by
 * a fixed list of file suffixes or by MIME types from FileClassification, optionally keeping only
 * entries whose file name contains a keyword. The three entry points search, searchSync and
 * countSync all drive the same loop: register one session id, fetch a page through
 * buidResponseListData or pageCount, write the returned next start back into the request, and
 * repeat until the start comes back as -1 or the session is gone. The shared sessions map is the
 * stop signal, since each entry point and stopSearch clear it. That ends any loop still running at
 * its next page check. tableRowCount, read once from the database and then cached, bounds the
 * paging.
 */
package com.zenrivio.anytrans.model.file;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.file.SearchResult;
import com.zenrivio.anytrans.db.FileOperaDb;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSearchModel {

    private final static String TAG = FileSearchModel.class.getName();

    /**
     * Source of every page query and every row count; one instance serves the model for its whole
     * life.
     */
    private FileOperaDb fileOperaDb;

    /**
     * Row count of the file table, read on first use (-1 means not read yet) and never refreshed
     * afterwards, so rows added later lie beyond the paging bound.
     */
    private int tableRowCount = -1;

    /**
     * Ids of sessions allowed to keep running; only the presence of a key matters, and the value 1
     * is never read. Wrapped with Collections.synchronizedMap so one thread can clear it while a
     * loop on another thread checks it.
     */
    private Map<String, Integer> sessions = Collections.synchronizedMap(new HashMap<>());

    public FileSearchModel() {
        fileOperaDb = new FileOperaDb();
    }

    /**
     * 停止搜索
     */
    public void stopSearch() {
        // Emptying the map makes every paging loop break at its next containsKey check, and makes
        // keyWordFilter return only the matches it has found so far.
        sessions.clear();
    }

    /**
     * Registers the session of a search that its caller pages through with buidResponseListData
     * (the desktop's file search), so the keyword filter runs for it.
     */
    void startSession(String sessionId) {
        // Clearing first leaves this session as the only one, which ends any other search still in
        // progress.
        sessions.clear();
        sessions.put(sessionId, 1);
    }

    /**
     * Delivers results to consumer one page at a time and returns when the walk ends, is stopped
     * or fails. fileSearchData is changed along the way: its start is advanced after every page.
     */
    public void search(FileSearchData fileSearchData, IConsumer<SearchResult> consumer) {
        // Clearing before registering stops any earlier search; the id is then always put, because
        // the map is empty at that point.
        sessions.clear();
        String sessionId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(sessionId, 1);
        }

        ResponseListData<FileMetaData> responseListData = new ResponseListData<>();
        try {
            ProgressData progressData = new ProgressData();
            if (tableRowCount == -1) {
                tableRowCount = fileOperaDb.getTableRowCount();
            }
            progressData.setContentLength(tableRowCount);
            // The consumer receives the same SearchResult and ProgressData instances for every
            // page, with the data list and current size replaced each time.
            SearchResult searchResult = new SearchResult();
            do {
                if (!sessions.containsKey(sessionId)) {
                    break;
                }
                // Fills responseListData with one page and the next start. With start 0, count 100
                // and 250 rows, the starts go 0, 100, 200 and then -1, because 200 + 100 is not
                // below 250.
                buidResponseListData(fileSearchData, responseListData);
                //把start设置回下一次
                fileSearchData.setStart(String.valueOf(responseListData.getStart()));

                if (consumer != null) {
                    searchResult.setDatas(responseListData.getDataList());
                    // Current size is the next start, so the last page reports -1 rather than the
                    // row count.
                    progressData.setCurrentSize(responseListData.getStart());
                    searchResult.setProgressData(progressData);
                    consumer.accept(searchResult);
                }
            } while (responseListData.getStart() != -1);
        } catch (Exception ex) {
            // Failures end the search here, including a non-numeric start or count rejected by
            // Long.parseLong. Pages already handed to the consumer stay delivered, and
            // fileSearchData keeps the start of the page that failed.
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
            responseListData.setStart(-1);
            responseListData.setDataList(new ArrayList<>());
        }
    }


    /**
     * Runs the same paging loop as search but gathers every page into one list. It returns that
     * list once the walk ends, is stopped or fails.
     */
    public SearchResult searchSync(FileSearchData fileSearchData) {

        SearchResult searchResult = new SearchResult();

        sessions.clear();
        String sessionId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(sessionId, 1);
        }

        ResponseListData<FileMetaData> responseListData = new ResponseListData<>();
        try {
            ProgressData progressData = new ProgressData();
            // The row count is read fresh here for progress, while the paging bound still comes
            // from the cached tableRowCount.
            progressData.setContentLength(fileOperaDb.getTableRowCount());
            progressData.setMemberId(fileSearchData.getSessionId());
            searchResult.setDatas(new ArrayList<>());
            do {
                if (!sessions.containsKey(sessionId)) {
                    break;
                }
                buidResponseListData(fileSearchData, responseListData);
                //把start设置回下一次
                fileSearchData.setStart(String.valueOf(responseListData.getStart()));

                // Pages are appended to one list. With a keyword, each page has already been
                // filtered, so the total can be far below the number of rows walked.
                searchResult.getDatas().addAll(responseListData.getDataList());
                progressData.setCurrentSize(responseListData.getStart());
                searchResult.setProgressData(progressData);
            } while (responseListData.getStart() != -1);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
            responseListData.setStart(-1);
            responseListData.setDataList(new ArrayList<>());
        }
        // After an exception, the result holds only the pages gathered before it.
        return searchResult;
    }

    /**
     * 统计所有数据
     *
     * @param fileSearchData
     */
    public StatisticalResult countSync(FileSearchData fileSearchData) {
        StatisticalResult statisticalResult = new StatisticalResult();
        sessions.clear();
        String sessionId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(sessionId, 1);
        }
        try {
            ProgressData progressData = new ProgressData();
            progressData.setContentLength(fileOperaDb.getTableRowCount());
            progressData.setMemberId(fileSearchData.getSessionId());
            // Used here only to carry the next start from pageCount back to this loop.
            FilePageQuery filePageQuery = new FilePageQuery();
            do {
                if (!sessions.containsKey(sessionId)) {
                    break;
                }

                StatisticalResult result = pageCount(fileSearchData, filePageQuery);
                if (result != null) {
                    // Totals grow page by page. For example, pages reporting count 100 with size
                    // 4000 and count 30 with size 1000 give count 130 and size 5000.
                    statisticalResult.setCount(statisticalResult.getCount() + result.getCount());
                    statisticalResult.setSize(statisticalResult.getSize() + result.getSize());
                }

                //把start设置回下一次
                fileSearchData.setStart(String.valueOf(filePageQuery.getStart()));

            } while (filePageQuery.getStart() != -1);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
        }

        // On failure, the totals cover only the pages summed before it.
        return statisticalResult;
    }


    /**
     * Queries one page at fileSearchData's start and count for its type and sets the next start on
     * responseListData. It then applies the keyword filter and stores the page as the data list of
     * the same object it returns.
     */
    public ResponseListData buidResponseListData(FileSearchData fileSearchData, ResponseListData<FileMetaData> responseListData) {
        if (tableRowCount == -1) {
            tableRowCount = fileOperaDb.getTableRowCount();
        }
        List<FileMetaData> datas = null;

        String key = fileSearchData.getKeyword();

        String type = fileSearchData.getType();

        // With no type, paging stops with -1 and the method returns without touching the data
        // list.
        if (TextUtils.isEmpty(type)) {
            responseListData.setStart(-1);
            return responseListData;
        }

        switch (type) {
            // The all case and the default case pass the keyword into the query itself. The suffix
            // cases don't, so for them the keyword only takes effect through keyWordFilter below.
            case SearchKind.all:
                datas = fileOperaDb.pageClassifyQurery(fileSearchData.getStart(), fileSearchData.getCount(), null, null,
                        MediaStore.MediaColumns.DATA, key);
                break;
            // Suffix lists decide membership by how the DATA path ends. The document and
            // clientdocument lists differ only in .html, .htm and .log.
            case SearchKind.document:
                List<String> suffixList = Arrays.asList(".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixList);
                break;
            case SearchKind.clientdocument:

                List<String> clientSuffixList = Arrays.asList(".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls", ".html", ".htm", ".log");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, clientSuffixList);
                break;
            case SearchKind.recording:
                List<String> suffixListRecording = Arrays.asList(".m4a");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixListRecording);
                break;
            case SearchKind.txt:
                List<String> suffixListText = Arrays.asList(".txt");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixListText);
                break;
            case SearchKind.pdf:
                List<String> suffixPdf = Arrays.asList(".pdf");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixPdf);
                break;
            case SearchKind.ppt:
                List<String> suffixPpt = Arrays.asList(".ppt", ".pptx");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixPpt);
                break;
            case SearchKind.word:
                List<String> suffixWord = Arrays.asList(".doc", ".docx");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixWord);
                break;
            case SearchKind.excel:
                List<String> suffixExcel = Arrays.asList(".xlsx", ".xls");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixExcel);
                break;
            case SearchKind.epub:
                List<String> suffixEpub = Arrays.asList(".epub", ".zyepub");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixEpub);
                break;
            case SearchKind.book:
                List<String> suffixBook = Arrays.asList(".epub", ".pdf", ".zyepub");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixBook);
                break;
            case SearchKind.document_not_book:
                List<String> suffixDocument_not_book = Arrays.asList(".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixDocument_not_book);
                break;
            case SearchKind.apk:
                //查询所有apk
                List<String> suffixApk = Arrays.asList(".apk");
                // APK pages are also passed to ApkQuery.analyseDiskApk before they are returned.
                datas = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixApk);
                ApkQuery apkQuery = new ApkQuery();
                apkQuery.analyseDiskApk(datas);
                break;
            default:
                // Kinds without a case of their own, such as image, audio, video, zip and contact,
                // are turned into MIME types by FileClassification.
                List<String> mimeTypes = FileClassification.getInstance().getSearchMimeTypes(fileSearchData.getType());
                datas = fileOperaDb.pageClassifyQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.MIME_TYPE, mimeTypes,
                        MediaStore.MediaColumns.DATA, key);
                break;
        }
        // These are parsed after the query, so a non-numeric start or count throws
        // NumberFormatException to the caller.
        long start = Long.parseLong(fileSearchData.getStart());
        long count = Long.parseLong(fileSearchData.getCount());
        if (datas == null) {
            responseListData.setStart(-1);
        } else {
            // Paging continues only while both the rows returned and the page end stay below the
            // cached row count. With 250 rows, start 100, count 100 and 100 rows back, both sums
            // are 200, which is below 250, so the next start is 200.
            if (start + datas.size() < this.tableRowCount && start + count < this.tableRowCount) {////还有数据,下次开始为原开始+当前这次的数量
                responseListData.setStart(start + count);
            } else {
                responseListData.setStart(-1);
            }
        }

        // Filtering happens after the next start is set, so a page the keyword empties still
        // continues the walk and yields an empty list.
        if (!TextUtils.isEmpty(key) && datas != null) {
            key = key.toLowerCase();
            datas = keyWordFilter(datas, key, fileSearchData.getSessionId());
        }

        responseListData.setDataList(datas);
        return responseListData;
    }


    /**
     * Totals counterpart of buidResponseListData: it gets the count and size of one page and sets
     * filePageQuery's next start. It returns null when the type is empty.
     */
    public StatisticalResult pageCount(FileSearchData fileSearchData, FilePageQuery filePageQuery) {
        if (tableRowCount == -1) {
            tableRowCount = fileOperaDb.getTableRowCount();
        }
        StatisticalResult statisticalResult = null;

        String key = fileSearchData.getKeyword();

        String type = fileSearchData.getType();

        if (TextUtils.isEmpty(type)) {
            filePageQuery.setStart(-1);
            return null;
        }

        switch (type) {
            case SearchKind.all:
                // The all case and the default case pass the keyword to the statistics query. The
                // suffix kinds ignore it here, because no keyword filter follows.
                statisticalResult = fileOperaDb.pageClassifyStatistical(fileSearchData.getStart(), fileSearchData.getCount(), null, null,
                        MediaStore.MediaColumns.DATA, key);
                break;
            case SearchKind.document:
                List<String> suffixList = Arrays.asList(".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixList);
                break;
            case SearchKind.clientdocument:

                List<String> clientSuffixList = Arrays.asList(".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls", ".html", ".htm", ".log");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, clientSuffixList);
                break;
            case SearchKind.recording:
                List<String> suffixListRecording = Arrays.asList(".m4a");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixListRecording);
                break;
            case SearchKind.txt:
                List<String> suffixListText = Arrays.asList(".txt");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixListText);
                break;
            case SearchKind.pdf:
                List<String> suffixPdf = Arrays.asList(".pdf");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixPdf);
                break;
            case SearchKind.ppt:
                List<String> suffixPpt = Arrays.asList(".ppt", ".pptx");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixPpt);
                break;
            case SearchKind.word:
                List<String> suffixWord = Arrays.asList(".doc", ".docx");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixWord);
                break;
            case SearchKind.excel:
                List<String> suffixExcel = Arrays.asList(".xlsx", ".xls");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixExcel);
                break;
            case SearchKind.epub:
                List<String> suffixEpub = Arrays.asList(".epub", ".zyepub");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixEpub);
                break;
            case SearchKind.book:
                List<String> suffixBook = Arrays.asList(".epub", ".pdf", ".zyepub");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixBook);
                break;
            case SearchKind.document_not_book:
                List<String> suffixDocument_not_book = Arrays.asList(".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixDocument_not_book);
                break;
            case SearchKind.apk:
                //查询所有apk
                List<String> suffixApk = Arrays.asList(".apk");
                // APK totals are computed in memory: the page is loaded, analysed, and its file
                // sizes summed. A null page leaves the result null, which ends the walk.
                List<FileMetaData> apksList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.DATA, suffixApk);
                if (apksList != null) {
                    ApkQuery apkQuery = new ApkQuery();
                    apkQuery.analyseDiskApk(apksList);
                    statisticalResult = new StatisticalResult();
                    long size_apk = 0;
                    for (FileMetaData apk : apksList) {
                        size_apk += apk.getSize();
                    }
                    statisticalResult.setCount(apksList.size());
                    statisticalResult.setSize(size_apk);
                }
                break;
            default:
                List<String> mimeTypes = FileClassification.getInstance().getSearchMimeTypes(fileSearchData.getType());
                statisticalResult = fileOperaDb.pageClassifyStatistical(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.MediaColumns.MIME_TYPE, mimeTypes,
                        MediaStore.MediaColumns.DATA, key);
                break;
        }

        long start = Long.parseLong(fileSearchData.getStart());
        long count = Long.parseLong(fileSearchData.getCount());
        // Unlike buidResponseListData, a page that counts zero also ends the walk, so countSync
        // stops at the first empty page even when rows remain.
        if (statisticalResult == null || statisticalResult.getCount() == 0) {
            filePageQuery.setStart(-1);
        } else {
            if (start + statisticalResult.getCount() < this.tableRowCount && start + count < this.tableRowCount) {////还有数据,下次开始为原开始+当前这次的数量
                filePageQuery.setStart(start + count);
                return statisticalResult;
            } else {
                filePageQuery.setStart(-1);
            }
        }
        return statisticalResult;
    }

    /**
     * Keeps entries whose getFileId, read as a path, names an existing regular file whose
     * lowercased name contains key; the caller has already lowercased the key. For example, key
     * "rep" keeps /sdcard/Report.PDF. Null entries are skipped.
     */
    private List<FileMetaData> keyWordFilter(List<FileMetaData> fileMetaDataList, String key, String sessionId) {
        List<FileMetaData> clearData = new ArrayList<>();
        try {
            int i = 0;
            // The session is checked for each entry, so a stop returns the matches found so far
            // instead of scanning the whole page.
            while (i < fileMetaDataList.size() && sessions.containsKey(sessionId)) {
                FileMetaData fileMetaData = fileMetaDataList.get(i);
                if (fileMetaData != null) {
                    String path = fileMetaData.getFileId();
                    File file = new File(path);
                    if (file.isFile() && file.getName().toLowerCase().contains(key)) {
                        clearData.add(fileMetaData);
                    }
                }
                i++;
            }

        } catch (Exception ex) {
            // An error partway through the list returns the matches collected before it.
            LogMessagerUtil.logERROR(TAG, "key word filter ex:" + ex.getMessage());
        }
        return clearData;
    }

}
