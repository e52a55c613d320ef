/*
 * Hands files picked on the explore screens on to a local device transfer, a cloud upload or the
 * system share sheet. send applies the 1000-file limit and then calls sendFiles, which caches the
 * selection in SelectFilesManager under a new group id and opens OnlineDevicesActivity. If the
 * dialog's share path is chosen, the list and type are kept in fields and sent from
 * onActivityResult when a REQUEST_SHARE result arrives. EventBus registration runs from onCreate
 * to onDestroy, and its events either close the screen or show upload toasts.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.SwitchEventMessage;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.cloud.SelectCloudActivity;
import com.zenrivio.anytrans.view.connect.OnlineDevicesActivity;
import com.zenrivio.anytrans.view.dialog.ShareFilesDialog;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.anytrans.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreBaseActivity extends BaseActivity {

    /**
     * Both helpers are built in onCreate, so the loading and dialog methods need onCreate to have
     * run first.
     */
    private LoadingDataAnim loadingDataAnim;
    private SetDialogView setDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadingDataAnim = new LoadingDataAnim();
        EventBus.getDefault().register(this);
        setDialogView = new SetDialogView(this);
    }

    /**
     * Any SwitchEventMessage posted while this screen is registered closes it, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage message) {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The connection check runs for every subclass except the photo album, audio category,
        // audio album and document screens.
        if (!(this instanceof PhotoAlbumActivity)
                && !(this instanceof AudioCategoryActivity)
                && !(this instanceof AudioAlbumActivity)
                && !(this instanceof DocumentActivity)
        ) {
            RemoteServerConfig.getInstance().isConnectState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!(this instanceof PhotoAlbumActivity)
                && !(this instanceof AudioCategoryActivity)
                && !(this instanceof AudioAlbumActivity)
        ) {
            if (this instanceof DocumentActivity) {
            }
        }
    }

    /**
     * Selection kept by the shareNow callback and sent later from onActivityResult; both fields
     * stay null until that callback runs.
     */
    private String fileType;
    private List<String> transferList;

    /**
     * Over 1000 entries opens ShareFilesDialog unless unlock_1000_files is saved. For example,
     * 1000 entries are sent at once, while 1001 open the dialog and nothing is sent here.
     */
    protected void send(List<String> transferList, String fileType) {
        if (transferList.size() > 1000 && !SavePreference.getBoolean(this, "unlock_1000_files")) {
            new ShareFilesDialog(this, transferList)
                    .setCallBack(new ShareFilesDialog.CallBack() {
                        @Override
                        public void shareNow(List<String> transferList, String fileType) {
                            // Only stored here; sending waits for a REQUEST_SHARE result in
                            // onActivityResult.
                            ExploreBaseActivity.this.transferList = transferList;
                            ExploreBaseActivity.this.fileType = fileType;
                        }

                        @Override
                        public void transferOnly1000(List<String> transferList, String fileType) {
                            // Keeps the first 1000 entries, e.g. 1500 selected sends indices 0 to
                            // 999. This needs transferList to hold at least 1000 entries, which the size
                            // check in send gives.
                            transferList = transferList.subList(0, 1000);
                            sendFiles(transferList, fileType);
                        }
                    })
                    .setFileType(fileType)
                    .show();
            return;
        }
        sendFiles(transferList, fileType);
    }
    /**
     * Does nothing in this class, so folder sends take effect only where a subclass overrides it.
     */
    protected void sendFolder(List<TransferEntity> transferList, String fileType){}


    /**
     * Common last step of every send path: it prepares a phone send, stores the selection under a
     * fresh group id, then opens the device list with that same groupId in the intent.
     */
    private void sendFiles(List<String> transferList, String fileType) {
        SelectFilesManager.getInstance().phonesSendPrepare();
        String groupId = GenerateUniqueId.getGuid();
        TransferSelectData data = new TransferSelectData();
        data.setGroupId(groupId);
        data.setFileType(fileType);
        data.setTransferList(transferList);
        SelectFilesManager.getInstance().localSendChache(data);
        Intent intent = new Intent(ExploreBaseActivity.this, OnlineDevicesActivity.class);
        intent.putExtra("groupId", groupId);
        startActivity(intent);
    }



    protected void showLoadingDialog() {
        this.loadingDataAnim.show(this);
    }

    protected void stopLoadingDialog() {
        this.loadingDataAnim.stop(this);
    }

    /**
     * A null or empty path list does nothing. Otherwise the paths are queued in
     * CloudUploadTaskChache under a new task id, and SelectCloudActivity gets that id and the
     * total size.
     */
    protected void uploadFiles(List<String> realPath, long allFileSize, String fileType) {
        if (realPath != null && realPath.size() > 0) {
            String taskId = GenerateUniqueId.getGuid();
            CloudUploadTaskChache.getInstance().dispather(taskId, realPath, fileType);
            Intent intent = new Intent(ExploreBaseActivity.this, SelectCloudActivity.class);
            intent.putExtra("taskId", taskId);
            intent.putExtra("select_file_size", allFileSize);
            startActivity(intent);
        }

    }

    /**
     * While true, CloudUploadTips events show no upload toast.
     */
    private boolean fromCloudActivity;

    /**
     * Sets the flag and returns the same value, so a caller can use it inline in a condition.
     */
    protected boolean fromCloudActivity(boolean ok) {
        fromCloudActivity = ok;
        return ok;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadTips uploadTips) {
        if(!fromCloudActivity){
            new CustomToastForUpload(this).showToast(uploadTips.getCount(),1);
        }
    }



    /**
     * Returns true and shows a dialog when more than 100 files are chosen. For example, 100 gives
     * false with no dialog, and 101 gives true. Both dialog callbacks are empty, so the dialog
     * only informs.
     */
    protected boolean flyShareLimit(int size) {
        if (size > 100) {
            this.setDialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void cancel(View view) {

                }

                @Override
                public void confirm(View view) {

                }
            }, "快速分享", "最多支持一次分享100个文件", null, getString(R.string.known));
            return true;
        }
        return false;
    }


    /**
     * Looks up a file's content Uri by its path. The file type picks the MediaStore table, and
     * each row's DATA column is compared with path. On a match, that row's _id is appended to the
     * table Uri, so an image row with _id 42 gives the images Uri ending in /42. If no row
     * matches, the result is null.
     */
    protected Uri getPathUri(String path) {
        String tpye = FileClassification.getInstance().getFileTypeFromUrl(path);
        Uri uri;
        switch (tpye) {
            case "image":
                uri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                uri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case "audio":
                uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri=MediaStore.Files.getContentUri("external");
                break;
        }

        // With managedQuery the activity manages the cursor's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            // Only an exact string match counts, so path must be written the way MediaStore stores
            // it.
            if (path.equals(dataPath)) {
                return Uri.withAppendedPath(uri, "" + cursor.getInt(cursor.getColumnIndex("_id")));
            }
            cursor.moveToNext();
        }

        return null;
    }

    protected void flyShare() {
        return;
    }

    /**
     * An empty list returns without opening anything. One Uri goes out as a single stream with
     * ACTION_SEND, and two or more go out as a list with ACTION_SEND_MULTIPLE. The read grant lets
     * the receiving app open the content Uris.
     */
    protected void baseShare(ArrayList<Uri> uris) {
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent,null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for REQUEST_SHARE saves the unlock flag, so later send calls skip the dialog.
        // A selection kept by shareNow is then sent.
        if (requestCode == ShareFilesDialog.REQUEST_SHARE) {
            SavePreference.save(this, "unlock_1000_files", true);
            if (transferList != null && fileType != null) {
                sendFiles(transferList, fileType);
            }
        }
    }
}
