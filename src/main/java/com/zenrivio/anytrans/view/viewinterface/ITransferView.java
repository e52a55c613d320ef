/*
 * Transfer screen callback for showing data; the per-user grouped map callback is optional and
 * does nothing unless overridden.
 */
package com.zenrivio.anytrans.view.viewinterface;

import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;

import java.util.Map;

public interface ITransferView<T> {

	void show(T data);

	default void showAllGroupByUser(Map<String, TransferDeviceData> mapTransferDeviceData) {

	}
}
