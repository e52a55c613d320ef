/*
 * Builds the fixed list of cloud services the user can add, returned straight to the caller rather
 * than pushed to a view. Each CloudVM carries an icon, a display name, a canAdd flag and a tag
 * string that identifies the service.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.viewmodel.cloud.CloudVM;

import java.util.ArrayList;
import java.util.List;

public class CloudAddPresenter<T> extends BasePresenter<T> {
    private static final String TAG = BasePresenter.class.getName();

    /**
     * Returns six entries in display order, and every entry has canAdd set to true. The first
     * three take their names from string resources looked up through CloudDisplay.getTitle and the
     * given context, so context must not be null; the last three use literal names.
     */
    public List<CloudVM> loadData(Context context) {
        List<CloudVM> list = new ArrayList<>();

        CloudVM googleDrive = new CloudVM();
        googleDrive.setIconId(R.mipmap.cloud_googledrive);
        googleDrive.setCloudName(context.getString(CloudDisplay.getTitle("googledrive")));
        googleDrive.setCanAdd(true);
        googleDrive.setCloudTag("googledrive");
        list.add(googleDrive);

        CloudVM onedrive = new CloudVM();
        onedrive.setIconId(R.mipmap.cloud_onedrop);
        onedrive.setCloudName(context.getString(CloudDisplay.getTitle("onedrive")));
        onedrive.setCanAdd(true);
        onedrive.setCloudTag("onedrive");
        list.add(onedrive);

        CloudVM dropbox = new CloudVM();
        dropbox.setIconId(R.mipmap.cloud_dropbox);
        dropbox.setCloudName(context.getString(CloudDisplay.getTitle("dropbox")));
        dropbox.setCanAdd(true);
        dropbox.setCloudTag("dropbox");
        list.add(dropbox);


        CloudVM icloud = new CloudVM();
        icloud.setIconId(R.mipmap.cloud_icloud);
        icloud.setCloudName("iCloud");
        icloud.setCanAdd(true);
        // The tag "iclouddrive" differs from the shown name "iCloud"; code matching on the tag
        // must use this exact string.
        icloud.setCloudTag("iclouddrive");
        list.add(icloud);

        CloudVM pcloud = new CloudVM();
        pcloud.setIconId(R.mipmap.cloud_pcloud);
        pcloud.setCloudName("Pcloud");
        pcloud.setCanAdd(true);
        pcloud.setCloudTag("pcloud");
        list.add(pcloud);

        CloudVM box = new CloudVM();
        box.setIconId(R.mipmap.cloud_box);
        box.setCloudName("Box");
        box.setCanAdd(true);
        box.setCloudTag("box");
        list.add(box);


        return list;
    }
}
