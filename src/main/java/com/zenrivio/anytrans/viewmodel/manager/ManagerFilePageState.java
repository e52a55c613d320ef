/*
 * Three page modes for the file manager: selection, folder browsing and normal.
 */
package com.zenrivio.anytrans.viewmodel.manager;

public enum ManagerFilePageState {
    /**
     * 选择模式
     */
    Select,
    /**
     * 文件夹模式
     */
    Folder,
    /**
     * 普通模式
     */
    Normal
}
