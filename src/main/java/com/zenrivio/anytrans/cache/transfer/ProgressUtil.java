/*
 * Tracks transfer progress updates: it drops unwanted updates, writes finished transfers to the
 * transfer history table, folds each file update into its group's totals and posts both to the UI
 * over the event bus. Updates that come from the client itself skip grouping and are posted
 * directly. The two maps are passed in by the caller. The per-file map holds files still in
 * flight; the group map must already hold a group for its totals to change.
 */
package com.zenrivio.anytrans.cache.transfer;

import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import misavik.util.TextUtil;

public class ProgressUtil {
    private final Map<String, ProgressData> progressDatas;

    private final Map<String, GroupProgressData> groupProgressDatas;

    /**
     * Keeps the caller's maps, not copies, so entries added or removed here are visible to whoever
     * owns them.
     */
    public ProgressUtil(Map<String, ProgressData> progressDatas,
                        Map<String, GroupProgressData> groupProgressDatas) {
        this.progressDatas = progressDatas;
        this.groupProgressDatas = groupProgressDatas;
    }

    public void handle(ProgressData progressData) {
        // Dropped updates change nothing: no history row, no group change and no post.
        if (filter(progressData)) {
            return;
        }

        //由客户端自己处理客户端的传输进度条
        if ("client".equals(progressData.getFrom())) {
            clientProgress(progressData);
            return;
        }

        TaskEnum taskEnum = progressData.getTaskEnum();

        // Only terminal states touch the history row, which is found by memberId; in-progress
        // updates go straight to grouping and the UI.
        if (taskEnum == TaskEnum.succeed || taskEnum == TaskEnum.failed || taskEnum == TaskEnum.cancel) {
            // The rename must run before updateData is built, because it replaces the path with
            // the suffix-free target that the row should store.
            if (taskEnum == TaskEnum.succeed) {
                handleReceivedSucceed(progressData);
            }

            Map<String, String> updateData = new HashMap<>();
            updateData.put("path", progressData.getPath());
            updateData.put("thumbnail", "file://" + progressData.getPath());
            updateData.put("state", String.valueOf(LinkTaskCodeWithEnum.taskEnum2Code(taskEnum)));
            updateData.put("time", String.valueOf(System.currentTimeMillis()));
            // The stored name changes only when the update says the file was renamed; otherwise
            // the row keeps its old name.
            if (progressData.isChangeFileName()) {
                updateData.put("name", progressData.getFileName());
            }
            SqliteClientManager.getInstance().update(new TransferHistoryTb(), "memberId", progressData.getMemberId(), updateData);
        }

        groupProgressData(progressData);
        notifyFileProgressToUI(progressData);
    }

    /**
     * Fills any missing member, group or device id, so later consumers always see all three. A
     * member id made here is new for each call, so one file's updates only share an id if the
     * caller sets it.
     */
    private void clientProgress(ProgressData progressData) {
        if (TextUtil.isEmpty(progressData.getMemberId())) {
            progressData.setMemberId(GenerateUniqueId.getGuid());
        }

        if (TextUtil.isEmpty(progressData.getGroupId())) {
            progressData.setGroupId(RemoteServerConfig.getInstance().getGroupId());
        }

        if (TextUtil.isEmpty(progressData.getDeviceId())) {
            progressData.setDeviceId(RemoteServerConfig.getInstance().getDeviceId());
        }

        if (progressData.getTaskEnum() == TaskEnum.succeed) {
            TransferHistoryBean transferHistoryBean = new TransferHistoryBean();
            transferHistoryBean.setState(TaskStateCode.succeed);
            transferHistoryBean.setGroupId(progressData.getGroupId());
            transferHistoryBean.setMemberId(progressData.getMemberId());
            transferHistoryBean.setThumbnail(progressData.getPath());
            transferHistoryBean.setName(progressData.getFileName());
            transferHistoryBean.setPath(progressData.getPath());
            transferHistoryBean.setSend(0);
            transferHistoryBean.setSize(progressData.getContentLength());
            SqliteClientManager.getInstance().insert(new TransferHistoryTb(), transferHistoryBean);
        }

        EventBus.getDefault().post(progressData);
    }

    /**
     * Only received files are finished here, since the suffix exists only on the receiving side.
     * It also updates progressData in place, and handle and the UI then see the new path and
     * thumbnail.
     */
    private void handleReceivedSucceed(ProgressData progressData) {
        if (ProgressDataType.send == progressData.getType()) {
            return;
        }

        String member = progressData.getMemberId();
        String fullPath = progressData.getPath();
        // The path must be longer than memberLen + 1, or substring throws. For example,
        // "/d/a.jpg_abc" with memberId "abc" gives 12 - 4 = 8 characters, which is "/d/a.jpg".
        int memberLen = member == null ? -1 : member.length();
        // the received file path carries a "<separator><memberId>" suffix when it has a member (an
        // upload without a task id has none)
        String targetPath = fullPath.substring(0, fullPath.length() - (memberLen + 1));
        progressData.setPath(targetPath);
        File file = new File(targetPath);
        String fileName = file.getName();
        // Renames the file on disk to the suffix-free name; targetPath then names the renamed
        // file.
        FileUtil.rename(MainApplication.getContext(), fullPath, fileName);

        SyncFile syncFile = new SyncFile();
        syncFile.syncToDevice(targetPath);

        // A received APK also triggers an install request, each with a fresh request code from
        // ServerConfig.
        if ("apk".equals(progressData.getCategory())) {
            AppInstallOrUnInstallEventMessage eventMessage = new AppInstallOrUnInstallEventMessage();
            eventMessage.setInstall(true);
            eventMessage.setTarget(targetPath);
            eventMessage.setInstallApkRequestCode(ServerConfig.getInstance().nextInstallApkRequestCode());
            EventBusSendMsg.post(eventMessage);
        }

        progressData.setThumbUrl("file://" + progressData.getPath());
    }

    public void notifyFileProgressToUI(ProgressData progressData) {
        // Adds the first update per member and keeps later ones out of the map. A success then
        // removes the entry, so only unfinished or failed files stay tracked.
        if (!progressDatas.containsKey(progressData.getMemberId())) {
            progressDatas.put(progressData.getMemberId(), progressData);
        }

        if (progressData.getTaskEnum() == TaskEnum.succeed) {
            progressDatas.remove(progressData.getMemberId());
        }

        // A cancelled file stays in the map but is not posted.
        if (progressData.getTaskEnum() == TaskEnum.cancel) {
            return;
        }

        EventBusSendMsg.post(progressData);
    }

    /**
     * Groups not already in the map, and progress of no group, are ignored. Once a group is cancelled, further updates change
     * neither its size nor its count, and nothing more is posted for it.
     */
    private void groupProgressData(ProgressData progressData) {
        String groupId = progressData.getGroupId();
        if (groupId != null && groupProgressDatas.containsKey(groupId)) {
            GroupProgressData groupProgressData = groupProgressDatas.get(groupId);
            if (groupProgressData.getTaskEnum() == TaskEnum.cancel) {
                return;
            }

            // The failed flag is only ever set to true here, so one failed file marks the group
            // for good.
            groupProgressData.setModifyTime(System.currentTimeMillis());
            securityChangeGroupProgressData(progressData, groupProgressData);
            if (progressData.getTaskEnum() == TaskEnum.failed) {
                groupProgressData.setFailedHappend(true);
            }
            groupProgressData.updateSpeedCount();

            EventBusSendMsg.post(groupProgressData);
        }
    }

    /**
     * Synchronized on this instance so that concurrent updates to the same group do not lose size
     * additions or strategy changes. The size grows by the update's delta (getdSize), not by its
     * total. The group state and succeeded count both come from the strategy after it records this
     * member's state.
     */
    private synchronized void securityChangeGroupProgressData(ProgressData progressData, GroupProgressData groupProgressData) {
        groupProgressData.setCurrentSize(groupProgressData.getCurrentSize() + progressData.getdSize());
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        TaskEnum taskEnum = groupStateStrategy.insertOrupdate(progressData.getMemberId(), progressData.getTaskEnum(), true);

        groupProgressData.setTaskEnum(taskEnum);
        groupProgressData.setCurrentCount(groupStateStrategy.getSucceedCount());

        if (progressData.getTaskEnum() == TaskEnum.succeed) {
            Set<String> thumbSet = groupProgressData.getThumbSet();
            // Collects at most four distinct thumbnail paths. The list slot follows the set size,
            // so the first success fills index 0 and the fourth fills index 3. The thumbnails list
            // must already hold that index, because set does not grow it.
            if (thumbSet.size() < 4 && thumbSet.size() <= groupProgressData.getTotalCount()) {
                String path = "file://" + progressData.getPath();
                thumbSet.add(path);
                groupProgressData.getThumbnails().set(thumbSet.size() - 1, path);
            }
        }
    }

    /**
     * Returns true to drop an update: null, already flagged, no path, or a file under a .headImage
     * or .cache folder or a cache/contact path. Files like that are flagged so later checks stop
     * early.
     */
    private boolean filter(ProgressData progressData) {
        if (progressData == null) {
            return true;
        }

        if (progressData.isIgnore()) {
            return true;
        }

        if (TextUtils.isEmpty(progressData.getPath())) {
            return true;
        }

        File file = new File(progressData.getPath());
        if (!TextUtil.isEmpty(file.getParent())) {
            File parentFile = new File(file.getParent());
            String parentDirectorName = parentFile.getName();
            if (".headImage".equals(parentDirectorName) || ".cache".equals(parentDirectorName) || file.getParent().contains("cache/contact")) {
                progressData.setIgnore(true);
                return true;
            }
        }
        return false;
    }
}
