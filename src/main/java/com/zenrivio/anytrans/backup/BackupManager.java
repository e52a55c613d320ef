/*
 * Singleton that tracks photo backup timing and starts uploads to a cloud account. Two
 * epoch-second stamps are read from hidden files on external storage, with a preference value as
 * fallback: one for the last backup, one for when the new-photo prompt was last dismissed.
 * checkNewPhoto counts photos against both, reports the backup-based count to the registered
 * CallBack, and shows the in-layout dialog when photos newer than the dismiss stamp exist.
 * Closing, viewing or uploading rewrites the dismiss stamp, so the dialog stays hidden until newer
 * photos appear. uploadPhotos first resolves a remote folder id, caching it in preferences, then
 * hands file paths to the upload task cache.
 */
package com.zenrivio.anytrans.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.db.OriginPhotoOperaDb;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.backup.FindNewPhotoActivity;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.protocol.PhotoData;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUser;

public class BackupManager {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BackupManager instance = null;
    /**
     * Read once at class load; it names the remote backup folder and is part of the cached
     * folder-id key.
     */
    private static final String UPLOAD_FOLDER = ServerConfig.getInstance().getDeviceName();
    /**
     * Both stamp files hold seconds since epoch as decimal text.
     */
    private static final String LAST_TIME_BACKUP = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.last_time_backup.data";
    private static final String IGNORE_LAST_TIME_BACKUP = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.ignore_last_time_backup.data";
    /**
     * Keep their last parsed values; a failed parse leaves the previous value in place.
     */
    private long last_time_backup = 0;
    private long ignore_last_time_backup = 0;
    /**
     * Weak so the singleton does not keep the activity's view tree alive.
     */
    private WeakReference<View> findNewPhotoDialogRef;
    /**
     * Static, so one listener is shared process-wide; setNewPhotoListener replaces it.
     */
    private static CallBack callBack;

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts photos added since the last backup and shows the new-photo dialog
     * when photos newer than the last ignore time exist.
     *
     * @param context
     */
    public void checkNewPhoto(Context context) {
        // The file wins; the preference is used only when the file is empty, turned into text so
        // both sources go through one parse.
        String last_time_backup_file = FileUtil.getFile(LAST_TIME_BACKUP);
        String last_time_backup_share_preference = TextUtils.isEmpty(last_time_backup_file) ? "" + SavePreference.getLong(context, "last_time_backup").longValue() : last_time_backup_file;
        try {
            last_time_backup = Long.parseLong(last_time_backup_share_preference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OriginPhotoOperaDb originPhotoOperaDb = new OriginPhotoOperaDb();
        long newPhotoCount = originPhotoOperaDb.getBackupCount(last_time_backup);
        // With nothing new, the backup stamp moves to now (milliseconds divided down to seconds),
        // so later counts start from this moment.
        if (newPhotoCount == 0) {
            FileUtil.saveFile(LAST_TIME_BACKUP, "" + System.currentTimeMillis() / 1000, true);
        }

        String ignore_last_time_backup_file = FileUtil.getFile(IGNORE_LAST_TIME_BACKUP);
        String ignore_last_time_backup_share_preference = TextUtils.isEmpty(ignore_last_time_backup_file) ? "" + SavePreference.getLong(context, "ignore_last_time_backup").longValue() : ignore_last_time_backup_file;
        try {
            ignore_last_time_backup = Long.parseLong(ignore_last_time_backup_share_preference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ignore count decides whether the dialog appears; the shown and reported count is
        // newPhotoCount.
        long ignore_newPhotoCount = originPhotoOperaDb.getBackupCount(ignore_last_time_backup);
        // Fires before the opt-out check, so the listener gets the count even when the dialog is
        // suppressed.
        if (callBack != null) {
            callBack.findNewPhoto(last_time_backup, newPhotoCount);
        }
        if (getNeverNoShowNewPhoto(context)) {
            return;
        }
        if (ignore_newPhotoCount > 0) {
            // The context must be an Activity whose layout contains find_new_photo_dialog.
            Activity activity = (Activity) context;
            String item = originPhotoOperaDb.getBackupImgUrl();
            View findNewPhotoDialog = activity.findViewById(R.id.find_new_photo_dialog);
            findNewPhotoDialogRef = new WeakReference<>(findNewPhotoDialog);
            ImageView photo = findNewPhotoDialog.findViewById(R.id.photo);
            MainApplication.imageLoader.displayImage("file://" + item, photo,
                    new ImageSize(DensityUtils.dp2px(40), DensityUtils.dp2px(40)));
            TextView photoCount = findNewPhotoDialog.findViewById(R.id.photo_count);
            // Capped display: 150 shows "99+", 42 shows "42".
            photoCount.setText(newPhotoCount > 99 ? "99+" : "" + newPhotoCount);
            // Closing rewrites the dismiss stamp, so the dialog returns only once photos newer
            // than now exist.
            findNewPhotoDialog.findViewById(R.id.close_button).setOnClickListener(v -> {
                FirebaseClient.send("backup_popup_trace", "action", "Close");
                BackupManager.getInstance().ignorePhoto(context);
                findNewPhotoDialog.setVisibility(View.GONE);
            });
            findNewPhotoDialog.findViewById(R.id.backup_see).setOnClickListener(v -> {
                FirebaseClient.send("backup_popup_trace", "action", "View");
                // Reads the last_time_backup field when tapped, not when the dialog was built.
                openNewPhotoActivity(context, last_time_backup);
                findNewPhotoDialog.setVisibility(View.GONE);
            });
            FirebaseClient.send("backup_popup_trace", "action", "Present");
            findNewPhotoDialog.setVisibility(View.VISIBLE);
        } else {
            // Nothing past the dismiss stamp, so it is moved up to now.
            BackupManager.getInstance().ignorePhoto(context);
        }
    }

    /**
     * False when the dialog was never shown or its view has been collected.
     */
    public boolean getFindNewPhotoDialogShow() {
        View findNewPhotoDialog = findNewPhotoDialogRef != null ? findNewPhotoDialogRef.get() : null;
        if (findNewPhotoDialog != null && findNewPhotoDialog.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts context to Activity; first_backup is true only when the passed stamp is 0, meaning no
     * backup was recorded.
     */
    public void openNewPhotoActivity(Context context, long last_time_backup) {
        BackupManager.getInstance().ignorePhoto(context);
        ((Activity) context).findViewById(R.id.find_new_photo_dialog).setVisibility(View.GONE);
        Intent intent = new Intent(context, FindNewPhotoActivity.class);
        intent.putExtra("last_time_backup", last_time_backup);
        intent.putExtra("first_backup", last_time_backup == 0 ? true : false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }


    /**
     * Appends without removing duplicates; a null stored list starts a fresh one.
     */
    public void saveIgnorePhotos(Context context, List<PhotoData> photoDatas) {
        List<PhotoData> previous = FastTransJson.fromToListJson(SavePreference.getStr(context, "ignore_photo"), PhotoData.class);
        if (previous == null) {
            previous = new ArrayList<>();
        }
        previous.addAll(photoDatas);
        SavePreference.save(context, "ignore_photo", FastTransJson.toJson(previous));
    }

    /**
     * Returns an empty list instead of null.
     */
    public List<PhotoData> getIgnorePhotos(Context context) {
        List<PhotoData> previous = FastTransJson.fromToListJson(SavePreference.getStr(context, "ignore_photo"), PhotoData.class);
        if (previous == null) {
            previous = new ArrayList<>();
        }
        return previous;
    }

    /**
     * Overwrites the stored JSON list with an empty string.
     */
    public void clearIgnorePhotos(Context context) {
        SavePreference.save(context, "ignore_photo", "");
    }


    /**
     * Runs in two phases: with previousRoot null it resolves the remote folder id and calls itself
     * with that id; with an id it dispatches the upload. Each pass repeats disablePhoto and the
     * stamp writes.
     */
    public void uploadPhotos(Context context, CloudUser cloudUser, List<PhotoViewData> previousIgnore, String previousRoot) {
        if (callBack != null) {
            callBack.disablePhoto();
        }
        // The backup stamp is set to now before any upload is started or finished.
        FileUtil.saveFile(LAST_TIME_BACKUP, "" + System.currentTimeMillis() / 1000, true);
        BackupManager.getInstance().ignorePhoto(context);
        if (previousRoot != null) {
            List<String> url = new ArrayList<>();
            // previousIgnore must be non-null on this path.
            for (PhotoViewData photoViewData : previousIgnore) {
                url.add(photoViewData.getUrl());
            }
            String taskId = GenerateUniqueId.getGuid();
            // Files are queued under a fresh GUID; the queued count is read back for the tips
            // event.
            CloudUploadTaskChache.getInstance().dispather(taskId, url, null);
            int count = CloudUploadTaskChache.getInstance().getSendCount(taskId);
            // The upload starts only with auth present, yet the tips event is still posted.
            if (!TextUtils.isEmpty(taskId) && cloudUser != null && cloudUser.getCloudUserAuth() != null) {
                CloudUploadTaskChache.getInstance().uploadExcute(taskId, previousRoot, cloudUser.getCloudUserAuth());
            }
            CloudUploadTips cloudUploadTips = new CloudUploadTips();
            cloudUploadTips.setOperation(1);
            cloudUploadTips.setCount(count);
            EventBusSendMsg.post(cloudUploadTips);
        } else {
            // A null account returns here, after the stamps above were already written.
            if(cloudUser == null){
                return;
            }
            // Remembered so getSortAndSelectCloud can preselect this account next time.
            SavePreference.save(context,"last_time_select_cloud", FastTransJson.toJson(cloudUser));
            // Cache key of cloud tag, account and folder name, e.g. tag "T", account "u", folder
            // "F" give "T-u-F".
            String key = cloudUser.getCloudUserInfo().getCloudTag() + "-"
                    + cloudUser.getCloudUserInfo().getUserAccount() + "-"
                    + UPLOAD_FOLDER;
            cloudUser.getCloudUserAuth().setBackUpToFileName(UPLOAD_FOLDER);
            // A cached id is checked through getMetaData; if it no longer resolves, the folder is
            // created at "/". Without a cached id, searchRoot looks the folder up by name,
            // creating it when absent. Each success stores the id and recurses; if create returns
            // null, no upload happens.
            if (!TextUtils.isEmpty(SavePreference.getStr(context, key))) {
                CloudClientManager.getInstance().getMetaData(cloudUser.getCloudUserAuth(), null,SavePreference.getStr(context, key), true, fileMetaViewData -> {
                    if(fileMetaViewData!=null && !TextUtils.isEmpty(fileMetaViewData.getFileId())){
                        SavePreference.save(context, key, fileMetaViewData.getFileId());
                        uploadPhotos(context,cloudUser,previousIgnore,fileMetaViewData.getFileId());
                    } else {
                        CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), UPLOAD_FOLDER, "/", fileMetaViewData2 -> {
                            if (fileMetaViewData2 != null) {
                                SavePreference.save(context, key, fileMetaViewData2.getFileId());
                                uploadPhotos(context,cloudUser,previousIgnore,fileMetaViewData2.getFileId());
                            }
                        });
                    }
                });
            } else {
                CloudClientManager.getInstance().searchRoot(UPLOAD_FOLDER, cloudUser.getCloudUserAuth(), fileMetaViewData -> {
                    if (fileMetaViewData != null) {
                        SavePreference.save(context, key, fileMetaViewData.getFileId());
                        uploadPhotos(context,cloudUser,previousIgnore,fileMetaViewData.getFileId());
                    } else {
                        CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), UPLOAD_FOLDER, "/", fileMetaViewData2 -> {
                            if (fileMetaViewData2 != null) {
                                SavePreference.save(context, key, fileMetaViewData2.getFileId());
                                uploadPhotos(context,cloudUser,previousIgnore,fileMetaViewData2.getFileId());
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Accounts match on cloud tag plus account name. E.g. users A, B, C with B saved gives [B
     * selected, A, C]. With nothing saved the first entry is selected; a saved account that no
     * longer exists leaves none selected.
     */
    public List<SelectCloudUser> getSortAndSelectCloud(Context context){
        List<SelectCloudUser> lastSelectCloudList = new ArrayList<>();
        CloudUser lastSelectCloud = FastTransJson.fromToJson(SavePreference.getStr(context,"last_time_select_cloud"), CloudUser.class);
        for (CloudUser cloudUser : CloudAuth2Manager.getInstance().getUsers()) {
            if(lastSelectCloud!=null && cloudUser.getCloudUserInfo().getCloudTag().equals(lastSelectCloud.getCloudUserInfo().getCloudTag())
                    && cloudUser.getCloudUserInfo().getUserAccount().equals(lastSelectCloud.getCloudUserInfo().getUserAccount())){
                SelectCloudUser selectCloudUser = new SelectCloudUser();
                selectCloudUser.setCloudUserAuth(cloudUser.getCloudUserAuth());
                selectCloudUser.setCloudUserInfo(cloudUser.getCloudUserInfo());
                selectCloudUser.setSelect(true);
                lastSelectCloudList.add(0,selectCloudUser);
            } else {
                SelectCloudUser selectCloudUser = new SelectCloudUser();
                selectCloudUser.setCloudUserAuth(cloudUser.getCloudUserAuth());
                selectCloudUser.setCloudUserInfo(cloudUser.getCloudUserInfo());
                lastSelectCloudList.add(selectCloudUser);
            }
        }
        if(lastSelectCloud==null && lastSelectCloudList.size()>0){
            lastSelectCloudList.get(0).setSelect(true);
        }
        return lastSelectCloudList;
    }

    /**
     * Replaces any earlier listener for every caller, since the field is static.
     */
    public void setNewPhotoListener(CallBack callBac) {
        callBack = callBac;
    }

    /**
     * findNewPhoto receives the backup stamp in seconds and the new-photo count; disablePhoto is
     * called when an upload begins.
     */
    public interface CallBack {
        void findNewPhoto(long lastTime, long count);

        void disablePhoto();
    }

    /**
     * Writes now, in seconds, to the stamp file only; the context is not used and the preference
     * fallback is left unchanged.
     */
    public void ignorePhoto(Context context) {
        FileUtil.saveFile(IGNORE_LAST_TIME_BACKUP, "" + System.currentTimeMillis() / 1000, true);
    }

    /**
     * True makes checkNewPhoto skip the dialog after it has notified the listener.
     */
    public void neverNoShowNewPhoto(Context context, boolean isChecked) {
        SavePreference.save(context, "don't_show_new_photo", isChecked);
    }

    public boolean getNeverNoShowNewPhoto(Context context) {
        return SavePreference.getBoolean(context, "don't_show_new_photo");
    }
}
