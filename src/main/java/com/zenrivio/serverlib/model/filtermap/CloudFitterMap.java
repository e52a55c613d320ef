/*
 * Registers five cloud routes in the shared URL table passed in by RequestMapping, each naming a
 * method of the same CloudModel class by fully qualified class name and method name. A fresh
 * ReflectClassMethod is created for every route and added with put, so no two routes share an
 * entry object.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings("unused")
public class CloudFitterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod method = new ReflectClassMethod();
        method.setClassName("com.zenrivio.anytrans.model.cloud.CloudModel");
        method.setMethod("load");
        // The key and the method name need not match: /cloudtranfer resolves to load, while the
        // other four keys reuse their method name.
        map.put("/cloudtranfer", method);

        ReflectClassMethod playmedia = new ReflectClassMethod();
        playmedia.setClassName("com.zenrivio.anytrans.model.cloud.CloudModel");
        playmedia.setMethod("play");
        map.put("/cloudplay", playmedia);

        ReflectClassMethod auth2code = new ReflectClassMethod();
        auth2code.setClassName("com.zenrivio.anytrans.model.cloud.CloudModel");
        auth2code.setMethod("auth2code");
        map.put("/auth2code", auth2code);

        ReflectClassMethod pcloudauth2code = new ReflectClassMethod();
        pcloudauth2code.setClassName("com.zenrivio.anytrans.model.cloud.CloudModel");
        pcloudauth2code.setMethod("pcloudauth2code");
        map.put("/pcloudauth2code", pcloudauth2code);

        ReflectClassMethod boxauth2code = new ReflectClassMethod();
        boxauth2code.setClassName("com.zenrivio.anytrans.model.cloud.CloudModel");
        boxauth2code.setMethod("boxauth2code");
        map.put("/boxauth2code", boxauth2code);

    }
}
