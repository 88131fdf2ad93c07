/*
 * Draws a straight dashed line between the element's start and text points, which stay the line's
 * two ends and are never reordered. resize moves whichever end lies on the dragged side. draw
 * strokes the segment with a 10 dp dash. toJson writes both ends with the same dash length and the
 * paint's stroke settings.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

public class DottedLineShape extends ResizableShape {

    public DottedLineShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Handles are matched to ends by comparing coordinates, not by which end is the start. LEFT
     * moves the end with the smaller x and RIGHT the larger; TOP moves the smaller y and BOTTOM
     * the larger; corner handles do both axes. For example, with start (100,50) and end (20,80),
     * dragging LEFT by -10 moves the end to (10,80). On a tie, both the low side and the high side
     * move the start point.
     */
    @Override
    public void resize(float currentX, float currentY, float prevX, float prevY) {
        super.resize(currentX, currentY, prevX, prevY);
        float offsetX = currentX - prevX;
        float offsetY = currentY - prevY;

        float l = element.getStartX();
        float t = element.getStartY();
        float r = element.getTextX();
        float b = element.getTextY();

        switch (handle) {
            case LEFT: {
                if (l <= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
            }
            break;
            case RIGHT: {
                if (l >= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
            }
            break;
            case TOP: {
                if (t <= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            case BOTTOM: {
                if (t >= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            case LEFT_TOP: {
                if (l <= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
                if (t <= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            case LEFT_BOTTOM: {
                if (l <= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
                if (t >= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            case RIGHT_TOP: {
                if (l >= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
                if (t <= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            case RIGHT_BOTTOM: {
                if (l >= r) {
                    l += offsetX;
                } else {
                    r += offsetX;
                }
                if (t >= b) {
                    t += offsetY;
                } else {
                    b += offsetY;
                }
            }
            break;
            // Moves both ends by the same delta, so length and direction are kept.
            case CENTER: {
                l += offsetX;
                t += offsetY;
                r += offsetX;
                b += offsetY;
            }
            break;
        }

        element.setStartX(l);
        element.setStartY(t);
        element.setTextX(r);
        element.setTextY(b);
    }

    /**
     * The dash effect is set on the element's own paint rather than on a copy, so that paint still
     * carries it after this call. Each call replaces it with a new pattern of 10 dp on and 10 dp
     * off.
     */
    @Override
    public void draw(Canvas canvas) {
        float len = DensityUtils.dp2px(context, 10);

        Paint paint = element.getPaint();
        Path path = new Path();
        path.moveTo(element.getStartX(), element.getStartY());
        path.lineTo(element.getTextX(), element.getTextY());
        paint.setPathEffect(new DashPathEffect(new float[]{len, len, len, len}, 0));
        canvas.drawPath(path, paint);

    }

    /**
     * Ends are written as stored, start first, so the line's direction is kept. If a put throws,
     * the keys added so far are returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("draw_type", "dotted_line");
            json.put("start", toJsonPoint(element.getStartX(), element.getStartY()));
            json.put("end", toJsonPoint(element.getTextX(), element.getTextY()));
            json.put("dash_len", DensityUtils.dp2px(context, 10));

            json.put("stroke_width", element.getPaint().getStrokeWidth());
            json.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            json.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException ignored) {
        }
        return json;
    }

}
