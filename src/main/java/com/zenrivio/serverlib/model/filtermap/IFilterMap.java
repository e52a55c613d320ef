package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Implementations share one holder, so a repeated key silently replaces the earlier entry.
 */
public interface IFilterMap {
    /**
     * Dynamically create a mapping table and map it to the url when dynamically calling
     * format is "/url"
     *
     * @param holder A container to hold the ReflectClassMethod
     */
    void map(Map<String, ReflectClassMethod> holder);
}
