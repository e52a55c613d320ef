/*
 * Deletes one photo through CPhotoModel and then removes it from the caller's list in place, so
 * the caller sees the shortened list.
 */
package com.zenrivio.anytrans.presenter;

import android.text.TextUtils;

import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;

import java.util.List;

public class PhotoPreviewPresenter {

    /**
     * 删除照片
     */
    public boolean delete(List<PhotoViewData> list, int position) {
        boolean isSuccess = true;

        // The position must be below the list size; otherwise nothing is deleted and false is
        // returned.
        if (list != null && list.size() > position) {
            PhotoViewData photoViewData = list.get(position);
            DeleteRequestModel deleteRequestModel = new DeleteRequestModel();
            deleteRequestModel.setId(photoViewData.getId());
            deleteRequestModel.setUrl(photoViewData.getUrl());
            deleteRequestModel.setThumbnailId(photoViewData.getThumbnailId());
            deleteRequestModel.setThumbnailUrl(photoViewData.getThumbnail_url());

            CPhotoModel cPhotoModel = new CPhotoModel();
            cPhotoModel.delete(deleteRequestModel);

            //移除删除的照片
            String id = deleteRequestModel.getId();
            // An empty id has already reached the delete request above, but returns false and
            // leaves the list unchanged.
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            // Removes only the first entry whose id matches; breaking right after removal stops
            // the loop before indices shift.
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i).getId())) {
                    list.remove(i);
                    break;
                }
            }

        } else {
            isSuccess = false;
        }

        return isSuccess;
    }
}
