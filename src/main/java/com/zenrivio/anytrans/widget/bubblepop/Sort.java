/*
 * Sort direction of a menu row; picks which of its two icons shows.
 */
package com.zenrivio.anytrans.widget.bubblepop;

public enum Sort
{
    up,
    down
}
