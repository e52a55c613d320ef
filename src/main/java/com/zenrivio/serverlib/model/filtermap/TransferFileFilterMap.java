/*
 * Registers two routes on the caller's map, each naming a method of the transfer file model class;
 * here each key is its method name with a leading slash.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferFileFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod rcmTransferCancel = new ReflectClassMethod();
        rcmTransferCancel.setClassName("com.zenrivio.anytrans.model.transfer.TransferFileModel");
        rcmTransferCancel.setMethod("transfercancel");
        map.put("/transfercancel", rcmTransferCancel);

        // Key and method both read transferretry, and String keys match exactly, so lookups must
        // use that spelling.
        ReflectClassMethod rcmTransfertry = new ReflectClassMethod();
        rcmTransfertry.setClassName("com.zenrivio.anytrans.model.transfer.TransferFileModel");
        rcmTransfertry.setMethod("transferretry");
        map.put("/transferretry", rcmTransfertry);
    }
}
