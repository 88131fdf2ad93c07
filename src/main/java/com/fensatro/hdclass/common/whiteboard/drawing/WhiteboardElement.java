/*
 * Holds all that one whiteboard item needs: the paint and path for strokes, the tool and brush
 * that choose its drawer, and the text with its positions. It is Serializable, and its paint and
 * path are the TrackedPaint and StrokePath subclasses, which restore their Android state when
 * read, so a whole element can be written and read back. Setters return this, so an element can be
 * built in one chained expression.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import com.fensatro.hdclass.common.whiteboard.b.ShapeType;
import com.fensatro.hdclass.common.whiteboard.b.ToolType;

import java.io.Serializable;

public class WhiteboardElement implements Serializable {

    private TrackedPaint paint;

    /**
     * May be null; the pen and eraser drawers skip drawing when it is null, but their toJson needs
     * it.
     */
    private StrokePath path;

    /**
     * Both start null; DrawerFactory needs the tool set, and reads the brush only when the tool is
     * GRAPH.
     */
    private ToolType tool = null;
    private ShapeType brush = null;

    /**
     * TextDrawer draws this only when it is non-empty.
     */
    private String text;

    /**
     * TextDrawer.toJson exports this as the "start" point; draw does not read it.
     */
    private float startX;

    private float startY;

    /**
     * TextDrawer draws here: textX is the left edge and also sets the wrap width, and textY is the
     * first baseline.
     */
    private float textX;

    private float textY;

    public WhiteboardElement setStartX(float startX) {
        this.startX = startX;
        return this;
    }

    public WhiteboardElement setPaint(TrackedPaint paint) {
        this.paint = paint;
        return this;
    }

    public WhiteboardElement setPath(StrokePath path) {
        this.path = path;
        return this;
    }


    public WhiteboardElement setTool(ToolType tool) {
        this.tool = tool;
        return this;
    }

    public WhiteboardElement setBrush(ShapeType brush) {
        this.brush = brush;
        return this;
    }


    public WhiteboardElement setText(String text) {
        this.text = text;
        return this;
    }

    public ToolType getTool() {
        return tool;
    }

    public WhiteboardElement setStartY(float startY) {
        this.startY = startY;
        return this;
    }

    public ShapeType getBrush() {
        return brush;
    }

    public WhiteboardElement setTextX(float textX) {
        this.textX = textX;
        return this;
    }

    public TrackedPaint getPaint() {
        return paint;
    }

    public WhiteboardElement setTextY(float textY) {
        this.textY = textY;
        return this;
    }

    public StrokePath getPath() {
        return path;
    }


    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getTextX() {
        return textX;
    }

    public float getTextY() {
        return textY;
    }

    public String getText() {
        return text;
    }

}
