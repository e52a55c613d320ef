/*
 * Two page modes for manager views: selection and normal.
 */
package com.zenrivio.anytrans.viewmodel.manager;

public enum ManagerViewPageState {
    /**
     * 选择模式
     */
    Select,
    /**
     * 普通模式
     */
    Normal
}
