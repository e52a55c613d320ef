/*
 * Callbacks for a file list view: receive data, delete and transfer.
 */
package com.zenrivio.anytrans.view.viewinterface;

public interface IFileView<M, D> {
	void list(D data);

	void delete();

	void transfer();
}
