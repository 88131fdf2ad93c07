package com.fensatro.hdclass.common.whiteboard.b;

/**
 * Declaration order fixes each constant's ordinal, so inserting or reordering shifts the ordinals
 * of every later shape.
 */
public enum ShapeType {

    /**
     * 正圆
     */
    CIRCLE,
    /**
     * 正方形
     */
    SQURE,
    /**
     * 长方形
     */
    RECTANGLE,
    /**
     * 等腰三角形
     */
    ISO_TRIANGLE,
    /**
     * 直角三角形
     */
    RIGHT_TRIANGLE,
    /**
     * 直线
     */
    LINE,
    /**
     * 虚线
     */
    DOTTED_LINE,
    /**
     * 正方体
     */
    CUBE,
    /**
     * 长方体
     */
    CUBOID,
    /**
     * 2D坐标图
     */
    COORDINATE_2D,
    /**
     * 3D坐标图
     */
    COORDINATE_3D,
    /**
     * 箭头
     */
    ARROW,
    /**
     * 椭圆
     */
    ELLIPSE
}
