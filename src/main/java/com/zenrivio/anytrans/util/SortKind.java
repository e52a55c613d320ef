/*
 * File sort keys: by size, by date and by name.
 */
package com.zenrivio.anytrans.util;

public enum SortKind {
    /**
     * 按文件大小排序
     */
    size,
    /**
     * 按文件时间排序
     */
    date,

    /**
     * 按文件名称排序
     */
    name;
}
