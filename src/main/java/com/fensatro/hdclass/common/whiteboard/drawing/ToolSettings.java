package com.fensatro.hdclass.common.whiteboard.drawing;

/**
 * Plain mutable holder with no range checks: any width, height, rotation or color is stored as
 * given. Its setters return nothing, so unlike WhiteboardElement's setters they cannot be chained.
 */
public class ToolSettings {
    private float width;
    private float height;
    private float rotation;

    private boolean filled;
    private int color;
    private String label;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getColor() {
        return color;
    }

    public float getRotation() {
        return rotation;
    }
}
