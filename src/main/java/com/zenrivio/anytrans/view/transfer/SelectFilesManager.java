/*
 * Routes a file selection either to a paired phone or to a cloud upload, depending on the mode set
 * by phonesSendPrepare or uploadCloudPrepare before send is called. For phones, phonesSend gives
 * RxJavaUtil.syncRun a job and a result callback. The job turns plain paths, APK entries, contacts
 * or cloud file metadata into a TranferSelectFinishedEventMessage of DownloadData entries. It then
 * writes history records, seeds the send-group progress and asks the peer through
 * CTransferPairModel. handleAskResult turns a non-200 reply into a failed group state and a toast.
 * Selections can be parked by group id and replayed once a Wi-Fi connection supplies the target
 * device id.
 */
package com.zenrivio.anytrans.view.transfer;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.anytrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anytrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anytrans.eventbus.TransferSkip;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.transfer.TransferProcess;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.util.TextUtil;

public class SelectFilesManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static SelectFilesManager instance;
    /**
     * Starts in send mode and changes only through phonesSendPrepare and uploadCloudPrepare, so
     * send follows whichever of them ran last.
     */
    private SelectType selectType = SelectType.send;
    private CloudUser cloudUser;
    private String targetId;
    /**
     * Selections keyed by group id, filled by localSendChache and read by localPhoneSendAsk; a
     * second selection with the same group id replaces the first.
     */
    private Map<String, TransferSelectData> transferTasks = new HashMap();
    /**
     * Only key presence matters: a task counts as open while its UUID is present, and the stored
     * value is always true.
     */
    private Map<String, Boolean> openTransferUI = new ConcurrentHashMap();

    /**
     * Checks once without the lock for speed and again inside it, so two racing callers cannot
     * both create an instance.
     */
    public static SelectFilesManager getInstance() {
        if (instance == null) {
            synchronized (SelectFilesManager.class) {
                if (instance == null) {
                    instance = new SelectFilesManager();
                }
            }
        }
        return instance;
    }

    private SelectFilesManager() {
    }

    public void updateTransferUI(String taskUUID, boolean isOpened) {
        if (isOpened) {
            openTransferUI.put(taskUUID, true);
        } else {
            openTransferUI.remove(taskUUID);
        }
    }

    public boolean transferUIOpened(String taskUUID) {
        return openTransferUI.containsKey(taskUUID);
    }

    /**
     * Returns the localized verb for the current mode, such as the send or upload label for a
     * button or title.
     */
    public String getOperationDes() {
        String des = "";
        switch (selectType) {
            case send:
                des = MainApplication.getContext().getString(R.string.send);
                break;
            case upload:
                des = MainApplication.getContext().getString(R.string.upload);
                break;
        }
        return des;
    }

    /**
     * Gives each cloud file a DownloadJob that is serialized to JSON into the entry's url, so the
     * receiver gets the auth and request it needs to fetch the file. The same memberId links the
     * job and its DownloadData. Totals are summed from the metadata: files of 10 and 20 bytes give
     * totalCount 2 and totalSize 30. An empty list is still sent, as a zero-count ask.
     */
    private Integer sendCloudFiles(TransferSelectData transferSelectData) {
        List<FileMetaViewData> includes = transferSelectData.getFileMetaViewDataList();
        CloudUserAuth auth = transferSelectData.getAuth();
        TranferSelectFinishedEventMessage eventMessage = new TranferSelectFinishedEventMessage();
        eventMessage.setDeviceId(transferSelectData.getDeviceId());
        String groupId = transferSelectData.getGroupId();
        List<DownloadData> downloadDatas = new ArrayList<>();
        long total = 0;
        for (FileMetaViewData fileMeta : includes) {
            DownloadRequest request = buildDownloadRequest(fileMeta);
            String memberId = GenerateUniqueId.getGuid();
            DownloadJob job = new DownloadJob(memberId, auth, request);
            // The task id is a separate GUID, distinct from the memberId shared with the
            // DownloadData.
            job.setTaskId(GenerateUniqueId.getGuid());
            DownloadData downloadData = new DownloadData();
            downloadData.setName(fileMeta.getName());
            downloadData.setSize(fileMeta.getSize());
            downloadData.setFileType("cloud");
            downloadData.setMemberId(memberId);
            downloadDatas.add(downloadData);
            downloadData.setUrl(FastTransJson.toJson(job));
            total += fileMeta.getSize();
        }
        eventMessage.setGroupId(groupId);
        eventMessage.setTotalCount(includes.size());
        eventMessage.setDownloadDatas(downloadDatas);
        eventMessage.setTotalSize(total);
        eventMessage.setFileType("cloud");
        // writeRecord copies the message's fileType onto every entry, so the fileType must be set
        // on the message first, as it is just above.
        writeRecord(eventMessage);
        TransferProgressCacheManager.getInstance().generenteSendGroupProgressData(eventMessage);
        return new CTransferPairModel().transferAsk(eventMessage);
    }

    /**
     * Copies the file's metadata into a request tagged with a fixed source value; the JSON form of
     * the job carries it to the receiver.
     */
    private DownloadRequest buildDownloadRequest(FileMetaViewData fileMeta) {
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setThumb(fileMeta.getThumbnailUrl());
        downloadRequest.setFileId(fileMeta.getFileId());
        downloadRequest.setFileName(fileMeta.getName());
        downloadRequest.setSize(fileMeta.getSize());
        downloadRequest.setFileName(fileMeta.getName());
        downloadRequest.setMimeType(fileMeta.getMimeType());
        downloadRequest.setFrom("otherscloudLoad");
        return downloadRequest;
    }

    /**
     * Send mode targets the device that is currently connected, under a fresh group id. Upload
     * mode logs an analytics event and then uploads, which requires uploadCloudPrepare to have set
     * cloudUser.
     */
    public void send(List<String> path, String fileType) {
        if (this.selectType == SelectType.send) {
            TransferSelectData transferSelectData = new TransferSelectData();
            transferSelectData.setGroupId(GenerateUniqueId.getGuid());
            transferSelectData.setFileType(fileType);
            transferSelectData.setTransferList(path);
            String deviceId = ConnectionDeviceManager.getInstance().getCurrentDeviceId();
            transferSelectData.setDeviceId(deviceId);
            phonesSend(transferSelectData);
        } else {
            cloudUploadFirebaseTrack(path, fileType);
            uploadToCloud(path, fileType);
        }
    }

    /**
     * Parks a selection until localPhoneSendAsk supplies the device to send it to.
     */
    public void localSendChache(TransferSelectData data) {
        transferTasks.put(data.getGroupId(), data);
    }

    /**
     * Maps the file type to an analytics label and falls back to "File" for any type not listed. A
     * null fileType would throw NullPointerException in the string switch.
     */
    private void cloudUploadFirebaseTrack(List<String> path, String fileType) {
        String content_type = "File";
        switch (fileType) {
            case "apkFile":
                content_type = "Apk";
                break;
            case "audio":
                content_type = "Audio";
                break;
            case "image":
                content_type = "Photo";
                break;
            case "video":
                content_type = "Video";
                break;
            case "contact":
                content_type = "Contact";
                break;
        }
        FirebaseClient.send("clouddriver_upload_item", new String[]{"content_type", "amount"}, new String[]{content_type, String.valueOf(path.size())});
    }

    /**
     * Returns -2 for an empty selection and -3 when the JSON cannot be parsed. handleAskResult
     * shows its generic failure toast for both. It receives the caller's group id rather than the
     * one made here, so this method marks its own group as failed.
     */
    private Integer sendContact(List<String> path, String fileType) {
        if (path == null || path.size() == 0) {
            return -2;
        }
        String deviceId = ConnectionDeviceManager.getInstance().getCurrentDeviceId();
        TranferSelectFinishedEventMessage eventMessage = new TranferSelectFinishedEventMessage();
        eventMessage.setDeviceId(deviceId);
        String groupId = GenerateUniqueId.getGuid();
        // the first entry holds all selected contacts as a JSON array
        String pathStr = path.get(0);
        List<ContactBean> list = FastTransJson.fromToListJson(pathStr, ContactBean.class);
        if (list == null) {
            return -3;
        }
        List<DownloadData> downloadDatas = new ArrayList<>();
        for (ContactBean contactBean : list) {
            DownloadData downloadData = new DownloadData();
            StringValues displayname = contactBean.getDisplayname();
            if (displayname != null) {
                downloadData.setName(displayname.getValue());
            }
            // The size of each contact is the character length of its own JSON, not a byte count
            // on disk.
            downloadData.setSize(FastTransJson.toJson(contactBean).length());
            downloadData.setFileType(fileType);
            downloadData.setMemberId(GenerateUniqueId.getGuid());
            downloadDatas.add(downloadData);
            downloadData.setUrl(FastTransJson.toJson(contactBean));
        }
        eventMessage.setGroupId(groupId);
        eventMessage.setTotalCount(list.size());
        eventMessage.setDownloadDatas(downloadDatas);
        // The total is the length of the whole array string, so it exceeds the sum of the entries.
        // Two contacts of 50 characters each give entry sizes of 50 + 50, but the array "[a,b]" is
        // 103 characters.
        eventMessage.setTotalSize(pathStr.length());
        eventMessage.setFileType("contact");
        writeRecord(eventMessage);
        int code = new CTransferPairModel().transferAsk(eventMessage);
        // Here the ask runs before the progress data is created, the reverse of the other send
        // paths, and listeners are told the selection is finished no matter what the result was.
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
        TransferProgressCacheManager.getInstance().generenteSendGroupProgressData(eventMessage);
        if (code != 200) {
            TransferProgressCacheManager.getInstance().changeGroupState(groupId, TaskStateCode.failed);
        }
        return code;
    }

    /**
     * The job returns an HTTP-like status code, and the callback passes it to handleAskResult
     * together with this selection's group id.
     */
    public void phonesSend(TransferSelectData data) {
        RxJavaUtil<Integer> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun("", (taskName) -> {
            String fileType = data.getFileType();
            List<String> path = data.getTransferList();
            String groupId = data.getGroupId();
            // Contacts and cloud files build their own messages; contacts also use their own group id.
            if ("contact".equals(fileType)) {
                return sendContact(path, fileType);
            }
            if ("cloud".equals(data.getFileType())) {
                return sendCloudFiles(data);
            }
            List<TransferEntity> entities = new ArrayList();
            TransferEntity entity = new TransferEntity();
            entity.setFileType(fileType);
            entity.setPaths(path);
            entities.add(entity);
            TranferSelectFinishedEventMessage eventMessage = new TranferSelectFinishedEventMessage();
            eventMessage.setDeviceId(data.getDeviceId());
            eventMessage.setGroupId(groupId);
            eventMessage.setFileType(fileType);
            long total = 0;
            List<DownloadData> downloadDatas = new ArrayList<>();
            int skip = 0;
            for (String pathStr : path) {
                DownloadData downloadData = new DownloadData();
                File file;
                // APK entries are JSON ApkTransEntity objects rather than paths. The displayed
                // name comes from the entity, while the size and url come from the file it points
                // at.
                if ("apk".equals(fileType)) {
                    ApkTransEntity apkTransEntity = FastTransJson.fromToJson(pathStr, ApkTransEntity.class);
                    pathStr = apkTransEntity.getPath();
                    file = new File(pathStr);
                    if (!file.exists()) {
                        // Missing files are counted and reported through TransferSkip; empty paths
                        // in the non-APK branch are dropped without being counted.
                        skip++;
                        continue;
                    }
                    downloadData.setName(apkTransEntity.getName());
                } else {
                    if (TextUtils.isEmpty(pathStr)) {
                        continue;
                    }
                    file = new File(pathStr);
                    if (!file.exists()) {
                        skip++;
                        continue;
                    }
                    downloadData.setName(file.getName());
                }
                downloadData.setSize(file.length());
                total += downloadData.getSize();
                // The url is the encoded path plus a download query, while the thumbnail gets its
                // own encoded url with a filetype query.
                String encode = UrlUtil.urlEncode(pathStr);
                encode = encode + "?category=download";
                downloadData.setPath(pathStr);
                downloadData.setThumbnail(getThumbnail(pathStr));
                downloadData.setUrl(encode);
                downloadData.setMemberId(GenerateUniqueId.getGuid());
                downloadDatas.add(downloadData);
            }
            if (skip > 0) {
                TransferSkip transferSkip = new TransferSkip();
                transferSkip.setCount(skip);
                EventBusSendMsg.post(transferSkip);
            }
            // When every entry was skipped, the method returns 200, so no failure toast appears
            // and no record or ask is made; only the skip event reports the loss.
            if (downloadDatas.size() == 0) {
                return 200;
            }
            eventMessage.setTotalSize(total);
            eventMessage.setDownloadDatas(downloadDatas);
            // Counts only the entries that were kept, while the analytics amount below uses every
            // selected path: 5 paths with 2 missing give totalCount 3 but amount "5".
            eventMessage.setTotalCount(downloadDatas.size());
            eventMessage.setFrom("android_local");
            writeRecord(eventMessage);
            TransferProgressCacheManager.getInstance().generenteSendGroupProgressData(eventMessage);
            TransferProcess.trackMap.put("amount", path.size() + "");
            TransferProcess.trackMap.put("groupId", groupId);
            TransferProcess.trackMap.put("result", "success");
            // The analytics event records success before the peer has answered the ask on the next
            // line.
            TransferProcess.trackComplete("transfer_send_content_result");
            return new CTransferPairModel().transferAsk(eventMessage);
        }, (code) -> this.handleAskResult(data.getGroupId(), code));
    }

    /**
     * Builds an encoded path with a filetype query taken from the file's media type, or "other"
     * when no type is found. The method returns null for an empty path, which phonesSend never
     * passes.
     */
    private String getThumbnail(String pathStr) {
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(pathStr);
        String fileType = FileClassification.getInstance().getFileTypeMedia(mimeType);
        String url = null;
        if (!TextUtil.isEmpty(pathStr)) {
            if (TextUtil.isEmpty(fileType)) {
                pathStr = UrlUtil.urlEncode(pathStr);
                pathStr = pathStr + "?filetype=other";
                url = pathStr;
            } else {
                pathStr = UrlUtil.urlEncode(pathStr);
                pathStr = pathStr + "?filetype=" + fileType;
                url = pathStr;
            }
        }
        return url;
    }

    /**
     * A 200 reply does nothing. 300 and 500 show the long compatibility hint, 404 shows the
     * network failure text, and any other code, including -2 and -3 from sendContact, shows the
     * generic failure text.
     */
    private void handleAskResult(String taskId, int code) {
        if (code != 200) {
            TransferProgressCacheManager.getInstance().changeGroupState(taskId, TaskStateCode.failed);
            switch (code) {
                case 300:
                case 500:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.app_compatibility_hints), Toast.LENGTH_LONG).show();
                    break;
                case 404:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.submit_transfer_internet_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.submit_transfer_failed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Unknown group ids are ignored. The cached entry is kept after sending, so calling this again
     * with the same group id sends the selection again.
     */
    public void localPhoneSendAsk(String groupId, WifiConnectionData connectionData) {
        TransferSelectData transferSelectData = transferTasks.get(groupId);
        if (transferSelectData != null) {
            String deviceId = connectionData.getDeviceId();
            transferSelectData.setDeviceId(deviceId);
            phonesSend(transferSelectData);
        }
    }

    /**
     * Nothing is written when the device has no send Wi-Fi data. Each entry's fileType is
     * overwritten with the message's, and the session keeps the type "other" only when the list is
     * null or empty.
     */
    public void writeRecord(TranferSelectFinishedEventMessage ev) {
        if (ev == null) {
            return;
        }
        WifiConnectionData wifiData = ConnectionDeviceManager.getInstance().getSendWifiData(ev.getDeviceId());
        if (wifiData == null) {
            return;
        }
        WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
        writeTransferRecord.writeDeviceRecord(wifiData);
        List<DownloadData> downloadDataList = ev.getDownloadDatas();
        String fileType = "other";
        if (downloadDataList != null) {
            for (DownloadData data : downloadDataList) {
                data.setFileType(ev.getFileType());
                fileType = ev.getFileType();
            }
        }
        writeTransferRecord.writeSessionRecord(ProgressDataType.send, ev.getGroupId(), ev.getTotalCount(), ev.getTotalSize(), fileType, wifiData);
        writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.send, ev.getFileType(), ev.getGroupId(), downloadDataList);
    }

    /**
     * Upload needs both cloudUser and targetId from uploadCloudPrepare, and a null cloudUser
     * throws here. The finish event is posted in both branches, so the selection screen closes
     * even when nothing was chosen.
     */
    private void uploadToCloud(List<String> path, String fileType) {
        if (path != null && path.size() > 0) {
            String groupId = GenerateUniqueId.getGuid();
            CloudUploadTaskChache.getInstance().dispather(groupId, path, fileType);
            CloudUploadTaskChache.getInstance().uploadExcute(groupId, targetId, cloudUser.getCloudUserAuth());
            CloudUploadTips cloudUploadTips = new CloudUploadTips();
            cloudUploadTips.setCount(path.size());
            EventBusSendMsg.post(cloudUploadTips);
            EventBusSendMsg.post(new TranferSelectFinishedEventMessage());
        } else {
            EventBusSendMsg.post(new TranferSelectFinishedEventMessage());
        }
    }

    public void phonesSendPrepare() {
        selectType = SelectType.send;
    }

    /**
     * Must run before send in upload mode, because uploadToCloud reads the cloudUser and target
     * folder stored here.
     */
    public void uploadCloudPrepare(CloudUser cloudUser, String targetId) {
        this.cloudUser = cloudUser;
        this.targetId = targetId;
        selectType = SelectType.upload;
    }

    public void getActiveGroupTask(HotspotData ev) {
    }
}
