/*
 * Row style: primary draws a full-width divider, secondary an inset one.
 */
package com.zenrivio.anytrans.widget.bubblepop;

public enum Category
{
    primary,
    secondary
}
