/*
 * Sends cancel and retry requests for file transfers to a peer over HTTP, then brings local state
 * in line with them: the transfer progress cache, running phone downloads, the transfer history
 * and session tables, and partly written files. Cancelling posts to /transfercancel and then runs
 * the active clean-up through syncDB(false, ...), while syncDB(true, ...) is the path for a cancel
 * that arrives from the peer. A request with no member ids is treated as a cancel of the whole
 * group. Retries post one /transferretry request per member and fold the status codes into one
 * result for the callback.
 */
package com.zenrivio.anytrans.cmodel.transfer;

import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CTransferFileModel {

	/**
	 * The cancel request and the clean-up after it both run inside RxJavaUtil.syncRun, and the
	 * task does not use the empty string input.
	 */
	public void cancelTransferTask(String ip, TransferCancelData data, IConsumerSecond<Integer, Integer> progressCallback) {
		RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
		rxJavaUtil.syncRun("", e -> {
			cancel(ip, data, progressCallback);
		});
	}

	public void retryTransferTask(String ip, String deviceId, List<String> memberIds,
			IConsumer<Integer> consume) {
		RxJavaUtil<List<String>> rxJavaUtil = new RxJavaUtil<>();
		rxJavaUtil.syncRun(memberIds, e -> {
			// The combined code starts at 200 and becomes -1 as soon as any member's retry returns
			// anything else. For members [a, b], where b answers 500, the callback gets -1. An
			// empty list leaves the code at 200.
			int code = HttpURLConnection.HTTP_OK;
			for (int k = 0; k < e.size(); k++) {
				TransferRetryData retryData = new TransferRetryData();
				retryData.setDeviceId(deviceId);
				retryData.setMemberId(e.get(k));
				// Each retry carries this device's own ip and port from ServerConfig, while the
				// request itself goes to the peer's ip.
				retryData.setIp(ServerConfig.getInstance().getIpWithPort());
				int singleResult = retry(ip, retryData);
				if (singleResult != HttpURLConnection.HTTP_OK) {
					code = -1;
				}
			}
			return code;
		}, (code) -> {
			if (consume != null) {
				consume.accept(code);
			}
		});
	}

	public void retryTransferTask(String ip, TransferRetryData data, IConsumer<Integer> consume) {
		RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
		rxJavaUtil.syncRun("", (e) -> {
			return retry(ip, data);
		}, (code) -> {
			if (consume != null) {
				consume.accept(code);
			}
		});
	}

	/**
	 * Returns the HTTP status of the /transferretry post, or -1 when the post throws.
	 */
	private int retry(String ip, TransferRetryData data) {
		String url = UrlUtil.getAddress(ip, "/transferretry", false);
		HttpRequestData request = new HttpRequestData();
		request.setUrl(url);
		request.setBody(FastTransJson.toJson(data));
		try {
			HttpResponseData responseData = HttpClient.getInstance().post(request);
			return responseData.getCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void cancel(String ip, TransferCancelData data, IConsumerSecond<Integer, Integer> progressCallback) {
		String url = UrlUtil.getAddress(ip, "/transfercancel", false);
		HttpRequestData request = new HttpRequestData();
		request.setUrl(url);
		request.setBody(FastTransJson.toJson(data));
		// The response is ignored, and a failed post does not stop the local clean-up below, so
		// local records are removed even when the peer could not be reached.
		try {
			HttpClient.getInstance().post(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			syncDB(false, data, progressCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void syncDB(boolean passive, TransferCancelData data,
			IConsumerSecond<Integer, Integer> progressCallback) {
		// The passive path handles a cancel received from the other side. The active path handles
		// a cancel started here, which is what cancel uses.
		if (passive) {
			// 被动
			passiveSync(data);
		} else {
			// 主动
			try {
				activeSync(data, progressCallback);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The (-1, -1) pair is reported after every active sync, whether it finished or
				// threw, and comes after any (index, total) reports made during the sync.
				progressCallback.accept(-1, -1);
			}

		}
	}

	private void passiveSync(TransferCancelData data) {
		boolean isGroupDel = isGroupDel(data);
		List<TransferHistoryBean> historys = null;
		if (isGroupDel) {
			String groupId = data.getGroupId();
			// quotes are doubled so the id stays inside the SQL string literal
			String condition = "groupId='" + (groupId == null ? null : groupId.replace("'", "''"))
					+ "' and state!=" + String.valueOf(5);
			historys = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, condition);
			// For a group cancel where every row is in state 5, the method returns before it
			// touches the progress cache or any download.
			if (historys == null || historys.size() <= 0) {
				return;
			}
		}
		TransferProgressCacheManager.getInstance().cancel(true, isGroupDel, data.getGroupId(),
				data.getMemberIds());
		List<String> fileIds = new ArrayList<>();
		if (isGroupDel) {
			if (historys != null) {
				for (TransferHistoryBean his : historys) {
					// Rows move to state 4 both in the table and in the in-memory bean, because
					// the file check further down picks histories by the bean's state.
					if (his.getState() != 5) {
						SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId",
								his.getMemberId(), String.valueOf(4));
						his.setState(4);
						fileIds.add(his.getMemberId());
					}
				}
			}
		} else {
			// A member id with no history row, or whose row is in state 5, is skipped. It is
			// neither cancelled in the downloader nor checked on disk.
			List<String> ids = data.getMemberIds();
			historys = new ArrayList<>();
			for (String mId : ids) {
				TransferHistoryBean history = (TransferHistoryBean) SqliteClientManager.getInstance().query(
						new TransferHistoryTb(), "memberId", mId);
				if (history != null && history.getState() != 5) {
					SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId",
							mId, String.valueOf(4));
					history.setState(4);
					historys.add(history);
					fileIds.add(history.getMemberId());
				}
			}
		}

		for (String mId : fileIds) {
			PhoneFileDownloader.getInstance().cancel(mId);
		}
		// The partial-file check below runs only when data.isSend() is true.
		if (!data.isSend()) {
			return;
		}

		if (historys != null) {
			SyncFile syncFile = new SyncFile();
			for (TransferHistoryBean his : historys) {
				if (his.getState() == 4) {
					File file = new File(his.getPath());
					if (file.exists()) {
						long size = file.length();
						// A file shorter than the size recorded in its history counts as partly
						// written, so it is deleted and syncToDevice is called on its path. A file
						// that reached the recorded size is kept.
						if (size < his.getSize()) {
							file.delete();
							syncFile.syncToDevice(his.getPath(), true);
						}
					}

				}
			}
		}
	}

	private void activeSync(TransferCancelData data, IConsumerSecond<Integer, Integer> progressCallback) {
		boolean isGroupDel = isGroupDel(data);

		// The progress cache is cancelled before any table rows are removed. The first argument is
		// false here, where passiveSync passes true.
		TransferProgressCacheManager.getInstance().cancel(false, isGroupDel, data.getGroupId(),
				data.getMemberIds());

		int index = 0;

		if (isGroupDel) {
			// A group cancel with isSend set only removes the group's session and history rows. It
			// cancels no downloads and examines no files.
			if (data.isSend()) {

				SqliteClientManager.getInstance().delete(new TransferSessionTb(), "groupId",
						data.getGroupId());
				SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId",
						data.getGroupId());
			} else {
				// 查询会话内容，得到所有会话记录
				List<TransferHistoryBean> transfers = SqliteClientManager.getInstance().query(
						new TransferHistoryTb(), null, null, "groupId", data.getGroupId());
				if (transfers != null) {
					SyncFile syncFile = new SyncFile();
					// Progress is reported as (index, total) for each history row, so 4 rows give
					// (1, 4) up to (4, 4). A row whose handling throws skips its report, but the
					// loop goes on.
					int configTotal = transfers.size();
					for (TransferHistoryBean history : transfers) {
						index++;
						try {
							PhoneFileDownloader.getInstance().cancel(history.getMemberId());
							// 下载文件
							File file = new File(history.getPath());
							// With isDeleteFile set, every existing file of the group is deleted;
							// otherwise only files shorter than their recorded size are.
							// syncToDevice follows each deletion in both cases.
							if (data.isDeleteFile()) {
								if (file.exists()) {
									file.delete();
									syncFile.syncToDevice(history.getPath(), true);
								}
							} else {
								if (file.exists()) {
									long size = file.length();
									if (size < history.getSize()) {
										file.delete();
										syncFile.syncToDevice(history.getPath(), true);
									}
								}
							}

							if (progressCallback != null) {
								progressCallback.accept(index, configTotal);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The rows are deleted after the loop, and also when the query returned null.
				SqliteClientManager.getInstance().delete(new TransferSessionTb(), "groupId",
						data.getGroupId());
				SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId",
						data.getGroupId());
			}
		} else {
			List<String> memberIds = data.getMemberIds();
			int configTotal = data.getMemberIds().size();
			for (String memberId : memberIds) {
				index++;
				try {
					PhoneFileDownloader.getInstance().cancel(memberId);

					// Only for non-send cancels is the history looked up, the local file handled
					// and progress reported. Send cancels just stop the download and drop the row.
					// Unlike the group branch, no syncToDevice follows a deletion here.
					if (!data.isSend()) {
						TransferHistoryBean history = (TransferHistoryBean) SqliteClientManager.getInstance().query(
								new TransferHistoryTb(), "memberId", memberId);
						if (history != null) {
							String path = history.getPath();
							if (path != null) {
								File file = new File(path);
								if (data.isDeleteFile()) {
									if (file.exists()) {
										file.delete();
									}
								} else {
									if (file.exists()) {
										long size = file.length();
										if (size < history.getSize()) {
											file.delete();
										}
									}
								}
							}

						}
						if (progressCallback != null) {
							progressCallback.accept(index, configTotal);
						}
					}
				} catch (Exception e) {
					LogMessagerUtil.logDebug(CTransferFileModel.class.getName(),
							"delete transfer histroy failed:" + e.getMessage());
				}
				// The history row is removed even if cancelling the download or handling the file
				// threw, because this delete sits outside the try.
				SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "memberId", memberId);
			}
		}
	}

	/**
	 * A null or empty member id list means the target is the whole group named by getGroupId.
	 */
	private boolean isGroupDel(TransferCancelData data) {
		List<String> ids = data.getMemberIds();
		return ids == null || ids.size() == 0;
	}
}
