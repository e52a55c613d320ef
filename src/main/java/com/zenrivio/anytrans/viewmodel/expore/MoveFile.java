/*
 * Moves a list of items into a target folder after the user confirms. On confirm, start shows a
 * progress dialog and passes the work to RxJavaUtil.syncRun. When that finishes, it dismisses the
 * dialog and calls the callback. The work resolves each item's path by type, moves the item with
 * FileUtil, syncs the old and new paths, and records the moved items and their new paths in
 * parallel lists.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;
import com.zenrivio.anytrans.widget.SetDialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoveFile<T extends BaseSortViewData> {

    public interface CallBack<T> {
        void moveSuccess(List<T> files, List<String> newPaths);
    }

    private Context context;
    private List<T> data;
    /**
     * The target folder path. "/" is replaced by the external storage root on first use, and the
     * field keeps that resolved value for later iterations and later confirms.
     */
    private String targetId;
    private CallBack callBack;
    /**
     * Rebuilt on each confirm. Holds one new path for each item whose move succeeded, in the same
     * order as the moved items.
     */
    private List<String> newPaths = new ArrayList<>();
    public MoveFile(Context context, List<T> data, String targetId, CallBack<T> callBack) {
        this.callBack = callBack;
        this.context = context;
        this.data = data;
        this.targetId = targetId;
    }

    public void start() {
        // Null or empty input returns before any dialog is shown, and the callback is not called.
        if (data == null || data.size() == 0) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.move_files_wait);
        progressDialog.setCanceledOnTouchOutside(true);
        SetDialogView setDialogView = new SetDialogView(context);
        setDialogView.setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                progressDialog.show();
                newPaths = new ArrayList<>();
                // moved is local to this confirm, while newPaths is the field reassigned just
                // above, so both lists start empty together.
                List<T> moved = new ArrayList<>();
                new RxJavaUtil<>().syncRun(data, o -> {
                    for (int i = 0; i < data.size(); i++) {
                        String oldPath;
                        // The path comes from fileId for FileMetaViewData and from url for video.
                        // Every other item is cast to AudioViewData, so items must be one of these
                        // three types.
                        if (data.get(i) instanceof FileMetaViewData) {
                            oldPath = ((FileMetaViewData) data.get(i)).getFileId();
                        } else if (data.get(i) instanceof VideoViewData) {
                            oldPath = ((VideoViewData) data.get(i)).getUrl();
                        } else {
                            oldPath = ((AudioViewData) data.get(i)).getUrl();
                        }
                        // "/" stands for the external storage root
                        targetId = targetId.equals("/") ? Environment.getExternalStorageDirectory()
                                .getAbsolutePath() : targetId;
                        // The expected destination keeps the file name: moving "/x/a/song.mp3"
                        // into "/x/b" gives "/x/b/song.mp3". FileUtil.moveFile itself receives
                        // only the folder.
                        String newPath = targetId + "/" + new File(oldPath).getName();
                        if (FileUtil.moveFile(oldPath, targetId)) {
                            // Each moved item triggers the sync calls and is recorded with its
                            // new path.
                            FileUtil.sync(oldPath);
                            FileUtil.sync(newPath);
                            moved.add(data.get(i));
                            newPaths.add(newPath);
                        }
                    }
                    // Returns true if at least one item moved. A failed item is left out of both
                    // lists with no message.
                    return !moved.isEmpty();
                }, onDone -> {
                    progressDialog.dismiss();
                    // The callback gets the moved items and their new paths. The boolean result is
                    // not checked here.
                    callBack.moveSuccess(moved, newPaths);
                });
            }

            @Override
            public void cancel(View view) {

            }
        }, context.getString(R.string.photodelete_dialog_tv_notice), context.getString(R.string.confirm_move_file), context.getString(R.string.cancel), context.getString(R.string.confirm));

    }
}
