/*
 * Options for how an image is scaled and placed within its display area.
 */
package com.fensatro.hdclass.common.whiteboard.b;

public enum ImageScaleMode {

    /**
     * 原图缩放，直到原图刚好填满显示区域
     */
    CENTER_INSIDE,
    /**
     * 原图缩放，直到原图填满显示区域，多余部分不显示
     */
    CENTER_CROP,
    /**
     * 宽度方向填满显示区，高度等比例缩放
     */
    FIT_XY,
    /**
     * 宽度方向填满显示区，靠左显示
     */
    FIT_START,

    FIT_END
}
