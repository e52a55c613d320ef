package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * All three pairing routes target TransferPairModel. Each key equals its method name, and the
 * class name is an unchecked string that must follow any rename.
 */
public class TransferPairFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod rcm3 = new ReflectClassMethod();
        rcm3.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        rcm3.setMethod("transferask");
        map.put("/transferask", rcm3);

        ReflectClassMethod rcm2 = new ReflectClassMethod();
        rcm2.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        rcm2.setMethod("transferanswer");
        map.put("/transferanswer", rcm2);

        ReflectClassMethod rcm1 = new ReflectClassMethod();
        rcm1.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        rcm1.setMethod("getgrouptask");
        map.put("/getgrouptask", rcm1);

    }
}
