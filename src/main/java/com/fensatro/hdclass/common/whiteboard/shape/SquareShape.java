/*
 * Draws, serializes and resizes a square derived from the element's start and text points. The
 * side is the larger of the two coordinate gaps, and the square grows from start toward text on
 * each axis. draw, toJson, getBounds and resize all rebuild the opposite corner this way, so the
 * stored text point gives direction and size but not an exact corner.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正方形
 */
public class SquareShape extends ResizableShape {
    public SquareShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Example: start (100,100) and text (40,130) give gaps 60 and 30, so the side is 60. Text is
     * left of start and not above it, so the corner is (40,160). A zero gap on an axis counts as
     * growing toward positive.
     */
    @Override
    public void draw(Canvas canvas) {
        float width = Math.max(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float cornerX = 0;
        float cornerY = 0;
        if (element.getTextX() >= element.getStartX()) {
            cornerX = element.getStartX() + width;
        } else {
            cornerX = element.getStartX() - width;
        }
        if (element.getTextY() >= element.getStartY()) {
            cornerY = element.getStartY() + width;
        } else {
            cornerY = element.getStartY() - width;
        }
        canvas.drawRect(element.getStartX(), element.getStartY(), cornerX, cornerY, element.getPaint());
    }

    /**
     * The square is written as start and the derived corner under left/top/right/bottom without
     * sorting, so left can exceed right. A JSONException is swallowed and the partly filled object
     * is returned.
     */
    @Override
    public JSONObject toJson() {
        float width = Math.max(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float cornerX = 0;
        float cornerY = 0;
        if (element.getTextX() >= element.getStartX()) {
            cornerX = element.getStartX() + width;
        } else {
            cornerX = element.getStartX() - width;
        }
        if (element.getTextY() >= element.getStartY()) {
            cornerY = element.getStartY() + width;
        } else {
            cornerY = element.getStartY() - width;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("draw_type", "squre");
            jo.put("left", element.getStartX());
            jo.put("top", element.getStartY());
            jo.put("right", cornerX);
            jo.put("bottom", cornerY);
            jo.put("stroke_width", element.getPaint().getStrokeWidth());
            jo.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            jo.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {

        }
        return jo;
    }

    /**
     * Pads the derived square rather than the raw start/text box, so the handle bands line up with
     * the drawn edges when text falls short on one axis.
     */
    @Override
    public Rect getBounds() {
        float width = Math.max(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float cornerX = 0;
        float cornerY = 0;
        if (element.getTextX() >= element.getStartX()) {
            cornerX = element.getStartX() + width;
        } else {
            cornerX = element.getStartX() - width;
        }
        if (element.getTextY() >= element.getStartY()) {
            cornerY = element.getStartY() + width;
        } else {
            cornerY = element.getStartY() - width;
        }

        int x1 = (int) element.getStartX();
        int y1 = (int) element.getStartY();
        int x2 = (int) cornerX;
        int y2 = (int) cornerY;

        int c = DensityUtils.dp2px(context, 20);
        Rect r = new Rect();
        r.left = Math.min(x1, x2) - c;
        r.right = Math.max(x1, x2) + c;
        r.top = Math.min(y1, y2) - c;
        r.bottom = Math.max(y1, y2) + c;
        return r;
    }

    /**
     * selectHandle must run first, since a null handle makes the switch throw. The derived square
     * is sorted into edges, moved like a rectangle, and stored with start as top-left and text as
     * bottom-right.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float deltaX = x - prevX;
        float deltaY = y - prevY;

        float width = Math.max(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float cornerX = 0;
        float cornerY = 0;
        if (element.getTextX() >= element.getStartX()) {
            cornerX = element.getStartX() + width;
        } else {
            cornerX = element.getStartX() - width;
        }
        if (element.getTextY() >= element.getStartY()) {
            cornerY = element.getStartY() + width;
        } else {
            cornerY = element.getStartY() - width;
        }

        float x1 = Math.min(element.getStartX(), cornerX);
        float y1 = Math.min(element.getStartY(), cornerY);
        float x2 = Math.max(element.getStartX(), cornerX);
        float y2 = Math.max(element.getStartY(), cornerY);

        switch (this.handle) {
            case LEFT: {
                x1 = x1 + deltaX;
            }
            break;
            case RIGHT: {
                x2 = x2 + deltaX;
            }
            break;
            case TOP: {
                y1 = y1 + deltaY;
            }
            break;
            case BOTTOM: {
                y2 = y2 + deltaY;
            }
            break;
            case LEFT_TOP: {
                x1 = x1 + deltaX;
                y1 = y1 + deltaY;
            }
            break;
            case LEFT_BOTTOM: {
                y2 = y2 + deltaY;
                x1 = x1 + deltaX;
            }
            break;
            case RIGHT_TOP: {
                x2 = x2 + deltaX;
                y1 = y1 + deltaY;
            }
            break;
            case RIGHT_BOTTOM: {
                x2 = x2 + deltaX;
                y2 = y2 + deltaY;
            }
            break;
            case CENTER: {
                x2 = x2 + deltaX;
                y2 = y2 + deltaY;
                y1 = y1 + deltaY;
                x1 = x1 + deltaX;
            }
            break;
        }
        // The stored pair need not be square, and the next draw re-squares it from start using the
        // larger gap. Example: square 0..100 with LEFT and deltaX 20 stores start (20,0) and text
        // (100,100). Gaps 80 and 100 give side 100, drawn as (20,0)-(120,100), so the left edge
        // moves in while the square keeps its size.
        element.setTextX(x2);
        element.setTextY(y2);
        element.setStartX(x1);
        element.setStartY(y1);
    }
}
