/*
 * Writes the local records of a transfer: a device row for the peer, a session row per group, and
 * one history row per transferred item. File items are stored in one transaction. On receive, each
 * file item gets a unique save path in the album folder for its file type, and that path is also
 * written back into its DownloadData. Contact items are handled one at a time. Received contacts
 * are inserted into the contact store at once, and each contact also gets a finished progress
 * entry in TransferProgressCacheManager.
 */
package com.zenrivio.anytrans.cmodel.transfer;

import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.sqlite.DeviceDb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteTransferRecord {

	/**
	 * Inserts the peer only when the DeviceDb query for its device id returns no rows, so later
	 * transfers with the same device keep the platform and name stored first.
	 */
	public void writeDeviceRecord(WifiConnectionData data) {
		DeviceData deviceData = new DeviceData();
		deviceData.setDeviceId(data.getDeviceId());
		List<DeviceData> deviceDatas = SqliteClientManager.getInstance().query(new DeviceDb(), null,
				null, null, deviceData.getDeviceId());
		if (deviceDatas != null && deviceDatas.size() > 0) {
			return;
		}
		deviceData.setPlatform(data.getPlatform());
		deviceData.setDeviceName(data.getDeviceName());
		SqliteClientManager.getInstance().insert(new DeviceDb(), deviceData);
	}

	public void writeSessionRecord(ProgressDataType type, String groupId, long count, long size,
			String taskType, WifiConnectionData wifiData) {
		TransferSessionBean session = new TransferSessionBean();
		session.setGroupId(groupId);
		session.setCount(count);
		session.setSize(size);
		session.setDeviceId(wifiData.getDeviceId());
		session.setTime(System.currentTimeMillis());
		session.setName(wifiData.getDeviceName());
		session.setTaskCategroy(taskType);
		SqliteClientManager.getInstance().insert(new TransferSessionTb(), session);
		// The device's modifytime is set to the same timestamp the session was stored with.
		SqliteClientManager.getInstance().update(new DeviceDb(), "modifytime", "deviceId",
				wifiData.getDeviceId(), String.valueOf(session.getTime()));
	}

	public void writeTransferHistoryRecord(ProgressDataType type, String taskType, String groupId,
			List<DownloadData> datas) {
		// Only the exact string "contact" selects the contact path. Any other task type, null
		// included, is written as files.
		if ("contact".equals(taskType)) {
			writeTransferContactHistoryRecord(type, groupId, datas);
		} else {
			writeTransferFileHistoryRecord(type, groupId, datas);
		}
	}

	private void writeTransferFileHistoryRecord(ProgressDataType type, String groupId,
			List<DownloadData> datas) {

		CreateAlbum createAlbum = new CreateAlbum();
		Map<String, Integer> map = new HashMap<>();
		// An empty list writes nothing. The save folder comes from the first item's file type and
		// is used for every item in the list.
		if (datas.size() > 0) {
			String fileType = datas.get(0).getFileType();
			// 获取保存的目录
			String parent = createAlbum.getSavePathFolder(fileType);
			// Names already in the folder go into the map given to getFastUniqueFileName, so
			// received names can be chosen apart from existing files.
			List<String> files = FileUtil.list(parent);
			if (files != null) {
				for (String string : files) {
					map.put(string, 1);
				}
				files.clear();
			}

			List<TransferHistoryBean> histories = new ArrayList<>();
			for (DownloadData download : datas) {
				TransferHistoryBean history = new TransferHistoryBean();
				history.setGroupId(groupId);
				history.setMemberId(download.getMemberId());
				history.setThumbnail(download.getThumbnail());
				history.setState(0);
				if (type == ProgressDataType.send) {
					history.setName(download.getName());
					history.setPath(download.getPath());
					history.setSend(1);
				} else {
					// 获取唯一的文件名
					String uniqueName = FileUtil.getFastUniqueFileName(map, baseName(download.getName()));
					// The last segment of the member id is appended after a dot. For name
					// "pics/a.jpg" and member id "17", with getFastUniqueFileName returning
					// "a.jpg", the path is the folder joined with a.jpg followed by ".17".
					String path = FileUtil.comebine(parent, uniqueName) + "."
							+ baseName(download.getMemberId());
					download.setSavePath(path);
					history.setPath(download.getSavePath());
					history.setName(uniqueName);
					history.setDownloadUrl(download.getUrl());
					history.setSend(0);
				}
				history.setSize(download.getSize());

				histories.add(history);
			}
			SqliteClientManager.getInstance().insertTransaction(new TransferHistoryTb(), histories);
		}
	}

	/**
	 * Keeps only the last name segment through File.getName, so "dir/sub/x.png" becomes "x.png";
	 * null stays null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	private void writeTransferContactHistoryRecord(ProgressDataType type, String groupId,
			List<DownloadData> datas) {
		for (DownloadData download : datas) {
			TransferHistoryBean history = new TransferHistoryBean();
			// The download's url field holds the contact as JSON, which is parsed here.
			ContactBean contact = FastTransJson.fromToJson(download.getUrl(), ContactBean.class);
			String fileName = "";
			int contactId = -1;
			history.setGroupId(groupId);
			history.setMemberId(download.getMemberId());
			history.setThumbnail(download.getThumbnail());
			// Received contacts get state 5 right away and sent ones get state 0, while file
			// histories always start at 0.
			if (type == ProgressDataType.receive) {
				history.setState(5);
			} else {
				history.setState(0);
			}
			if (type == ProgressDataType.send) {
				StringValues values = contact.getDisplayname();
				if (values != null) {
					history.setName(values.getValue());
				}
				history.setPath("contact://" + contact.getId());
				history.setThumbnail("contact://" + contact.getId());
				fileName = values == null ? "" : values.getValue();
				contactId = contact.getId();
				history.setSend(1);
			} else {
				ContactOperaDb contactOperaDb = new ContactOperaDb();
				Data data = contactOperaDb.insertContact(contact);
				// If insertContact returns null, the row gets no name or path, and the progress
				// entry uses an empty name and id -1.
				if (data != null) {
					StringValues values = contact.getDisplayname();
					if (values != null) {
						history.setName(values.getValue());
						fileName = values.getValue();
					}
					try {
						contactId = Integer.parseInt(data.getData1());
					} catch (Exception e) {
						e.printStackTrace();
					}
					history.setPath("contact://" + contactId);
					history.setThumbnail("contact://" + contactId);
				}
				history.setSend(0);
			}
			history.setSize(download.getSize());

			SqliteClientManager.getInstance().insert(new TransferHistoryTb(), history);

			// Each contact yields one progress entry, made right after its history row is
			// inserted.
			generateContactProgress(type, groupId, download.getSize(), fileName, contactId);
		}
	}

	private void generateContactProgress(ProgressDataType type, String groupId, long size,
			String name, int id) {
		ProgressData transferProgressData = new ProgressData();
		transferProgressData.setType(type);
		transferProgressData.setGroupId(groupId);
		transferProgressData.setFileName(name);
		transferProgressData.setPath("contact://" + id);
		transferProgressData.setThumbUrl("contact://" + id);
		transferProgressData.setTaskEnum(TaskEnum.succeed);
		transferProgressData.setContentLength(size);
		transferProgressData.setCurrentSize(size);
		TransferProgressCacheManager.getInstance().putContact(transferProgressData);
	}

}
