/*
 * Draws a cuboid as an oblique projection from the element's start and text points, which hold two
 * corners of the front face. Unlike the cube, width and height are kept separate, and the depth
 * shift is taken from the height. resize moves the dragged edges and writes back a top-left start
 * point and a bottom-right text point. draw, toJson and getBounds rebuild the same eight vertices
 * from those two points.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

public class CuboidShape extends ResizableShape {

    public CuboidShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Each handle shifts only the edges it touches. A left or top handle moves its coordinate and
     * shrinks the size by the same delta, so the opposite edge stays put: x 10 with width 100
     * dragged LEFT by -5 gives x 5 and width 105, and the right edge stays at 110. Dragging past
     * the opposite edge makes the size negative, and the reversed box this stores is read back by
     * the other methods through min and abs.
     */
    @Override
    public void resize(float currentX, float currentY, float prevX, float prevY) {
        super.resize(currentX, currentY, prevX, prevY);
        float offsetX = currentX - prevX;
        float offsetY = currentY - prevY;

        float width = Math.abs(element.getTextX() - element.getStartX());
        float height = Math.abs(element.getTextY() - element.getStartY());
        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        switch (handle) {
            case LEFT: {
                x += offsetX;
                width -= offsetX;
            }
            break;
            case RIGHT: {
                width += offsetX;
            }
            break;
            case TOP: {
                y += offsetY;
                height -= offsetY;
            }
            break;
            case BOTTOM: {
                height += offsetY;
            }
            break;
            case LEFT_TOP: {
                x += offsetX;
                y += offsetY;
                width -= offsetX;
                height -= offsetY;
            }
            break;
            case LEFT_BOTTOM: {
                x += offsetX;
                width -= offsetX;
                height += offsetY;
            }
            break;
            case RIGHT_TOP: {
                y += offsetY;
                width += offsetX;
                height -= offsetY;
            }
            break;
            case RIGHT_BOTTOM: {
                width += offsetX;
                height += offsetY;

            }
            break;
            // Translates the box; width and height are unchanged.
            case CENTER: {
                x += offsetX;
                y += offsetY;
            }
            break;
        }

        // The far corner is rebuilt from the moved origin, so the start point is written back as
        // the smaller-coordinate corner unless a size has gone negative.
        float r = width + x;
        float b = height + y;

        element.setStartX(x);
        element.setStartY(y);
        element.setTextX(r);
        element.setTextY(b);

    }

    /**
     * Depth comes from the height, not the width: a 200×100 front face at (0,0) puts the back face
     * at (50,-43.3)-(250,56.7). Visible edges are solid. The three hidden edges that meet at the
     * back bottom-left corner (x1, y2) are dashed with 5 dp gaps.
     */
    @Override
    public void draw(Canvas canvas) {
        float width = Math.abs(element.getTextX() - element.getStartX());
        float height = Math.abs(element.getTextY() - element.getStartY());
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * height * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * height;

        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        float x1 = x + offsetX;
        float y1 = y - offsetY;

        float x2 = x1 + width;
        float y2 = y1 + height;

        float x4 = width + x;
        float y4 = height + y;

        // 绘制前侧面
        canvas.drawRect(x, y, x4, y4, element.getPaint());

        // 绘制相连的线
        canvas.drawLine(x, y, x1, y1, element.getPaint());
        canvas.drawLine(x4, y, x2, y1, element.getPaint());
        canvas.drawLine(x4, y4, x2, y2, element.getPaint());

        // 绘制背侧面
        canvas.drawLine(x1, y1, x2, y1, element.getPaint());
        canvas.drawLine(x2, y1, x2, y2, element.getPaint());

        float len = DensityUtils.dp2px(context, 5);

        // 背侧面（虚线）
        Paint dashPaint = new Paint(element.getPaint());
        Path path = new Path();
        path.moveTo(x1, y2);
        path.lineTo(x1, y1);
        path.moveTo(x1, y2);
        path.lineTo(x2, y2);
        path.moveTo(x1, y2);
        path.lineTo(x, y4);
        //使用PathEffect创建虚线效果
        dashPaint.setPathEffect(new DashPathEffect(new float[]{len, len, len, len}, 0));

        canvas.drawPath(path, dashPaint);
    }

    /**
     * Writes the same vertices draw uses, each face clockwise from its top-left, plus the 5 dp
     * dash length and the paint's stroke width, colour and cap. If a put throws, only the keys
     * added before it are returned.
     */
    @Override
    public JSONObject toJson() {
        float width = Math.abs(element.getTextX() - element.getStartX());
        float height = Math.abs(element.getTextY() - element.getStartY());
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * height * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * height;

        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        float x1 = offsetX + x;
        float y1 = y - offsetY;

        float x2 = x1 + width;
        float y2 = y1 + height;

        float x4 = width + x;
        float y4 = height + y;

        JSONObject json = new JSONObject();
        try {
            json.put("draw_type", "cuboid");
            json.put("front_1", toJsonPoint(x, y));
            json.put("front_2", toJsonPoint(x4, y));
            json.put("front_3", toJsonPoint(x4, y4));
            json.put("front_4", toJsonPoint(x, y4));

            json.put("back_1", toJsonPoint(x1, y1));
            json.put("back_2", toJsonPoint(x2, y1));
            json.put("back_3", toJsonPoint(x2, y2));
            json.put("back_4", toJsonPoint(x1, y2));

            json.put("dash_len", DensityUtils.dp2px(context, 5));

            json.put("stroke_width", element.getPaint().getStrokeWidth());
            json.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            json.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Takes left and bottom from the front face and top and right from the back face, then pads
     * each side by 20 dp; the int casts truncate toward zero.
     */
    @Override
    public Rect getBounds() {
        float width = Math.abs(element.getTextX() - element.getStartX());
        float height = Math.abs(element.getTextY() - element.getStartY());
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * height * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * height;
        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        int left = (int) x;
        int top = (int) (y - offsetY);

        int right = (int) (width + (offsetX + x));
        int bottom = (int) (y + height);

        int offset = DensityUtils.dp2px(context, 20);
        Rect rect = new Rect();
        rect.left = Math.min(left, right) - offset;
        rect.right = Math.max(left, right) + offset;
        rect.top = Math.min(top, bottom) - offset;
        rect.bottom = Math.max(top, bottom) + offset;
        return rect;
    }

}
