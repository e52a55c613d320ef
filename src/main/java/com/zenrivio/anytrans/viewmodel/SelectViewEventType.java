/*
 * Three kinds of SelectViewEvent: entering selection mode, selected-count changes and image
 * preview clicks.
 */
package com.zenrivio.anytrans.viewmodel;

/**
 * 选中状态变切换事件类型
 */
public enum SelectViewEventType {
    changeToSelectPattern,
    changeSelectedCount,
    imageClickPreview,
}
