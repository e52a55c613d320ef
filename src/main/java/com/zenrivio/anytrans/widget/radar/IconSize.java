/*
 * Plain holder of public mutable fields: a normal and a big bounding box, alpha state, two flags
 * and one of six directions.
 */
package com.zenrivio.anytrans.widget.radar;

public class IconSize {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int bigLeft;
    public int bigTop;
    public int bigRight;
    public int bigBottom;
    public boolean repeatAlpha;
    public int alpha;
    public boolean mine;
    public Direction direction;
    public enum Direction {
        TOP_LEFT, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }
    /**
     * Sets only the big box and direction; the normal box and alpha stay 0 and the flags false.
     */
    public IconSize(int bigLeft, int bigTop, int bigRight, int bigBottom, Direction direction) {
        this.bigLeft = bigLeft;
        this.bigTop = bigTop;
        this.bigRight = bigRight;
        this.bigBottom = bigBottom;
        this.direction = direction;
    }

    public IconSize() {

    }
}
