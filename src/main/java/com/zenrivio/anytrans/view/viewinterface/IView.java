/*
 * Minimal generic view contract: one callback that displays data of type D.
 */
package com.zenrivio.anytrans.view.viewinterface;

public interface IView<D> {
	void show(D data);
}
