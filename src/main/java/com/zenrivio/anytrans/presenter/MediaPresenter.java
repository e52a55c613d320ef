/*
 * Connects a media view to an injected ICMediaModel to list albums, list paged media, delete items
 * or whole folders, and load thumbnails. Results come back through callbacks and go straight to
 * the view. setModel must be called before the other methods, since only the folder delete
 * callback checks the model for null.
 */
package com.zenrivio.anytrans.presenter;

import android.graphics.Bitmap;

import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.IMediaBatchModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class MediaPresenter<T> extends BasePresenter<T> {
    private static final String TAG = MediaPresenter.class.getName();

    private IMediaView mediaView;

    private ICMediaModel mediaModel;

    /**
     * One MediaThumbnail loader per presenter, used for every thumbnail request.
     */
    private MediaThumbnail thumbnail = new MediaThumbnail();

    public MediaPresenter(IMediaView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * 注入当前使用的Model
     *
     * @param model
     */
    public void setModel(ICMediaModel model) {
        this.mediaModel = model;
    }

    public void albumList() {

        // The album list from the model's callback is passed to the view unchanged.
        mediaModel.albumList((mediaAlbums) -> {
            mediaView.albumList(mediaAlbums);
        });
    }

    public void list(PageQueryRequestModel pageQueryRequestModel) {
        // Each page result is forwarded to the view as it arrives.
        mediaModel.list(pageQueryRequestModel, (mediaPagingVM) -> {
             mediaView.list(mediaPagingVM);
        });
    }

    public void delete(final DeleteRequestModel deleteRequestModel) {
        mediaModel.delete(deleteRequestModel);
         // The view is told synchronously after the model call, without waiting for a result.
         mediaView.delete();
    }

    public void deleteFolder(final DeleteRequestModel model) {
        ((IMediaBatchModel) mediaModel).deleteBatch(model, (items) -> {
            // If the model field is null by the time the batch callback runs, the view is not told
            // of the deletion.
            if (this.mediaModel == null) {
                return;
            }

            mediaView.delete();
        });
    }

    public void transfer() {
        return;
    }

    /**
     * @param fileId
     * @param width
     * @param height
     * @param consumer
     */
    public void thumbnail(String fileId, int width, int height, final IConsumer<Bitmap> consumer) {
        // Uses whichever model is current at call time and passes width, height and the consumer
        // on unchanged.
        thumbnail.loadAsync(mediaModel, fileId, width, height, consumer);
    }
}
