/*
 * Connects a file browsing view to an injected ICFileModel for listing, deleting and reading
 * thumbnails, and plays files through its own PlayModel. setModel must come before list, delete or
 * thumbnail, since none of them checks for a null model.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.InputStream;

public class FilePresenter<T> extends BasePresenter<T> {
    private static final String TAG = FilePresenter.class.getName();

    private IFileView fileView;
    private ICFileModel fileModel;
    private PlayModel playModel;

    public FilePresenter(IFileView fileView) {
        this.fileView = fileView;
        // The PlayModel is created here, so play works even before setModel is called.
        this.playModel = new PlayModel();
    }

    public void setModel(ICFileModel model) {
        this.fileModel = model;
    }

    public void list(FileListRequestData fileListRequestData) {
        // The listing arrives through the callback and is passed to the view unchanged; a null
        // view would throw inside the callback.
        fileModel.list(fileListRequestData, (fileMetas) -> {
            fileView.list(fileMetas);
        });
    }

    public void delete(final DeleteRequestModel model) {
        // The view is told right after the model's delete call returns, not through a completion
        // callback.
        fileModel.delete(model);
        fileView.delete();
    }

    public void transfer() {
        return;
    }

    /**
     * Returns the model's stream directly; this method neither reads nor closes it.
     */
    public InputStream thumbnail(String path) {
      return  fileModel.thumbnail(path);
    }

    public void play(Context context, FileMetaViewData viewData) {
        playModel.play(context, viewData);
    }
}
