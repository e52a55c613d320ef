/*
 * Adds eight connection routes to the shared URL-to-method table, all naming methods on
 * ConnectionModel by string. Each URL is the method name with a leading slash, so /phoneconnect
 * maps to phoneconnect. Because class and method names are plain strings, the compiler does not
 * check them, and renaming a ConnectionModel method means editing the matching setMethod call
 * here.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class ConnectionFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod phoneconnect = new ReflectClassMethod();
        phoneconnect.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        phoneconnect.setMethod("phoneconnect");
        // Map.put replaces any entry already stored under the same key, so if another filter also
        // registers one of these URLs, whichever filter runs later wins.
        map.put("/phoneconnect", phoneconnect);

        ReflectClassMethod disphoneconnect = new ReflectClassMethod();
        disphoneconnect.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        disphoneconnect.setMethod("disphoneconnect");
        map.put("/disphoneconnect", disphoneconnect);

        ReflectClassMethod adbconnect = new ReflectClassMethod();
        adbconnect.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        adbconnect.setMethod("adbconnect");
        map.put("/adbconnect", adbconnect);

        ReflectClassMethod findconnect = new ReflectClassMethod();
        findconnect.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        findconnect.setMethod("findconnect");
        map.put("/findconnect", findconnect);

        ReflectClassMethod checkconnect = new ReflectClassMethod();
        checkconnect.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        checkconnect.setMethod("checkconnect");
        map.put("/checkconnect", checkconnect);

        ReflectClassMethod checkonline = new ReflectClassMethod();
        checkonline.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        checkonline.setMethod("checkonline");
        map.put("/checkonline", checkonline);

        ReflectClassMethod adddevice = new ReflectClassMethod();
        adddevice.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        adddevice.setMethod("adddevice");
        map.put("/adddevice", adddevice);

        // The order of the put calls inside this method has no effect on lookup unless two keys
        // collide.
        ReflectClassMethod trustdevice = new ReflectClassMethod();
        trustdevice.setClassName("com.zenrivio.anytrans.model.connection.ConnectionModel");
        trustdevice.setMethod("trustdevice");
        map.put("/trustdevice", trustdevice);

    }
}
