/*
 * Single callback through which a view receives search results of type T.
 */
package com.zenrivio.anytrans.view.viewinterface;

public interface IFileSearchView<T> {
	void search(T data);
}
