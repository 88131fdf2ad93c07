package com.fensatro.hdclass.common.whiteboard.drawing;

/**
 * Plain mutable holder with no range checks: any position, text size or color is stored as
 * given. Its setters return nothing, so unlike WhiteboardElement's setters they cannot be chained.
 */
public class ToolSettings {
    private float x;
    private float y;
    private float textSize;

    private boolean filled;
    private int color;
    private String label;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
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

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getLabel() {
        return label;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getColor() {
        return color;
    }

    public float getTextSize() {
        return textSize;
    }
}
