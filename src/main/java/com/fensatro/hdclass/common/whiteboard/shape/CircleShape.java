/*
 * Draws a circle centred on the element's start point, with a radius equal to the distance to its
 * text point, and reports its JSON form and padded bounds. For side and corner handles, resize
 * rewrites the rim point from the absolute touch position. For CENTER it moves both points. draw,
 * toJson and getBounds each recompute the radius from the two points the same way, so only those
 * points carry the shape between calls.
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
 * 圆的形状
 */

public class CircleShape extends ResizableShape {

    public CircleShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Start is the centre and text is a point on the rim. Handles move only the rim point, so the
     * centre stays put except for CENTER. Here x and y are the touch point, not the
     * element's start.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);

        // Used only by the CENTER case.
        float dx = x - prevX;
        float dy = y - prevY;

        float dxc = element.getTextX() - element.getStartX();
        float dyc = element.getTextY() - element.getStartY();
        // r and dC come from the points as they were before this step.
        float r = (float) Math.sqrt(dxc * dxc + dyc * dyc);
        // dC is r times (1 - sin 45°), about 0.293 r, so r = 100 gives about 29.3. Corner handles
        // shift the rim point by this much more on each axis than side handles do.
        float dC = (float) (r * (1.0f - Math.sin(Math.PI / 4.0f)));
        switch (handle) {
            case LEFT:
                // LEFT and RIGHT put the rim point 20 px right or left of the touch, level with
                // the centre. TOP and BOTTOM do the same vertically. With centre (300, 300) and a
                // LEFT touch at x = 180, the text point becomes (200, 300) and the radius 100.
                element.setTextX(x + 20.0f);
                element.setTextY(element.getStartY());
                break;
            case RIGHT:
                element.setTextX(x - 20.0f);
                element.setTextY(element.getStartY());
                break;
            case TOP:
                element.setTextX(element.getStartX());
                element.setTextY(y + 20.0f);
                break;
            case BOTTOM:
                element.setTextX(element.getStartX());
                element.setTextY(y - 20.0f);
                break;
            case LEFT_TOP:
                // Both axes are offset by 20 + dC, so the rim point sits diagonally from the touch
                // and the new radius depends on both offsets.
                element.setTextX(x + 20.0f + dC);
                element.setTextY(y + 20.0f + dC);
                break;
            case LEFT_BOTTOM:
                element.setTextX(x + 20.0f + dC);
                element.setTextY(y - 20.0f - dC);
                break;
            case RIGHT_TOP:
                element.setTextX(x - 20.0f - dC);
                element.setTextY(y + 20.0f + dC);
                break;
            case RIGHT_BOTTOM:
                element.setTextX(x - 20.0f - dC);
                element.setTextY(y - 20.0f - dC);
                break;
            case CENTER:
                // Centre and rim point move by the same delta, so the radius is unchanged.
                element.setTextX(element.getTextX() + dx);
                element.setTextY(element.getTextY() + dy);
                element.setStartX(element.getStartX() + dx);
                element.setStartY(element.getStartY() + dy);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float dx = element.getTextX() - element.getStartX();
        float dy = element.getTextY() - element.getStartY();
        float r = (float) Math.sqrt(dx * dx + dy * dy);
        canvas.drawCircle(element.getStartX(), element.getStartY(), r, element.getPaint());
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        float dx = element.getTextX() - element.getStartX();
        float dy = element.getTextY() - element.getStartY();
        float r = (float) Math.sqrt(dx * dx + dy * dy);

        try {
            object.put("draw_type", "circle");
            object.put("center", toJsonPoint(element.getStartX(), element.getStartY()));
            // Only the centre and radius are recorded. The direction of the rim point from the
            // centre is not kept.
            object.put("raduis", r);
            object.put("stroke_width", element.getPaint().getStrokeWidth());
            object.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            object.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public Rect getBounds() {
        // m pads every side of the box. It is the dp2px result for 20.
        int m = DensityUtils.dp2px(context, 20);

        float dx = element.getTextX() - element.getStartX();
        float dy = element.getTextY() - element.getStartY();
        float r = (float) Math.sqrt(dx * dx + dy * dy);

        // A square of side 2r around the centre; the int casts drop fractions. With centre (300,
        // 300) and r = 100, the rect runs from 200 - m to 400 + m on both axes.
        int left = (int) (element.getStartX() - r), right = (int) (element.getStartX() + r);
        int top = (int) (element.getStartY() - r), bottom = (int) (element.getStartY() + r);

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - m;
        rect.right = Math.max(left, right) + m;
        rect.top = Math.min(top, bottom) - m;
        rect.bottom = Math.max(top, bottom) + m;
        return rect;
    }
}
