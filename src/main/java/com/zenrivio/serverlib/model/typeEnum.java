/*
 * Kinds of reply body a ResponseData carries; createJson selects JSONSTRING.
 */
package com.zenrivio.serverlib.model;

public enum typeEnum {
    JSONSTRING,TEXT,INPUTSTREAM
}
