/*
 * Names nine positions: the four sides, the center and four corners.
 */
package com.fensatro.hdclass.common.whiteboard.b;

//编辑大小的锚点

public enum AnchorPosition {
    TOP,
    LEFT,
    BOTTOM,
    RIGHT,

    CENTER,
    LEFT_TOP,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_BOTTOM
}
