/*
 * Connects a file search view to an injected ICFileSearchModel for searching and stopping a
 * search, deletes through a CFileModel it creates itself, and opens a selected result with the
 * device's default app. setModel must precede search and stopSearch, which do not check for a null
 * model.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.common.ICFileSearchModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.DefaultOpenFile;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IFileSearchView;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileSearchData;

public class FileSearchPresenter<T> extends BasePresenter<T> {
    private static final String TAG = FileSearchPresenter.class.getName();

    private IFileSearchView fileSearchView;
    private ICFileSearchModel fileSearchModel;
    private ICFileModel fileModel;

    public FileSearchPresenter(IFileSearchView fileSearchView) {
        this.fileSearchView = fileSearchView;
        // Deletion uses this CFileModel created here, which is separate from the injected search
        // model.
        this.fileModel = new CFileModel();
    }

    public void setModel(ICFileSearchModel model) {
        this.fileSearchModel = model;
    }

    public void search(FileSearchData fileSearchData) {
        // Each batch of results from the model's callback goes straight to the view.
        fileSearchModel.search(fileSearchData, (fileMetas) -> {
            fileSearchView.search(fileMetas);
        });
    }

    /**
     * Unlike FilePresenter, this delete does not notify the view afterwards.
     */
    public void delete(DeleteRequestModel model) {
        this.fileModel.delete(model);
    }

    public void stopSearch() {
        fileSearchModel.stopSearch();
    }

    /**
     * The file id is used as the path: its MIME type is looked up from the id and the file is
     * handed to DefaultOpenFile. Any exception is caught and logged at error level, so a failure
     * to open never reaches the caller.
     */
    public void play(Context context, FileMetaViewData viewData) {
        try {
            ///此文件将使用默认的应用打开
            String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(viewData.getFileId());
            DefaultOpenFile defaultOpenFile = new DefaultOpenFile(context);
            defaultOpenFile.OpenFile(viewData.getFileId(), mimeType);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "search file priview ex:" + ex.getMessage());
        }
    }
}
