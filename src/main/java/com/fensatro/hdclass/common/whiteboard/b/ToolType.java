/*
 * Names the four tools: pen, text, shape and eraser.
 */
package com.fensatro.hdclass.common.whiteboard.b;

public enum ToolType {

    /**
     * 钢笔
     */
    PEN,
    /**
     * 文字
     */
    TEXT,
    /**
     * 图形
     */
    GRAPH,
    /**
     * 橡皮檫
     */
    ERASER
}
