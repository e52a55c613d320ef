/*
 * Handles the pairing handshake of a transfer with another device over HTTP. transferAsk posts the
 * selected files to /transferask on the receiving device and returns a status code. transferAnswer
 * posts this side's reply to /transferanswer, and getGroupTask exchanges connection data for a
 * group through /getgrouptask and records the peer in ConnectionDeviceManager. Each call builds
 * its own request on the shared HttpClient instance. The last two run their work through
 * RxJavaUtil.syncRun and report back only through the callback or the device manager.
 */
package com.zenrivio.anytrans.cmodel.transfer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anytrans.model.connection.BuildConnectionData;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.net.ConnectException;

import misavik.util.TextUtil;

public class CTransferPairModel {

	private static final String TAG = CTransferPairModel.class.getName();

	/**
	 * Returns -1 when no send connection data is known for the message's device id, and 404 when
	 * posting throws ConnectException. Any other exception gives -2, a null response gives 0, and
	 * otherwise the response's HTTP status is returned.
	 */
	public int transferAsk(TranferSelectFinishedEventMessage message) {
		int code = 0;
		try {
			TransferAsk transferAsk = new TransferAsk();
			WifiConnectionData data = new BuildConnectionData().getWithoutService();
			transferAsk.setWifiConnectionData(data);
			transferAsk.setGroupId(message.getGroupId());
			transferAsk.setTotalCount(message.getTotalCount());
			transferAsk.setDownloadDatas(message.getDownloadDatas());
			transferAsk.setFileType(message.getFileType());
			transferAsk.setTotalSize(message.getTotalSize());

			HttpRequestData requestData = new HttpRequestData();

			WifiConnectionData wifiData = ConnectionDeviceManager.getInstance().getSendWifiData(
					message.getDeviceId());
			// This check comes after this device's own connection data was built, so that work is
			// done even when the method returns -1.
			if (wifiData == null) {
				return -1;
			}
			String ip = wifiData.getIp();
			transferAsk.setAllow(message.isAllow());
			String url = UrlUtil.getAddress(ip, "/transferask", false);
			GsonBuilder gsonBuilder = new GsonBuilder();
			// The strategy drops every field named "path" from any class in the serialized tree,
			// so file paths inside the download data are not sent to the peer.
			gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
				public boolean shouldSkipField(FieldAttributes f) {
					// Fields to Exclude
					return f.getName().equals("path");
				}

				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			});

			Gson gson = gsonBuilder.create();
			requestData.setBody(gson.toJson(transferAsk));
			requestData.setUrl(url);
			HttpResponseData responseData = HttpClient.getInstance().post(requestData);
			if (responseData != null) {
				code = responseData.getCode();
			}
		} catch (ConnectException e) {
			code = 404;
		} catch (Exception e) {
			code = -2;
		}
		return code;
	}

	public boolean transferAnswer(String ip, TransferAnswer transferAnswer,
			IConsumer<Integer> consume) {

		RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
		// The outcome reaches the caller only through consume. consume is not called when ip is
		// empty or when the post throws, and the method itself returns true at once.
		rxJavaUtil.syncRun("", (e) -> {
			try {
				HttpRequestData data = new HttpRequestData();
				if (TextUtil.isEmpty(ip)) {
					return;
				}
				String url = UrlUtil.getAddress(ip, "/transferanswer", false);
				data.setBody(new Gson().toJson(transferAnswer));
				data.setUrl(url);
				HttpResponseData resultData = HttpClient.getInstance().post(data);
				if (consume != null) {
					consume.accept(resultData.getCode());
				}
			} catch (Exception ex) {
				LogMessagerUtil.logERROR(TAG, ex.getMessage() + "");
			}
		});
		return true;
	}

	public void getGroupTask(String ip, String groupId) {
		WifiConnectionData data = new BuildConnectionData().getWithoutService();
		// Nothing is sent when this device's connection data is missing or has no ip.
		if (data != null) {
			if (!TextUtil.isEmpty(data.getIp())) {
				HotspotData hotspotData = new HotspotData();
				hotspotData.setGroupId(groupId);
				hotspotData.setWifiConnectionData(data);
				RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
				rxJavaUtil.syncRun("", (e) -> {
					try {
						HttpRequestData request = new HttpRequestData();
						if (TextUtil.isEmpty(ip)) {
							return;
						}
						String url = UrlUtil.getAddress(ip, "/getgrouptask",
								false);
						request.setBody(new Gson().toJson(hotspotData));
						request.setUrl(url);

						HttpResponseData responseData = HttpClient.getInstance().post(request);
						String body = responseData.getBody();
						// The peer answers with its own HotspotData. Its connection data is added
						// or updated in the device list, and its device id becomes the current
						// device. A missing or unparsable body ends in the catch and is only
						// logged.
						HotspotData other = FastTransJson.fromToJson(body, HotspotData.class);
						ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(
								other.getWifiConnectionData());
						ConnectionDeviceManager.getInstance().setCurrentDeviceId(
								other.getWifiConnectionData().getDeviceId());
					} catch (Exception ex) {
						LogMessagerUtil.logERROR(TAG, ex.getMessage() + "");
					}
				});
			}
		}
	}
}
