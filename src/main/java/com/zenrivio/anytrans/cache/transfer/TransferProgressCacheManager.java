/*
 * Keeps in-memory progress records for file, cloud and contact transfer groups, keyed by group id,
 * and posts every change on the event bus so screens can redraw. Groups are created when a send or
 * receive starts, or rebuilt from the session and history tables when readGroup loads a device's
 * records. Item updates come in through post and go to ProgressUtil, which is given the same two
 * maps, so items and groups it changes are the ones this class reads. While a database read runs,
 * post queues items instead and they are replayed once the read finishes. A background check every
 * five seconds fails stalled groups, and cancel and state-change calls update both the cache and
 * the history table.
 */
package com.zenrivio.anytrans.cache.transfer;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import misavik.util.TextUtil;

public class TransferProgressCacheManager {
    /**
     * Volatile, so a thread that sees the reference set in getInstance also sees the fully built
     * object.
     */
    volatile private static TransferProgressCacheManager instance;
    private static final String TAG = TransferProgressCacheManager.class.getName();
    /**
     * True while readGroup is loading from the database; post checks it under the queue's lock to
     * decide between queueing and handling at once.
     */
    private volatile boolean waitDb = false;

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock keeps two racing callers from each building one, which would
     * also start two timeout checks.
     */
    public static TransferProgressCacheManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new TransferProgressCacheManager();
                }
            }
        }
        return instance;
    }

    //<group
    private Map<String, GroupProgressData> groupProgressDatas = new ConcurrentHashMap<>();

    //<item
    private Map<String, ProgressData> progressDatas = new HashMap<>();
    /**
     * Both maps are passed by reference, so groups and items this helper writes are the same
     * objects this class reads.
     */
    private ProgressUtil progressUtil = new ProgressUtil(progressDatas, groupProgressDatas);

    /**
     * Items that arrive through post while waitDb is set; clearWaitProgressData replays them in
     * arrival order.
     */
    private Queue<ProgressData> waitReadDbProgressDatas = new ConcurrentLinkedQueue<>();

    /**
     * Starting the timeout check here means it runs once per process, since only getInstance
     * builds this object.
     */
    private TransferProgressCacheManager() {
        loopCheck();
    }

    /**
     * Builds a send group for contacts; each DownloadData url holds a contact serialized as JSON.
     * If the list is empty or its first entry does not parse, the method returns before the map
     * insert, so no group is cached or posted.
     */
    private void generenteContactSendGroupProgressData(TranferSelectFinishedEventMessage message) {
        if(groupProgressDatas.containsKey(message.getGroupId())) {
            return;
        }

        GroupProgressData progressData = new GroupProgressData();
        progressData.setTaskCategory("contact");
        GroupStateStrategy groupStateStrategy = progressData.getGroupStateStrategy();
        progressData.setTotalCount(message.getTotalCount());
        groupStateStrategy.setTotalCount(message.getTotalCount());
        // Marked direct-success so updateContactGroupProgressDataStateToSucceed may later complete
        // the whole group at once.
        progressData.setDirectSuccess(true);
        progressData.setType(ProgressDataType.send);
        progressData.setTotalSize(message.getTotalSize());
        progressData.setDeviceId(message.getDeviceId());
        progressData.setGroupId(message.getGroupId());

        // 联系人的Group只需要先生成一个，联系人
        List<DownloadData> downloadDatas = message.getDownloadDatas();
        if(downloadDatas == null || downloadDatas.size() == 0) {
            return;
        }
        ContactBean contactBean = FastTransJson.fromToJson(downloadDatas.get(0).getUrl(), ContactBean.class);
        if(contactBean == null) {
            return;
        }
        StringValues name = contactBean.getDisplayname();
        if(name != null) {
            progressData.setFileName(name.getValue());
        }
        // Every member starts as waiting, so the first updateState below derives the group state
        // from an all-waiting set.
        for (DownloadData downloadData : downloadDatas) {
            groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
        }
        List<String> thumnails = new ArrayList<>();
        // Collects up to four contact thumbnails, skipping entries that do not parse; with six
        // entries where the second fails, thumbnails come from the first, third, fourth and fifth.
        for (DownloadData downloadData : downloadDatas) {
            contactBean = FastTransJson.fromToJson(downloadData.getUrl(), ContactBean.class);
            if(contactBean == null) {
                continue;
            }
            thumnails.add("contact://" + contactBean.getId());
            if(thumnails.size() == 4) {
                break;
            }
        }
        progressData.setTaskEnum(groupStateStrategy.updateState());
        progressData.setThumbnails(thumnails);
        progressData.setTime(System.currentTimeMillis());
        groupProgressDatas.put(progressData.getGroupId(), progressData);
        EventBusSendMsg.post(progressData);
    }

    /**
     * Completes a whole group at once: the history rows, every member in the strategy, and the
     * count. Groups not marked direct-success are left alone, so ordinary file groups are only
     * completed item by item.
     */
    public void updateContactGroupProgressDataStateToSucceed(String groupId) {
        GroupProgressData progressData = groupProgressDatas.get(groupId);
        if(progressData == null) {
            return;
        }
        if(!progressData.isDirectSuccess()) {
            return;
        }
        // Sets state to succeed on every history row whose groupId matches; the argument order is
        // table, column to set, column to match, value to match, new value.
        SqliteClientManager.getInstance().update(new TransferHistoryTb(),
                "state",
                "groupId",
                groupId,
                String.valueOf(TaskStateCode.succeed)
        );
        progressData.getGroupStateStrategy().updateAllToSucceed();
        // Setting currentCount to totalCount makes the group read as fully done, for example 5 of
        // 5.
        progressData.setCurrentCount(progressData.getTotalCount());
        progressData.setTaskEnum(TaskEnum.succeed);
        EventBusSendMsg.post(progressData);

    }

    //<editor-fold desc="Send">
    //生成group，在数据将要发送之前插入
    public void generenteSendGroupProgressData(TranferSelectFinishedEventMessage message) {
        if("contact".equals(message.getFileType())) {
            generenteContactSendGroupProgressData(message);
            return;
        }
        //在断点续传或者多次发送同组文件
        if(groupProgressDatas.containsKey(message.getGroupId())) {
            return;
        }

        GroupProgressData progressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = progressData.getGroupStateStrategy();
        progressData.setTotalCount(message.getTotalCount());
        groupStateStrategy.setTotalCount(message.getTotalCount());
        //云文件可以借助网页下载，所以需要使页面更新数据
        if("cloud".equals(message.getFileType())) {
            progressData.setDirectSuccess(true);
        }


        progressData.setTaskCategory(message.getFileType());
        progressData.setType(ProgressDataType.send);
        progressData.setTotalSize(message.getTotalSize());
        progressData.setDeviceId(message.getDeviceId());
        progressData.setGroupId(message.getGroupId());
        //查询缩略图的文件名称
        List<DownloadData> downloadDatas = message.getDownloadDatas();
        if(downloadDatas != null) {
            // Each member is registered as waiting before the state is computed, so a fresh group
            // reads as waiting.
            for (DownloadData downloadData : downloadDatas) {
                groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
            }

            List<String> thumnails = new ArrayList<>();
            // Only entries with a non-empty path give a thumbnail, and at most four are kept; a
            // group of ten files with paths gives the first four.
            for (int i = 0; i < downloadDatas.size(); i++) {
                String path = downloadDatas.get(i).getPath();
                if(TextUtils.isEmpty(path)) {
                    continue;
                }
                thumnails.add("file://" + path);
                if(thumnails.size() == 4) {
                    break;
                }
            }
            progressData.setThumbnails(thumnails);
        }
        // When downloadDatas is null no list was set above, so an empty list is put in place.
        if(progressData.getThumbnails() == null) {
            progressData.setThumbnails(new ArrayList<>());
        }
        progressData.setTime(System.currentTimeMillis());

        if(message.getDownloadDatas() != null && message.getDownloadDatas().size() > 0) {
            progressData.setFileName(message.getDownloadDatas().get(0).getName());
        }
        // The state is derived only after all members are registered, so it reflects the whole
        // group.
        progressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgressDatas.put(progressData.getGroupId(), progressData);
        EventBusSendMsg.post(progressData);
    }

    /**
     * 从数据库进行查询发送进度；
     * @param deviceId
     * @param groupProgressDatasToUI
     */
    public void readGroup(String deviceId, IConsumer<List<GroupProgressData>> groupProgressDatasToUI) {
        // Set before the read is scheduled, so any item posted from now on is queued until the
        // read finishes.
        waitDb = true;
        new RxJavaUtil<List<GroupProgressData>>()
            .syncRun("", v -> {
                List<GroupProgressData> uiData = new ArrayList<GroupProgressData>();
                try {
                    // The history read must finish before the queued items are replayed, so
                    // replayed items find their groups already in the cache.
                    readDb(deviceId, uiData);
                    clearWaitProgressData();
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "Read group record from db failed:"+ e.getMessage());
                } finally {
                    // Cleared even when the read throws; clearWaitProgressData is then skipped, so
                    // items already queued stay queued until a later readGroup drains them.
                    waitDb = false;
                }
                return uiData;
            }, uiData -> {
                // The callback receives the list built above and may be null, in which case the
                // read still fills the cache.
                if(groupProgressDatasToUI != null) {
                    groupProgressDatasToUI.accept(uiData);
                }
            });
    }

    private void clearWaitProgressData() {
        // Taking the same lock that post uses means any item added before the flag clears is seen
        // by the drain below, and any item posted after it is handled directly.
        synchronized (waitReadDbProgressDatas) {
            waitDb = false;
        }
        if(waitReadDbProgressDatas.size() == 0) {
            return;
        }
        // poll removes one item at a time, so items that arrive during the drain are also handled
        // before the loop ends.
        do {
            progressUtil.handle(waitReadDbProgressDatas.poll());
        } while (waitReadDbProgressDatas.size() > 0);
    }

    /**
     * 查找device下的所有记录
     * @param deviceId
     * @param uiData
     */
    private void readDb(String deviceId, List<GroupProgressData> uiData) {
        // Loads every session row for the device; each session names one group whose members are
        // rows in the history table.
        List<TransferSessionBean> transferSessions = SqliteClientManager.getInstance()
                .query(new TransferSessionTb(), null, null,
                        "deviceId", deviceId);

        if(transferSessions == null) {
            return;
        }
        // Groups are added at index 0, which reverses query order: sessions A, B, C end up in
        // uiData as C, B, A.
        for (TransferSessionBean transferSession : transferSessions) {
            //查询到当前的group已经存在，直接使用
            if(groupProgressDatas.containsKey(transferSession.getGroupId())) {
                GroupProgressData progressData = groupProgressDatas.get(transferSession.getGroupId());
                uiData.add(0, progressData);
                continue;
            } else {
                List<TransferHistoryBean> histories =
                        SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null,
                                "groupId", transferSession.getGroupId());

                // A session with no history rows gives no group and is left out of uiData.
                if(histories == null || histories.size() <= 0) {
                    continue;
                }
                GroupProgressData progressData = new GroupProgressData();
                GroupStateStrategy groupStateStrategy = progressData.getGroupStateStrategy();
                groupStateStrategy.setTotalCount(histories.size());
                progressData.setTotalCount(histories.size());
                // Cloud and contact groups rebuilt here are marked direct-success, the same as
                // when they are created live on send.
                if("cloud".equals(transferSession.getTaskCategroy())
                    || "contact".equals(transferSession.getTaskCategroy()) ) {
                    progressData.setDirectSuccess(true);
                }
                progressData.setTaskCategory(transferSession.getTaskCategroy());
                progressData.setTotalSize(transferSession.getSize());
                progressData.setDeviceId(deviceId);
                progressData.setGroupId(transferSession.getGroupId());
                // Direction is taken from the first history row only; send equal to 1 means the
                // group was sent from this device.
                if(histories.get(0).getSend() == 1) {
                    progressData.setType(ProgressDataType.send);
                } else {
                    progressData.setType(ProgressDataType.receive);
                }
                progressData.setFileName(histories.get(0).getName());
                // Only rows in the succeed state add to currentSize, so rows of 100, 200 and 300
                // bytes with only the first two succeeded give 300.
                long currentSize = 0;
                List<String> thumnails = new ArrayList<>();
                for (TransferHistoryBean history : histories) {
                    if(history.getState() == TaskStateCode.succeed) {
                        currentSize += history.getSize();
                    }
                    // Every row adds exactly one entry while fewer than four are held, so the
                    // thumbnails come from the first four rows.
                    if(thumnails.size() < 4) {
                        String path = history.getPath();
                        if(!TextUtils.isEmpty(path) && path.startsWith("contact://")) {
                            thumnails.add(history.getPath());
                        } else {
                            //接收消息没有path，只能使用thumbnail
                                //需要处理一开始就是发送文件时的情况
                                if(history.getState() == TaskStateCode.succeed || history.getSend() == 1) {
                                    thumnails.add("file://" + history.getPath());
                                } else {
                                    //接收文件字段含有缩略图的url,所以直接使用缩略图
                                    thumnails.add(history.getThumbnail());
                                }
                        }
                    }
                    // Each row's stored numeric state is turned back into a TaskEnum, so the
                    // rebuilt strategy matches the table.
                    groupStateStrategy.insertOrupdate(history.getMemberId(), LinkTaskCodeWithEnum.taskCode2Enum(history.getState()), false);
                }
                progressData.setThumbnails(thumnails);
                progressData.setCurrentSize(currentSize);
                // With no size recorded on the session, the succeeded total is used instead, so
                // the group shows as fully transferred.
                if(progressData.getTotalSize() == 0) {
                    progressData.setTotalSize(currentSize);
                }
                progressData.setTime(transferSession.getTime());
                // The state and succeeded count come from the strategy after all rows are in, then
                // the group is cached so later reads reuse it.
                progressData.setTaskEnum(groupStateStrategy.updateState());
                progressData.setCurrentCount(groupStateStrategy.getSucceedCount());
                groupProgressDatas.put(progressData.getGroupId(), progressData);
                uiData.add(0, progressData);
            }
        }
    }

    /**
     * 将等待中的记录更新为失败
     */
    public void updateTransferRecord() {
        // Only the history table changes here; groups and items already in memory keep their
        // current state.
        new RxJavaUtil<String>()
            .syncRun("", c -> {
                try {
                    // Sets state to failed on every row still waiting, across all groups and
                    // devices.
                    SqliteClientManager.getInstance().update(new TransferHistoryTb(),
                            "state",
                            "state",
                            String.valueOf(TaskStateCode.waiting),
                            String.valueOf(TaskStateCode.failed));
                } catch (Exception e) {
                    // The error is printed and dropped, so callers are not told whether the update
                    // ran.
                    e.printStackTrace();
                }
        });

    }
    //</editor-fold>

    private void generenteContactReceiveGroupProgressData(TransferAsk message) {
        if(groupProgressDatas.containsKey(message.getGroupId())) {
            return;
        }

        GroupProgressData progressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = progressData.getGroupStateStrategy();
        progressData.setTotalCount(message.getTotalCount());
        groupStateStrategy.setTotalCount(message.getTotalCount());
        progressData.setTaskCategory(message.getFileType());
        progressData.setType(ProgressDataType.receive);
        progressData.setTotalSize(message.getTotalSize());
        progressData.setDeviceId(message.getWifiConnectionData().getDeviceId());
        progressData.setGroupId(message.getGroupId());


        // 联系人的Group只需要先生成一个，联系人
        List<DownloadData> downloadDatas = message.getDownloadDatas();
        // An empty list or an unparsable first entry ends the method before the map insert, so no
        // group is cached or posted.
        if(downloadDatas == null || downloadDatas.size() == 0) {
            return;
        }
        ContactBean contactBean = FastTransJson.fromToJson(downloadDatas.get(0).getUrl(), ContactBean.class);
        if(contactBean == null) {
            return;
        }
        StringValues name = contactBean.getDisplayname();
        if(name != null) {
            progressData.setFileName(name.getValue());
        }
        if(downloadDatas != null) {
            for (DownloadData downloadData : downloadDatas) {
                groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
            }

            List<String> thumnails = new ArrayList<>();
            for (DownloadData downloadData : downloadDatas) {
                contactBean = FastTransJson.fromToJson(downloadData.getUrl(), ContactBean.class);
                if(contactBean == null) {
                    continue;
                }
                thumnails.add("contact://" + contactBean.getId());
                if(thumnails.size() == 4) {
                    break;
                }
            }
            progressData.setThumbnails(thumnails);
        }
        progressData.setTaskEnum(groupStateStrategy.updateState());
        progressData.setTime(System.currentTimeMillis());
        groupProgressDatas.put(progressData.getGroupId(), progressData);
        EventBusSendMsg.post(progressData);
    }

    //<editor-fold desc="Receive">
    public void generenteReceiveGroupProgressData(TransferAsk message) {
        if("contact".equals(message.getFileType())) {
            generenteContactReceiveGroupProgressData(message);
            return;
        }
        //在断点续传或者多次发送同组文件
        if(groupProgressDatas.containsKey(message.getGroupId())) {
            return;
        }

        GroupProgressData progressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = progressData.getGroupStateStrategy();
        progressData.setTotalCount(message.getTotalCount());
        groupStateStrategy.setTotalCount(message.getTotalCount());
        progressData.setTaskCategory(message.getFileType());
        progressData.setType(ProgressDataType.receive);
        progressData.setTotalCount(message.getTotalCount());
        progressData.setTotalSize(message.getTotalSize());
        progressData.setDeviceId(message.getWifiConnectionData().getDeviceId());
        progressData.setGroupId(message.getGroupId());
        //查询缩略图的文件名称
        List<DownloadData> downloadDatas = message.getDownloadDatas();
        if(downloadDatas != null) {
            for (DownloadData downloadData : downloadDatas) {
                groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
            }

            List<String> thumnails = new ArrayList<>();
            // Receive thumbnails hold each entry's name, taken from the first four entries whether
            // or not the name is empty.
            for (DownloadData downloadData : downloadDatas) {
                thumnails.add(downloadData.getName());
                if(thumnails.size() == 4) {
                    break;
                }
            }
            progressData.setThumbnails(thumnails);
        }
        // When downloadDatas is null no list was set above, so an empty list is put in place.
        if(progressData.getThumbnails() == null) {
            progressData.setThumbnails(new ArrayList<>());
        }
        progressData.setTime(System.currentTimeMillis());

        if(message.getDownloadDatas() != null && message.getDownloadDatas().size() > 0) {
            progressData.setFileName(message.getDownloadDatas().get(0).getName());
        }
        progressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgressDatas.put(progressData.getGroupId(), progressData);
        EventBusSendMsg.post(progressData);
    }
    //</editor-fold>

    public void putContact(ProgressData progressData) {
        if(groupProgressDatas.containsKey(progressData.getGroupId())) {
            GroupProgressData groupProgressData = groupProgressDatas.get(progressData.getGroupId());
            if(progressData.getTaskEnum() == TaskEnum.succeed) {
                groupProgressData.setCurrentCount(groupProgressData.getCurrentCount() + 1);
            }
            if (groupProgressData.getCurrentCount() == groupProgressData.getTotalCount()) {
                groupProgressData.setTaskEnum(TaskEnum.succeed);
            }
            // A cancelled group's progress is not posted, so a cancelled entry does not redraw
            // with new counts.
            if(groupProgressData.getTaskEnum() != TaskEnum.cancel ) {
                EventBusSendMsg.post(groupProgressData);
            }
        }
        // The item itself is always sent on, even when its group is not cached.
        progressUtil.notifyFileProgressToUI(progressData);
    }

    /**
     * Entry point for item progress; while a database read is running items are queued so they are
     * applied only after readGroup has rebuilt the groups.
     */
    public void post(ProgressData progressData) {
        synchronized (waitReadDbProgressDatas) {
            if(waitDb) {
                waitReadDbProgressDatas.add(progressData);
                return;
            }
        }
        progressUtil.handle(progressData);
    }
    
    //<editor-fold desc="TaskCancel">
    /**
     * @param passive    是否是被动取消,被动取消时，只设置progressData;主动取消时，才删除
     * @param isGroupCancel true：为组取消，取消组的任务；false：为item取消，仅取消item
     * @param groupId
     * @param taskIds
     */
    public void cancel(boolean passive, boolean isGroupCancel, String groupId, List<String> taskIds) {
        // Passive cancels mark the cancel and keep the cache entry; active ones also drop sizes or
        // remove the group.
        if(passive) {
            passiveUI(isGroupCancel, groupId, taskIds);
        } else {
            activeUI(isGroupCancel, groupId, taskIds);
        }
    }

    /**
     * Marks the group, then every listed item, as cancelled and posts each change; the group stays
     * cached so later events for it still find it.
     */
    private void passiveUI(boolean isGroupCancel, String groupId, List<String> taskIds) {
        GroupProgressData groupProgressData = groupProgressDatas.get(groupId);
        GroupStateStrategy groupStateStrategy = null;
        if(groupProgressData != null) {
            groupStateStrategy = groupProgressData.getGroupStateStrategy();
            // The whole group is cancelled first; when task ids are given, the group state is read
            // again from the strategy after the items below are cancelled.
            groupProgressData.setTaskEnum(groupStateStrategy.groupCancel(true)); //会取消整个组;
        }
        if(taskIds != null) {
            for (String taskId : taskIds) {
                if(groupStateStrategy != null) {
                    groupStateStrategy.itemCancel(taskId, true);
                }
                // Items not in the item map are cancelled in the strategy only and no item event
                // is sent.
                ProgressData itemProgressData = progressDatas.get(taskId);
                if(itemProgressData != null) {
                    itemProgressData.setTaskEnum(TaskEnum.cancel);
                    EventBusSendMsg.post(itemProgressData);
                }

            }
            if(groupStateStrategy != null) {
                groupProgressData.setTaskEnum(groupStateStrategy.getTaskState());
            }
        }
        if(groupProgressData != null) {
            // groupStateStrategy is non-null here because it was set whenever groupProgressData is
            // non-null.
            groupProgressData.setCurrentCount(groupStateStrategy.getSucceedCount());
            groupProgressData.setTotalCount(groupStateStrategy.getTotalCount());
            EventBusSendMsg.post(groupProgressData);
        }
    }

    /**
     * Cancel started on this device: a group cancel posts once and removes the group from the
     * cache; an item cancel subtracts the cancelled items' sizes from the group totals.
     */
    public void activeUI(boolean isGroupCancel, String groupId, List<String> taskIds) {
        GroupProgressData groupProgressData = groupProgressDatas.get(groupId);
        if(groupProgressData == null) {
            return;
        }
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        long totalSize = 0;
        long currentSize = 0;
        if(isGroupCancel) {
            groupStateStrategy.groupCancel(false);
            groupProgressData.setTaskEnum(TaskEnum.cancel);
            // Total count is set to zero before the final post, then the entry is removed, so
            // later progress for this group id no longer finds a group here.
            groupProgressData.setTotalCount(0);
            EventBusSendMsg.post(groupProgressData);
            groupProgressDatas.remove(groupId);
            return;
        } else {

            if(taskIds == null || TextUtils.isEmpty(groupId)) {
                return;
            }
            for (String taskId : taskIds) {
                // The strategy is told of every id, but only items found in the item map add to
                // the sizes taken off below.
                groupStateStrategy.itemCancel(taskId, false);
                ProgressData itemProgressData = progressDatas.get(taskId);
                if(itemProgressData == null) {
                    continue;
                }
                itemProgressData.setTaskEnum(TaskEnum.cancel);
                totalSize += itemProgressData.getContentLength();
                currentSize += itemProgressData.getCurrentSize();
            }
            groupProgressData.setCurrentCount(groupStateStrategy.getSucceedCount());
            groupProgressData.setTotalCount(groupStateStrategy.getTotalCount());
        }

        // Example: a group with 100 MB total and 40 MB done, with one 30 MB item cancelled after
        // 10 MB, becomes 70 MB total and 30 MB done.
        groupProgressData.setTotalSize(groupProgressData.getTotalSize() - totalSize);
        groupProgressData.setCurrentSize(groupProgressData.getCurrentSize() - currentSize);
        EventBusSendMsg.post(groupProgressData);
    }

    //</editor-fold>

    //<editor-fold desc="超时检测线程">
    //每隔5秒检测一次，超时时间为20秒，判定传输是否能够进行下去
    private void loopCheck() {
        // No reference to the scheduler is kept; its single thread runs the check from the first
        // moment and then every five seconds.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleAtFixedRate(() -> {
            LogMessagerUtil.logDebug(TAG, "start check progress");
            try {
                long nowMillis = System.currentTimeMillis();
                // In milliseconds: a group whose last change was at 100000 and is checked at
                // 125000 has been idle 25000 ms and is timed out.
                int timeOut = 20000;
                Collection<GroupProgressData> values = groupProgressDatas.values();
                // The concurrent map lets this thread iterate while other threads add or remove
                // groups.
                for (GroupProgressData progressData : values) {
                    //如果进度是未完成的，且等于定义的超时时间之前还没有变化，此时表示组超时
                    if(progressData.getTaskEnum() != TaskEnum.succeed
                        && progressData.isFailedHappend()
                        && nowMillis - progressData.getModifyTime() > timeOut) {

                        // The flag is cleared first, so the same group is not handled again on the
                        // next pass until the flag is set once more.
                        progressData.setFailedHappend(false);
                        //将group中waiting的数据库记录设为失败
                        String where = String.format("state=%1$s and groupId=%2$s", String.valueOf(TaskStateCode.waiting), DatabaseUtils.sqlEscapeString(String.valueOf(progressData.getGroupId())));
                        Map<String, String> sets = new HashMap<>();
                        sets.put("state", String.valueOf(TaskStateCode.failed));
                        SqliteClientManager.getInstance().update(new TransferHistoryTb(), where, sets);
                        //将等待中的item标记为失败
                        for (ProgressData itemProgressData : progressDatas.values()) {
                            if(itemProgressData.getTaskEnum() == TaskEnum.waiting
                                && TextUtils.equals(itemProgressData.getGroupId(), progressData.getGroupId())) {
                                itemProgressData.setTaskEnum(TaskEnum.failed);
                                progressData.getGroupStateStrategy().insertOrupdate(itemProgressData.getMemberId(), TaskEnum.failed, false);
                                EventBusSendMsg.post(itemProgressData);
                            }
                        }
                        // The strategy is refreshed with the new failed members, but the group
                        // itself is set to failed whatever it returns.
                        progressData.getGroupStateStrategy().updateState();
                        progressData.setTaskEnum(TaskEnum.failed);
                        EventBusSendMsg.post(progressData);
                    }
                }
            } catch (Exception e) {
                // Catching here keeps the schedule alive, since a task that throws out of
                // scheduleAtFixedRate is not run again.
                LogMessagerUtil.logERROR(TAG, "check progress" + e.getMessage() + ":stack:" + e.getStackTrace());
            }
        }, 0, 5, TimeUnit.SECONDS);
    }
    //</editor-fold>

    //<editor-fold desc="Msg">
    /**
     * 更新组的状态，并写入数据库
     * @param groupId
     * @param state
     */
    public void changeGroupState(String groupId, int state) {
        if(TextUtils.isEmpty(groupId)) {
            return;
        }
        if(groupProgressDatas.containsKey(groupId)) {
            GroupProgressData progressData = groupProgressDatas.get(groupId);
            // The numeric state code is mapped to its TaskEnum for the cached group, while the
            // table keeps the raw code.
            progressData.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(state));
            EventBusSendMsg.post(progressData);
        }
        new RxJavaUtil<String>().syncRun("", v -> {
            SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "groupId", groupId, String.valueOf(state));
        });
    }

    /**
     * Hands the member to the group's strategy only; no event is posted and the history table is
     * not changed.
     */
    public void retryFailedToWaiting(String groupId, String memberId) {
        if (TextUtil.isEmpty(groupId)) {
            return;
        }
        if(groupProgressDatas.containsKey(groupId)) {
            GroupProgressData groupProgressData = groupProgressDatas.get(groupId);
            groupProgressData.getGroupStateStrategy().retryFailedToWaiting(memberId);
        }
    }
    //</editor-fold>
}
