/*
 * Connects a downloader view to an injected IModel for two flows: keyword search with a follow-up
 * detail lookup, and file download with progress reports. Search calls cast the model to ISearch,
 * pass the view the typed result, and log any exception instead of throwing. download builds a
 * parameter map from a DownloadItemData and forwards each progress update to the view. setModel
 * must be called before any of these, otherwise search and searchDetail only log and download
 * returns early.
 */
package com.zenrivio.anytrans.presenter;

import android.text.TextUtils;

import com.zenrivio.anytrans.model.airmedia.DownloadItemData;
import com.zenrivio.anytrans.model.airmedia.KeywordSearchResultData;
import com.zenrivio.anytrans.model.airmedia.SearchDetailRequestData;
import com.zenrivio.anytrans.model.airmedia.SearchDetailResultData;
import com.zenrivio.anytrans.model.airmedia.SearchRequestData;
import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.model.common.ISearch;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.IDownloaderView;
import com.zenrivio.serverlib.model.RequestData;

import java.util.HashMap;
import java.util.Map;

public class DownloadPresenter<T> extends BasePresenter<T> {
    private static final String TAG = DownloadPresenter.class.getName();

    private IDownloaderView downloaderView;
    /**
     * For search and searchDetail this object must also implement ISearch, because those methods
     * cast it.
     */
    private IModel downloadModel;

    public DownloadPresenter(IDownloaderView downloaderView) {
        this.downloaderView = downloaderView;
    }

    public void setModel(IModel model) {
        this.downloadModel = model;
    }

    /**
     * If the model is null or is not an ISearch, the call throws, the exception is caught below,
     * and only a debug log is written.
     */
    public void search(SearchRequestData searchRequestData) {
        try {
            ((ISearch)downloadModel).search(searchRequestData, (resultData) -> {
                if (downloaderView == null) {
                    return;
                }

                // A null result is still passed on as null, so the view is told the search ended
                // without data.
                if (resultData == null) {
                    downloaderView.searchResult(null);
                }
                else
                {
                    downloaderView.searchResult((KeywordSearchResultData)resultData);
                }
            });
        }
        catch (Exception ex)
        {
            LogMessagerUtil.logDebug(TAG,"search media ex:" + ex.getMessage());
        }
    }


    /**
     * Works like search: the result is cast to SearchDetailResultData, and a null result is passed
     * on as null.
     */
    public void searchDetail(SearchDetailRequestData searchItemData) {
        try {
            ((ISearch)downloadModel).searchDetail(searchItemData, (resultData) -> {
                if (downloaderView == null) {
                    return;
                }

                if (resultData == null) {
                    downloaderView.searchDetailResult(null);
                }
                else
                {
                    downloaderView.searchDetailResult(((SearchDetailResultData) resultData));
                }
            });
        }
        catch (Exception ex)
        {
            // Failures here are logged at debug level and are not reported to the view.
            LogMessagerUtil.logDebug(TAG,"search media ex:" + ex.getMessage());
        }
    }

    /**
     * This is the only entry point that checks for a null model first. It also returns silently
     * when the URL or name is null or empty.
     */
    public void download(DownloadItemData downloadItemData) {
        if (this.downloadModel == null) {
            LogMessagerUtil.logDebug(TAG, "download model is null");
            return;
        }

        String url = downloadItemData.getUrl();
        String name = downloadItemData.getName();

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return;
        }

        RequestData requestData = new RequestData();
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("fileName", name);
        // The size is sent as a decimal string, so a size of 1048576 becomes "1048576".
        params.put("size", String.valueOf(downloadItemData.getSize()));
        requestData.setParameters(params);

        downloadModel.downloadFile(requestData, (progressData) -> {
            // Progress reaches the view only when both the update and the view are non-null.
            if (null != progressData && downloaderView != null) {
                downloaderView.showDownloadProgess(progressData);
            }
        });

    }
}
