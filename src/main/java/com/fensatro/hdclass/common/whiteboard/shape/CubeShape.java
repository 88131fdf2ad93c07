/*
 * Draws a cube as an oblique projection from the two corners an element stores (its start and text
 * points), and keeps those corners square while a handle is dragged. resize rewrites the corners
 * in the element. draw, toJson and getBounds each rebuild the same vertices from those corners,
 * using the shorter side as the edge length and the lesser coordinates as the front face's
 * top-left. The context turns dp into pixels for the dash length and the bounds padding.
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

/**
 * 立方体
 */
public class CubeShape extends ResizableShape {

    public CubeShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Moves the dragged handle by the pointer delta (current minus previous) while the opposite
     * corner or edge stays put. Every listed branch writes a square of side newSize back as the
     * start and text points, so a non-square box becomes a square on the first drag. A handle
     * value not listed keeps the default r and b, which only squares the box at its top-left.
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

        // The edge length is the shorter side: a 120×80 box gives size 80, so r and b default to
        // x+80 and y+80.
        float size = Math.min(width, height);
        float r = x + size;
        float b = y + size;

        switch (handle) {

            // The right edge x+size stays fixed: dragging left by 10 (offsetX -10) makes newSize
            // size+10, and the bottom follows so the side stays square.
            case LEFT: {
                x += offsetX;
                float newSize = size - offsetX;
                b = newSize + y;
                r = x + newSize;
            }
            break;
            case RIGHT: {
                float newSize = size + offsetX;
                r = x + newSize;
                b = newSize + y;
            }
            break;
            // Same as LEFT on the vertical axis: the bottom edge y+size stays fixed and the right
            // edge follows.
            case TOP: {
                y += offsetY;
                float newSize = size - offsetY;
                r = x + newSize;
                b = newSize + y;
            }
            break;
            case BOTTOM: {
                float newSize = size + offsetY;
                r = x + newSize;
                b = newSize + y;
            }
            break;
            // Corner drags anchor the opposite corner and take the smaller of the two growths, so
            // the box stays square. For size 100 at (0,0) dragged by (-10,-20), newSize is
            // min(110,120)=110, start becomes (100,100) and text (-10,-10). The stored points end
            // up reversed, which the other methods accept because they read them through min and
            // abs.
            case LEFT_TOP: {
                // 以对角为起点
                x += size;
                y += size;
                float newSize = Math.min(size - offsetX, size - offsetY);
                r = x - newSize;
                b = y - newSize;
            }
            break;
            // Anchors the top-right corner: x moves to the right edge and r is laid off leftward
            // from it.
            case LEFT_BOTTOM: {
                x += size;
                float newSize = Math.min(size - offsetX, size + offsetY);
                b = newSize + y;
                r = x - newSize;
            }
            break;
            // Anchors the bottom-left corner: y moves to the bottom edge and b is laid off upward
            // from it.
            case RIGHT_TOP: {
                y += size;
                float newSize = Math.min(size + offsetX, size - offsetY);
                r = x + newSize;
                b = y - newSize;
            }
            break;
            case RIGHT_BOTTOM: {
                float newSize = Math.min(size + offsetX, size + offsetY);
                r = x + newSize;
                b = newSize + y;
            }
            break;
            // Moves the square without changing its size.
            case CENTER: {
                x += offsetX;
                y += offsetY;
                r = x + size;
                b = y + size;
            }
            break;
        }

        element.setStartX(x);
        element.setStartY(y);
        element.setTextX(r);
        element.setTextY(b);

    }

    /**
     * The back face is the front square shifted right by cos60°·w and up by sin60°·w/2. For w =
     * 100 at (0,0), the front is (0,0)-(100,100) and the back is (50,-43.3)-(150,56.7). Edges seen
     * from the front are solid. The three edges that meet at the back bottom-left corner (x1, y2)
     * are hidden, so they are dashed.
     */
    @Override
    public void draw(Canvas canvas) {
        float width = Math.min(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * width * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * width;

        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        float x1 = x + offsetX;
        float y1 = y - offsetY;

        float x2 = x1 + width;
        float y2 = y1 + width;

        float x4 = x + width;
        float y4 = width + y;

        // 前侧面
        canvas.drawRect(x, y, x4, y4, element.getPaint());

        // 连接线
        canvas.drawLine(x, y, x1, y1, element.getPaint());
        canvas.drawLine(x4, y, x2, y1, element.getPaint());
        canvas.drawLine(x4, y4, x2, y2, element.getPaint());

        // 背侧面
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
     * Recomputes the vertices exactly as draw does and writes each face's corners clockwise from
     * its top-left, so front_1..4 and back_1..4 match what is drawn. If a put throws, the object
     * is returned with only the keys added before it.
     */
    @Override
    public JSONObject toJson() {
        float width = Math.min(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * width * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * width;

        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        float x1 = offsetX + x;
        float y1 = y - offsetY;

        float x2 = x1 + width;
        float y2 = y1 + width;

        float x4 = x + width;
        float y4 = width + y;

        JSONObject json = new JSONObject();
        try {
            json.put("draw_type", "cube");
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
     * Takes left and bottom from the front face and top and right from the back face, then adds 20
     * dp on every side; the int casts truncate toward zero. For w = 100 at (0,0) this gives left
     * 0, top -43, right 150, bottom 100 before padding.
     */
    @Override
    public Rect getBounds() {
        float width = Math.min(Math.abs(element.getTextX() - element.getStartX()), Math.abs(element.getTextY() - element.getStartY()));
        float offsetY = (float) (Math.sin(60f / 180.0 * Math.PI) * width * 0.5);
        float offsetX = (float) Math.cos(60f / 180.0 * Math.PI) * width;

        float x = element.getStartX() < element.getTextX() ? element.getStartX() : element.getTextX();
        float y = element.getStartY() < element.getTextY() ? element.getStartY() : element.getTextY();

        int left = (int) x;
        int top = (int) (y - offsetY);

        int right = (int) (offsetX + x + width);
        int bottom = (int) (y + width);

        int offset = DensityUtils.dp2px(context, 20);
        Rect rect = new Rect();
        rect.left = Math.min(left, right) - offset;
        rect.right = Math.max(left, right) + offset;
        rect.top = Math.min(top, bottom) - offset;
        rect.bottom = Math.max(top, bottom) + offset;
        return rect;
    }

}
