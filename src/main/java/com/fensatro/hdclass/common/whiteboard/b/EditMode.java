/*
 * Tracks whether shapes are idle, being added or being edited.
 */
package com.fensatro.hdclass.common.whiteboard.b;

public enum EditMode {

    /**
     * 未处于编辑状态
     */
    NONE,
    /**
     * 处于添加图形的状态
     */
    INSERT,
    /**
     * 处于图形的编辑状态
     */
    EDIT
}
