/*
 * The two modes that decide where send routes a selection.
 */
package com.zenrivio.anytrans.view.transfer;

public enum SelectType {
    send, upload
}
