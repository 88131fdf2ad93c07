/*
 * Draws an axis-aligned ellipse whose centre is the element's text point. Its radii are the
 * distances from that centre to the start point on each axis. resize works on the bounding box
 * built from these values and writes back the box's top-left as the start point and its midpoint
 * as the centre, which keeps the same radii. draw fills the shared oval, which toJson then reads.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

/**
 * 椭圆
 */
public class EllipseShape extends ResizableShape {

    /**
     * Only draw fills this. toJson reads it, so its values come from the most recent draw and are
     * all zero before the first one.
     */
    private RectF oval = new RectF();

    public EllipseShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Builds the box as centre ± radius, moves the dragged edges, then stores the box's top-left
     * and its midpoint. For example, centre (100,100) with start (40,70) gives the box
     * 40,70,160,130. Dragging RIGHT by 20 makes r 180, so the centre becomes (110,100) and the x
     * radius 70.
     */
    @Override
    public void resize(float currentX, float currentY, float prevX, float prevY) {
        super.resize(currentX, currentY, prevX, prevY);
        float offsetX = currentX - prevX;
        float offsetY = currentY - prevY;

        // The int casts drop the fractional part of each edge, truncating toward zero, before the
        // drag is applied.
        float l = (int) (element.getTextX() - Math.abs(element.getTextX() - element.getStartX()));
        float t = (int) (element.getTextY() - Math.abs(element.getTextY() - element.getStartY()));
        float r = (int) (element.getTextX() + Math.abs(element.getTextX() - element.getStartX()));
        float b = (int) (element.getTextY() + Math.abs(element.getTextY() - element.getStartY()));

        switch (handle) {
            case LEFT: {
                l += offsetX;
            }
            break;
            case RIGHT: {
                r += offsetX;
            }
            break;
            case TOP: {
                t += offsetY;
            }
            break;
            case BOTTOM: {
                b += offsetY;
            }
            break;
            case LEFT_TOP: {
                l += offsetX;
                t += offsetY;
            }
            break;
            case LEFT_BOTTOM: {
                l += offsetX;
                b += offsetY;
            }
            break;
            case RIGHT_TOP: {
                r += offsetX;
                t += offsetY;
            }
            break;
            case RIGHT_BOTTOM: {
                r += offsetX;
                b += offsetY;
            }
            break;
            case CENTER: {
                l += offsetX;
                t += offsetY;
                r += offsetX;
                b += offsetY;
            }
            break;
        }

        // If an edge was dragged past its opposite, the midpoint still lies between them and the
        // radii come back positive through abs.
        element.setStartX(l);
        element.setStartY(t);
        element.setTextX((r + l) / 2);
        element.setTextY((b + t) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        oval.set(element.getTextX() - Math.abs(element.getTextX() - element.getStartX()),
                element.getTextY() - Math.abs(element.getTextY() - element.getStartY()),
                element.getTextX() + Math.abs(element.getTextX() - element.getStartX()),
                element.getTextY() + Math.abs(element.getTextY() - element.getStartY()));
        canvas.drawOval(oval, element.getPaint());
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("draw_type", "ellipse");
            json.put("left", oval.left);
            json.put("top", oval.top);
            json.put("right", oval.right);
            json.put("bottom", oval.bottom);
            json.put("stroke_width", element.getPaint().getStrokeWidth());
            json.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            json.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * Uses the same box as draw, cut to whole pixels by truncation, with 20 dp of padding on every
     * side.
     */
    @Override
    public Rect getBounds() {
        int offset = DensityUtils.dp2px(context, 20);
        int left = (int) (element.getTextX() - Math.abs(element.getTextX() - element.getStartX()));
        int top = (int) (element.getTextY() - Math.abs(element.getTextY() - element.getStartY()));

        int right = (int) (element.getTextX() + Math.abs(element.getTextX() - element.getStartX()));
        int bottom = (int) (Math.abs(element.getTextY() - element.getStartY()) + element.getTextY());

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - offset;
        rect.right = Math.max(left, right) + offset;
        rect.top = Math.min(top, bottom) - offset;
        rect.bottom = offset + Math.max(top, bottom);
        return rect;
    }

}
