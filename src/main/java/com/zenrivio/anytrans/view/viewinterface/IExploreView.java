/*
 * Callbacks an explore screen implements to receive its category list and updates for one
 * category's count; list defaults to doing nothing, so implementers may skip it.
 */
package com.zenrivio.anytrans.view.viewinterface;

import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.protocol.FileMetaData;

import java.util.List;

public interface IExploreView {

	void showCategroy(List<ExploreVM> listExploreCategory);

	void showCountAsync(ExploreVM exploreVM);

	default void list(List<FileMetaData> listData) {

	}

}
