/*
 * Groups three distinct int operation codes, 0 to 2, for transfer selection events.
 */
package com.zenrivio.anytrans.viewmodel.transfer;

public class TransferEventBusOperation {
    public final static int selectAll = 1;
    public final static int cancelSelectAll = 0;
    public final static int switchClear = 2;
}
