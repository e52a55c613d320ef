/*
 * Callbacks for a media view: item list, album list, delete and transfer.
 */
package com.zenrivio.anytrans.view.viewinterface;

public interface IMediaView<M, D> {
	void list(D data);

	void albumList(M data);

	void delete();

	void transfer();
}
