/*
 * Creates a folder through FileUtil and, only when FileUtil reports success, builds a
 * FileMetaViewData describing the new folder and hands it to the caller's callback. On failure
 * nothing is reported to the caller.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;

import java.io.File;

public class CreateFolder {

    public interface CallBack {
        void createFolderSuccess(FileMetaViewData newFolder);
    }

    public static void start(String folderPath, String folderName, CallBack callBack) {
        if (FileUtil.createFolder(folderPath, folderName)) {
            // The path is rebuilt by joining parent and name with "/", so the fileId is the
            // absolute form of that joined path.
            File folderFile = new File(folderPath + "/" + folderName);
            FileMetaViewData newFolder = new FileMetaViewData();
            newFolder.setFileId(folderFile.getAbsolutePath());
            newFolder.setSelect(false);
            newFolder.setSize(folderFile.length());
            // The creation time is the current clock, not a value read from the file.
            newFolder.setCreateTime(System.currentTimeMillis());
            newFolder.setParentId(folderPath);
            newFolder.setFolder(true);
            newFolder.setName(folderFile.getName());
            callBack.createFolderSuccess(newFolder);
        }
    }
}
