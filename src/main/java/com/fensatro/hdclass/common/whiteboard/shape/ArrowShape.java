/*
 * Draws a straight arrow from the element's start point, the tail, to its text point, the head,
 * with an outlined triangular head, and builds a JSON record from the same two points. resize
 * reads handle after super.resize returns, moves one or both points, and writes them back in the
 * same roles. draw and toJson read the points again on every call.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 箭头形状
 */

public class ArrowShape extends ResizableShape {

    public ArrowShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Drags one handle by the touch delta from (prevX, prevY) to (x, y). Start is the tail
     * and text is the head. A side handle moves whichever endpoint currently holds that side, so
     * the arrow keeps its direction even after its ends have crossed left-right or top-bottom.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);

        // Offset of this touch step. Every case below adds it to the stored points, so the arrow
        // moves with the finger rather than jumping to it.
        float dx = x - prevX;
        float dy = y - prevY;

        // The locals hold raw endpoints, not a sorted box, so left can exceed right. With start x
        // at 200 and text x at 50, LEFT fails left <= right and moves right, the text x at 50,
        // which is the arrow's actual left side. On a tie, both LEFT and RIGHT move the start
        // point.
        float left = element.getStartX();
        float top = element.getStartY();
        float right = element.getTextX();
        float bottom = element.getTextY();

        switch (handle) {
            case LEFT:
                if (left <= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                break;
            case RIGHT:
                if (left >= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                break;
            case TOP:
                if (top <= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            case BOTTOM:
                if (top >= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            case LEFT_TOP:
                if (left <= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                if (top <= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            case LEFT_BOTTOM:
                if (left <= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                if (top >= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            case RIGHT_TOP:
                if (left >= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                if (top <= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            case RIGHT_BOTTOM:
                if (left >= right) {
                    left += dx;
                } else {
                    right += dx;
                }
                if (top >= bottom) {
                    top += dy;
                } else {
                    bottom += dy;
                }
                break;
            // CENTER adds the same delta to both ends, so the arrow keeps its length and angle.
            case CENTER:
                left += dx;
                top += dy;
                right += dx;
                bottom += dy;
                break;
        }

        // Each value goes back to its original role, so the tail and head never swap, even when
        // the ends cross.
        element.setStartX(left);
        element.setStartY(top);
        element.setTextX(right);
        element.setTextY(bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(element.getStartX(), element.getStartY(), element.getTextX(), element.getTextY(), element.getPaint());

        // Shaft angle in degrees, shifted by -90 and wrapped into [0, 360). After rotating by it,
        // the local +y axis points from tail to head.
        float degree = (float) Math.toDegrees(Math.atan2(element.getTextY() - element.getStartY(), element.getTextX() - element.getStartX()));
        degree -= 90.0f;
        if (degree < 0) {
            degree = 360 + degree;
        }
        // Head size grows with stroke width. With width 4, half is 12 and len is 34. For a tail at
        // (0, 0) and a head at (100, 0), the rotation is 270, the base spans 24 px across the head
        // point, and the tip lands at (134, 0).
        float half = 8.0f + element.getPaint().getStrokeWidth();
        float len = 30.0f + element.getPaint().getStrokeWidth();

        // save and restore keep the translate and rotate from affecting later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(element.getTextX(), element.getTextY());
        canvas.rotate(degree);
        canvas.drawLine(0, 0, half, 0.0f, element.getPaint());
        canvas.drawLine(half, 0, 0, len, element.getPaint());
        canvas.drawLine(0, len, -half, 0.0f, element.getPaint());
        canvas.drawLine(-half, 0.0f, 0, 0, element.getPaint());
        canvas.restore();
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("draw_type", "arrow");
            object.put("start", toJsonPoint(element.getStartX(), element.getStartY()));
            object.put("end", toJsonPoint(element.getTextX(), element.getTextY()));
            // Written as fixed values. The stroke width is recorded separately below.
            object.put("arrow_len", 30.0);
            object.put("arrow_angle", 45.0);
            object.put("stroke_width", element.getPaint().getStrokeWidth());
            object.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            object.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }
        // If a put throws JSONException, the exception is dropped and the object holds only the
        // keys added before it.
        return object;
    }
}
