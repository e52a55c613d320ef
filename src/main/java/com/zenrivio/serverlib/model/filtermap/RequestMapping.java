/*
 * Builds one process-wide table from URL strings to class-and-method entries by having each listed
 * filter map add its routes, then answers lookups by exact URL. The table is filled once, inside
 * the private constructor, and is only read afterwards, through getRouteFitter.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * URL is the Map's key
 * ReflectClassMethod is the Map's Value, Model
 */
public class RequestMapping {
    private Map<String, ReflectClassMethod> classPool;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance,
     * including the filled classPool, to threads that see it as non-null without entering the
     * synchronized block.
     */
    private static volatile RequestMapping instance;

    public static RequestMapping getInstance() {
        if (instance == null) {
            synchronized (RequestMapping.class) {
                if (instance == null) {
                    instance = new RequestMapping();
                }
            }
        }
        return instance;
    }

    private RequestMapping() {
        classPool = new HashMap<>();
        Init();
    }

    private void Init() {
        List<IFilterMap> maps = new ArrayList<>();
        maps.add(new ConnectionFilterMap());
        maps.add(new PhotoFilterMap());
        maps.add(new VideoFilterMap());
        maps.add(new FileFilterMap());
        maps.add(new AudioFilterMap());
        maps.add(new ContactFilterMap());
        maps.add(new MessageFilterMap());
        maps.add(new ApkFilterMap());
        maps.add(new CalllogFilterMap());
        maps.add(new AirMediaFiltterMap());
        maps.add(new DeviceFilterMap());
        maps.add(new RingtoneFilterMap());
        maps.add(new CalendarFilterMap());
        maps.add(new PermissionFilterMap());
        maps.add(new SdcardFileFilterMap());
        maps.add(new CloudFitterMap());
        maps.add(new FlyShareFilterMap());
        maps.add(new FactoryResetFilterMap());
        maps.add(new TransferPairFilterMap());
        maps.add(new TransferFileFilterMap());
        maps.add(new WhatsAppFiltterMap());
        maps.add(new LineFilterMap());
        maps.add(new AppControlFitterMap());
        maps.add(new LogCatFilterMap());
        maps.add(new BackupFilterMap());
        maps.add(new RestoreFilterMap());
        maps.add(new QueryFilterMap());

        // Filters run in list order against the same HashMap. If two of them put the same URL, the
        // one later in this list replaces the earlier entry.
        for (IFilterMap filter : maps) {
            filter.map(classPool);
        }
        // Clearing only empties the local list of filter objects; the routes they added stay in
        // classPool.
        maps.clear();
    }

    /**
     * Returns null for any URL that was not registered, including one that differs only in letter
     * case or by a trailing slash.
     */
    public ReflectClassMethod getRouteFitter(String url) {
        if (classPool.containsKey(url)) {
            return classPool.get(url);
        } else {
            return null;
        }
    }

}
