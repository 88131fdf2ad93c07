/*
 * Ties each brush size to a fixed width, read through getPenRealSize: SMALL 4, MIDDLE 8, LARGE 12.
 */
package com.fensatro.hdclass.common.whiteboard.b;

/**
 * 笔刷的尺寸
 */
public enum PenSize {

    SMALL(4), MIDDLE(8), LARGE(12);

    final int realSize;

    private PenSize(int realSize) {
        this.realSize = realSize;
    }

    public int getPenRealSize() {
        return realSize;
    }
}
