/*
 * Mutable event carrying a selection change type, selection-mode flag, position and string
 * argument.
 */
package com.zenrivio.anytrans.viewmodel;

/**
 * 选中的position event
 */
public class SelectViewEvent {

    public SelectViewEventType type;

    public boolean selectPattern;

    public int position;

    public String strAgv;
}
