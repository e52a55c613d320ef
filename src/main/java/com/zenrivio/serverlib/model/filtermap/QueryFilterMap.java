/*
 * Adds a single /query route to the query method of QueryModel. The final local only fixes the
 * reference, not the stored object.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings("unused")
public class QueryFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        final ReflectClassMethod query = new ReflectClassMethod();
        query.setClassName("com.zenrivio.anytrans.model.query.QueryModel");
        query.setMethod("query");
        map.put("/query", query);

    }
}
