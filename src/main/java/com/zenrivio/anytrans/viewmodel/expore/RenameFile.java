/*
 * Renames one item through a name-input dialog, keeping its extension out of the editable text.
 * start resolves the item's path by type, splits its name, and opens FileInputNameDialog prefilled
 * with the base name. The dialog's callback validates the input, calls FileUtil.rename, shows the
 * outcome in a Snackbar and passes the result to the caller's callback.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.filter.CharFilter;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;
import com.zenrivio.anytrans.widget.FileInputNameDialog;

import java.io.File;

public class RenameFile<T extends BaseSortViewData> {

    public interface CallBack<T extends BaseSortViewData> {
        void renameSuccess(T newFile, String fileName, String filePath, String oldPath);
    }

    private T data;
    private int selectSize;
    private CallBack<T> callBack;
    private View view;

    public RenameFile(View view, int selectSize, T data, CallBack<T> callBack) {
        this.callBack = callBack;
        this.view = view;
        this.selectSize = selectSize;
        this.data = data;
    }

    public void start() {
        // A null item shows a not-found Snackbar and opens no dialog.
        if (data == null) {
            Snackbar.make(view, R.string.file_not_exit, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String path;
        // Items that are neither FileMetaViewData nor VideoViewData are cast to AudioViewData, so
        // only these three types are accepted.
        if (data instanceof FileMetaViewData) {
            path = ((FileMetaViewData) data).getFileId();
        } else if (data instanceof VideoViewData) {
            path = ((VideoViewData) data).getUrl();
        } else
            path = ((AudioViewData) data).getUrl();
        String fileName;
        String extension;
        // FileMetaViewData items and directories keep their full name editable, so a dot in a
        // folder name is not treated as an extension.
        if (data instanceof FileMetaViewData || new File(path).isDirectory()) {
            fileName = data.getName();
            extension = null;
        } else if (!TextUtils.isEmpty(data.getName()) && data.getName().lastIndexOf(".") >= 0) {
            // Splits at the last dot: "song.mp3" gives "song" and ".mp3", and "a.tar.gz" gives
            // "a.tar" and ".gz". A leading-dot name such as ".nomedia" gives an empty base.
            fileName = data
                    .getName().substring(0, data.getName().lastIndexOf("."));
            extension = data.getName().substring(data.getName().lastIndexOf("."));
        } else if (!TextUtils.isEmpty(data.getName())) {
            // name without an extension
            fileName = data.getName();
            extension = null;
        } else {
            fileName = "";
            extension = null;
        }

        FileInputNameDialog.start(view.getContext(), new InputFilter[]{CharFilter.newlineCharFilter()},
                R.string.rename, fileName, R.string.rename, (title) -> {
                    // Returning false rejects the input. An unchanged base name, or one starting
                    // with a dot, is refused with a toast.
                    if (title.equals(fileName)) {
                        Toast.makeText(view.getContext(), R.string.file_exists, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (title.indexOf(".") == 0) {
                        Toast.makeText(view.getContext(), R.string.please_input_file_name, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    String renameResult = FileUtil.rename(view.getContext(), path, title + (extension == null ? "" : extension));
                    // The expected path is the old parent plus the new name, so "/d/song.mp3"
                    // renamed to "track" expects "/d/track.mp3". If renameResult differs, that
                    // returned text is shown instead of done.
                    String newFullPath = new File(path).getParent() + "/" + title + (extension == null ? "" : extension);
                    Snackbar.make(view, newFullPath.equals(renameResult) ? view.getContext().getString(R.string.done) : renameResult, Snackbar.LENGTH_SHORT).show();
                    // The callback runs whatever the result. It receives the original item, the
                    // new full name, FileUtil's returned string and the old path.
                    callBack.renameSuccess(data, title + (extension == null ? "" : extension), renameResult, path);
                    return true;
                });
    }
}
