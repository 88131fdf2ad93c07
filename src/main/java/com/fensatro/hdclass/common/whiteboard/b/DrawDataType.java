package com.fensatro.hdclass.common.whiteboard.b;

/**
 * 绘图数据类型
 */
public enum DrawDataType {

    /**
     * bitmap类型
     */
    BITMAP,

    /**
     * byte数组
     */
    BYTES
}
