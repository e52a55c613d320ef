/*
 * Callback contract through which a downloader screen receives keyword search results, search
 * detail results and download progress updates.
 */
package com.zenrivio.anytrans.view.viewinterface;

import com.zenrivio.anytrans.model.airmedia.KeywordSearchResultData;
import com.zenrivio.anytrans.model.airmedia.SearchDetailResultData;
import com.zenrivio.protocol.ProgressData;

public interface IDownloaderView {
	
	void searchDetailResult(SearchDetailResultData data);

	void showDownloadProgess(ProgressData data);

	void searchResult(KeywordSearchResultData data);

}
