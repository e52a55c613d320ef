/*
 * Declares a generic type bound to BaseSortViewData that has no fields or methods.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

public class CopyFile<T extends BaseSortViewData> {

}
