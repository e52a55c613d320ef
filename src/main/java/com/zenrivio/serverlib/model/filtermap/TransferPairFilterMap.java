/*
 * Adds three routes to the caller's map for the transfer pair model class, each key being its
 * method name prefixed with a slash, such as /transferask naming transferask.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferPairFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod transferask = new ReflectClassMethod();
        transferask.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        transferask.setMethod("transferask");
        map.put("/transferask", transferask);

        ReflectClassMethod transferanswer = new ReflectClassMethod();
        transferanswer.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        transferanswer.setMethod("transferanswer");
        map.put("/transferanswer", transferanswer);

        // getgrouptask shares the class of the ask and answer entries, but its key carries no
        // transfer prefix.
        ReflectClassMethod getgrouptask = new ReflectClassMethod();
        getgrouptask.setClassName("com.zenrivio.anytrans.model.transfer.TransferPairModel");
        getgrouptask.setMethod("getgrouptask");
        map.put("/getgrouptask", getgrouptask);

    }
}
