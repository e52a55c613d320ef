/*
 * Loads the stored history rows of one group and rebuilds them as progress items for a detail
 * screen. The query and mapping run inside RxJavaUtil.syncRun, and the list is handed to the
 * callback. No rows gives an empty list, not null. The direction comes from the first row's send
 * flag and is applied to every row, so a group is assumed to be all sent or all received.
 */
package com.zenrivio.anytrans.cache.transfer;

import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class ReadTransferDetail {

    public void readDetailGroup(final String groupId, String deviceId, final IConsumer<List<ProgressData>> iConsumer) {
        RxJavaUtil<List<ProgressData>> rxJavaUtil = new RxJavaUtil<>();
        // The string passed in is unused by the mapping lambda; only groupId and deviceId are
        // read.
        rxJavaUtil.syncRun("", s -> {
            List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId);
            if (transferHistoryBeans == null || transferHistoryBeans.size() == 0) {
                return new ArrayList<ProgressData>();
            }

            List<ProgressData> detailData = new ArrayList<>();
            TransferHistoryBean firstTransferHistoryBean = transferHistoryBeans.get(0);
            if (firstTransferHistoryBean.getSend() == 1) {
                for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
                    ProgressData progressData = new ProgressData();
                    progressData.setType(ProgressDataType.send);
                    progressData.setMemberId(transferHistoryBean.getMemberId());
                    progressData.setDeviceId(deviceId);
                    progressData.setGroupId(groupId);
                    String path = transferHistoryBean.getPath();
                    if (!TextUtil.isEmpty(path) && path.startsWith("contact://")) {
                        progressData.setThumbUrl(path);
                    } else {
                        progressData.setThumbUrl("file://" + transferHistoryBean.getPath());
                    }
                    progressData.setPath(transferHistoryBean.getPath());
                    progressData.setFileName(transferHistoryBean.getName());
                    progressData.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(transferHistoryBean.getState()));
                    // Only successful items report a current size equal to their length, so they
                    // show as complete; others start at the default size.
                    if (transferHistoryBean.getState() == TaskStateCode.succeed) {
                        progressData.setCurrentSize(transferHistoryBean.getSize()); // history succeed
                    }
                    progressData.setContentLength(transferHistoryBean.getSize());
                    detailData.add(progressData);
                }
            } else {
                for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
                    ProgressData progressData = new ProgressData();
                    progressData.setType(ProgressDataType.receive);
                    progressData.setMemberId(transferHistoryBean.getMemberId());
                    progressData.setDeviceId(deviceId);
                    progressData.setGroupId(groupId);
                    progressData.setFileName(transferHistoryBean.getName());
                    // Received items get a path and thumbnail only when they succeeded, since a
                    // path is known only once the file is stored. Failed or cancelled received
                    // items show just name, length and state.
                    if (transferHistoryBean.getState() == TaskStateCode.succeed) {
                        String path = transferHistoryBean.getPath();
                        if (!TextUtil.isEmpty(path) && path.startsWith("contact://")) {
                            progressData.setThumbUrl(path);
                        } else {
                            progressData.setThumbUrl("file://" + transferHistoryBean.getPath());
                        }
                        progressData.setPath(transferHistoryBean.getPath());
                        progressData.setCurrentSize(transferHistoryBean.getSize()); // history succeed
                    }
                    progressData.setContentLength(transferHistoryBean.getSize());
                    progressData.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(transferHistoryBean.getState()));
                    detailData.add(progressData);
                }
            }

            return detailData;
        }, listIConsumer -> {
            // A null callback discards the result without error.
            if (iConsumer != null) {
                iConsumer.accept(listIConsumer);
            }
        });
    }
}
