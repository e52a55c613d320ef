/*
 * Routes a phone-to-phone transfer request to the model that handles its content type, and posts
 * every progress update to TransferProgressCacheManager. Media types go through a switch to one of
 * six ICMediaModel instances; "other" goes to CFileModel and "apkFile" to the APK model's
 * four-argument transfer.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cmodel.apk.CApkModel;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.contact.CContactModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.cmodel.photo.CAlbumModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.List;

public class PhoneTransferModel {
    private String TAG = PhoneTransferModel.class.getName();
    /**
     * Each model is built once per PhoneTransferModel, so state such as CFileModel's cancel flag
     * carries over between transfer calls on this instance.
     */
    private ICMediaModel cphotoModel = new CPhotoModel();
    private ICMediaModel caudioModel = new CAudioModel();
    private ICMediaModel cvideoModel = new CVideoModel();
    private ICMediaModel calbumModel = new CAlbumModel();
    private ICFileModel cFileModel = new CFileModel();
    private ICMediaModel cApkModel = new CApkModel();
    private ICMediaModel cContactModel = new CContactModel();


    public boolean transfer(TaskCommonInfo targetInfo, String type, List<TransferEntity> transferEntities) {

        ICMediaModel iCMediaModel = null;
        // A null type makes the switch throw NullPointerException; a type with no case leaves
        // iCMediaModel null and falls through to the string checks below.
        switch (type) {
            case "image":
                iCMediaModel = cphotoModel;
                break;
            case "audio":
                iCMediaModel = caudioModel;
                break;
            case "video":
                iCMediaModel = cvideoModel;
                break;
            case "album":
                iCMediaModel = calbumModel;
                break;
            case "apk":
                iCMediaModel = cApkModel;
                break;
            case "contact":
                iCMediaModel = cContactModel;
                break;
        }
        if (iCMediaModel != null) {
            // The fields use the raw ICMediaModel type, so the lambda parameter is Object and is
            // cast to ProgressData before posting.
            iCMediaModel.transfer(targetInfo, transferEntities, p -> {
                TransferProgressCacheManager.getInstance().post((ProgressData) p);
            });
            return true;
        }
        if (type.equals("other")) {
            cFileModel.transfer(targetInfo, transferEntities, p -> {
                TransferProgressCacheManager.getInstance().post((ProgressData) p);
            });
            return true;
        }
        if (type.equals("apkFile")) {
            cApkModel.transfer(targetInfo, transferEntities, p -> {
                TransferProgressCacheManager.getInstance().post((ProgressData) p);
            }, "apkFile");
        }
        // Reached for "apkFile" and for any unmatched type, so true is returned on every path,
        // even when nothing was sent.
        return true;
    }


}
