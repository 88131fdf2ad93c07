/*
 * Draws a two-axis frame: a horizontal x axis and an upward y axis of equal length from a shared
 * origin, each ending in a filled triangular head. The element stores only two points. resize,
 * draw, toJson and getBounds each re-derive the origin as the smaller x and larger y of those
 * points, and the axis length as the larger of the two spans. resize writes the points back as
 * origin and x-axis end, the form the other methods read.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维坐标系
 */

public class Coordinate2DShape extends ResizableShape {

    public Coordinate2DShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * The stored form is the origin as start and the x-axis end as text, on one y. The origin is
     * the leftmost x and lowest-on-screen y; axisLen, the longer span, is shared by both axes. Side
     * handles keep the opposite axis end fixed. Corner handles add both deltas to axisLen.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        // handle is read only after findHandle runs on the current touch point.
        findHandle(x, y);
        float dx = x - prevX;
        float dy = y - prevY;

        // With start (100, 300) and text (250, 200), spanX is 150 and spanY is 100, so axisLen is
        // 150 and the origin is (100, 300). After the write-back the y span is zero, so later
        // calls take axisLen from the x span alone.
        float spanX = Math.abs(element.getTextX() - element.getStartX());
        float spanY = Math.abs(element.getTextY() - element.getStartY());
        float axisLen = Math.max(spanX, spanY);

        float originX = Math.min(element.getStartX(), element.getTextX());
        float originY = Math.max(element.getStartY(), element.getTextY());
        switch (handle) {
            case LEFT:
                originX += dx;
                axisLen -= dx;
                break;
            case RIGHT:
                axisLen += dx;
                break;
            case TOP:
                // The y axis ends at originY - axisLen, so subtracting dy moves that tip with the
                // finger. Dragging up 10 px (dy = -10) lengthens both axes by 10.
                axisLen -= dy;
                break;
            case BOTTOM:
                // Moving originY and axisLen by the same dy keeps the y-axis tip fixed while the
                // origin follows the finger.
                originY += dy;
                axisLen += dy;
                break;
            case LEFT_TOP:
                originX += dx;
                axisLen = axisLen - dx - dy;
                break;
            case LEFT_BOTTOM:
                originX += dx;
                originY += dy;
                axisLen = axisLen - dx + dy;
                break;
            case RIGHT_TOP:
                // Dragging RIGHT_TOP by (+5, -5) lengthens axisLen by 10, since both moves grow
                // the frame.
                axisLen = axisLen + dx - dy;
                break;
            case RIGHT_BOTTOM:
                originY += dy;
                axisLen = axisLen + dy + dx;
                break;
            case CENTER:
                originX += dx;
                originY += dy;
                break;
        }

        // If axisLen has gone negative, the text x lands left of the origin. The next call's min
        // and abs then make that point the origin and the length positive again.
        element.setStartX(originX);
        element.setStartY(originY);
        element.setTextX(originX + axisLen);
        element.setTextY(originY);
    }

    @Override
    public void draw(Canvas canvas) {

        // Arrowhead size in pixels, from dp2px for 15. sinArrowAngle is sin 45°, about 0.707.
        float arrowLen = DensityUtils.dp2px(context, 15);
        float sinArrowAngle = (float) Math.sin(Math.PI / 4.0f);

        float spanX = Math.abs(element.getTextX() - element.getStartX());
        float spanY = Math.abs(element.getTextY() - element.getStartY());
        float axisLen = Math.max(spanX, spanY);

        float originX = Math.min(element.getStartX(), element.getTextX());
        float originY = Math.max(element.getStartY(), element.getTextY());

        float xAxisEnd = originX + axisLen;
        float yAxisEnd = originY - axisLen;
        float xArrowTop = originY - arrowLen / 2.0f;
        float yArrowLeft = originX - arrowLen / 2.0f;
        canvas.drawLine(originX, originY, xAxisEnd, originY, element.getPaint());
        canvas.drawLine(originX, originY, originX, yAxisEnd, element.getPaint());

        Path path = new Path();
        // Each head is a triangle whose base, arrowLen wide, is centred on the axis end, with its
        // tip 0.707 arrowLen beyond it. With arrowLen 30 the tip sits about 21 px out.
        path.moveTo(xAxisEnd, xArrowTop);
        path.lineTo(xAxisEnd, originY + arrowLen / 2.0f);
        path.lineTo(xAxisEnd + sinArrowAngle * arrowLen, originY);
        path.lineTo(xAxisEnd, xArrowTop);

        path.moveTo(yArrowLeft, yAxisEnd);
        path.lineTo(originX + arrowLen / 2.0f, yAxisEnd);
        path.lineTo(originX, yAxisEnd - arrowLen * sinArrowAngle);
        path.lineTo(yArrowLeft, yAxisEnd);
        path.close();

        // The heads are filled with a new Paint that takes only the colour from the element's
        // paint, so its stroke width and cap do not apply to them.
        Paint paint = new Paint();
        paint.setColor(element.getPaint().getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    @Override
    public JSONObject toJson() {
        float arrowLen = DensityUtils.dp2px(context, 15);

        float spanX = Math.abs(element.getTextX() - element.getStartX());
        float spanY = Math.abs(element.getTextY() - element.getStartY());
        float axisLen = Math.max(spanX, spanY);

        float originX = Math.min(element.getStartX(), element.getTextX());
        float originY = Math.max(element.getStartY(), element.getTextY());
        JSONObject object = new JSONObject();
        try {
            object.put("draw_type", "coodinate_2d");
            object.put("origin", toJsonPoint(originX, originY));
            object.put("axis_len", axisLen);
            // arrow_len is the pixel value from dp2px, and arrow_angle is a fixed 45.
            object.put("arrow_len", arrowLen);
            object.put("arrow_angle", 45f);
            object.put("stroke_width", element.getPaint().getStrokeWidth());
            object.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            object.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }

        return object;
    }

    @Override
    public Rect getBounds() {

        float arrowLen = DensityUtils.dp2px(context, 15);
        float sinArrowAngle = (float) Math.sin(Math.PI / 4.0f);

        float spanX = Math.abs(element.getTextX() - element.getStartX());
        float spanY = Math.abs(element.getTextY() - element.getStartY());
        float axisLen = Math.max(spanX, spanY);

        float originX = Math.min(element.getStartX(), element.getTextX());
        float originY = Math.max(element.getStartY(), element.getTextY());

        // The edges follow the drawn extent. Left and bottom reach half an arrowhead past the
        // origin, from the bases of the y and x heads. Right and top reach the two arrowhead tips.
        int left = (int) (originX - arrowLen / 2.0f), right = (int) (originX + axisLen + arrowLen * sinArrowAngle);
        int top = (int) (originY - axisLen - arrowLen * sinArrowAngle), bottom = (int) (originY + arrowLen / 2.0f);

        // m is added on every side after the min and max.
        int m = DensityUtils.dp2px(context, 20);

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - m;
        rect.right = Math.max(left, right) + m;
        rect.top = Math.min(top, bottom) - m;
        rect.bottom = Math.max(top, bottom) + m;
        return rect;
    }
}
