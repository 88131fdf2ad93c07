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
     * Filled by draw and read by toJson, so toJson reports the oval from the last draw call.
     * Before the first draw it is all zeros.
     */
    private RectF oval = new RectF();

    public EllipseShape(WhiteboardElement mElement, Context mContext) {
        super(mElement, mContext);
    }

    /**
     * The element stores the center in text and a point in start; the distances between them are
     * the radii. The box is rebuilt, edited, then saved as its top-left corner and center. Center
     * (100, 100) with start (60, 80) gives 60..140 by 80..120. Dragging RIGHT by 20 moves the
     * center to (110, 100) and makes the x radius 50.
     */
    @Override
    public void resize(float currentX, float currentY, float otherX, float otherY) {
        super.resize(currentX, currentY, otherX, otherY);
        float offsetX = currentX - otherX;
        float offsetY = currentY - otherY;

        WhiteboardElement draw = element;
        // The int casts drop fractions, so the box snaps to whole pixels on every resize.
        float l = (int) (draw.getTextX() - Math.abs(draw.getTextX() - draw.getStartX()));
        float t = (int) (draw.getTextY() - Math.abs(draw.getTextY() - draw.getStartY()));
        float r = (int) (draw.getTextX() + Math.abs(draw.getTextX() - draw.getStartX()));
        float b = (int) (draw.getTextY() + Math.abs(draw.getTextY() - draw.getStartY()));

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

        draw.setStartX(l);
        draw.setStartY(t);
        // Storing the midpoint keeps the radii valid even if an edge was dragged past the opposite
        // one, because draw reads them through abs.
        draw.setTextX((r + l) / 2);
        draw.setTextY((b + t) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        WhiteboardElement draw = element;
        oval.set(draw.getTextX() - Math.abs(draw.getTextX() - draw.getStartX()),
                draw.getTextY() - Math.abs(draw.getTextY() - draw.getStartY()),
                draw.getTextX() + Math.abs(draw.getTextX() - draw.getStartX()),
                draw.getTextY() + Math.abs(draw.getTextY() - draw.getStartY()));
        canvas.drawOval(oval, draw.getPaint());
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
     * Covers the oval's box, truncated to int and padded by 20 dp on each side.
     */
    @Override
    public Rect getBounds() {
        int offset = DensityUtils.dp2px(context, 20);
        WhiteboardElement draw = element;
        int a = (int) (draw.getTextX() - Math.abs(draw.getTextX() - draw.getStartX()));
        int b = (int) (draw.getTextY() - Math.abs(draw.getTextY() - draw.getStartY()));

        int c = (int) (draw.getTextX() + Math.abs(draw.getTextX() - draw.getStartX()));
        int d = (int) (Math.abs(draw.getTextY() - draw.getStartY()) + draw.getTextY());

        Rect rect = new Rect();
        rect.left = Math.min(a, c) - offset;
        rect.right = Math.max(a, c) + offset;
        rect.top = Math.min(b, d) - offset;
        rect.bottom = offset + Math.max(b, d);
        return rect;
    }

}
