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
 * 坐标系形状
 */

public class Coordinate3DShape extends ResizableShape {

    public Coordinate3DShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * The start point is the origin and the text point is the x-axis end, on the same y. The
     * origin is taken as the leftmost x and lowest-on-screen y of the two points. axisLen, the longer
     * span, is the length of every axis. After a resize the y span is zero, so axisLen becomes the x
     * span.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float dx = x - prevX;
        float dy = y - prevY;

        float spanX = Math.abs(element.getTextX() - element.getStartX());
        float spanY = Math.abs(element.getTextY() - element.getStartY());
        float axisLen = Math.max(spanX, spanY);

        float originX = Math.min(element.getStartX(), element.getTextX());
        float originY = Math.max(element.getStartY(), element.getTextY());
        switch (handle) {
            // LEFT moves the origin and shortens axisLen by the same dx, so the x-axis end stays fixed.
            // BOTTOM likewise keeps the y-axis tip at originY - axisLen fixed.
            case LEFT:
                originX += dx;
                axisLen -= dx;
                break;
            case RIGHT:
                axisLen += dx;
                break;
            case TOP:
                axisLen -= dy;
                break;
            case BOTTOM:
                originY += dy;
                axisLen += dy;
                break;
            // Corner handles add both deltas to the one shared length. Dragging LEFT_TOP by (-10,
            // -10) lengthens axisLen by 20.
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

        element.setStartX(originX);
        element.setStartY(originY);
        element.setTextX(originX + axisLen);
        element.setTextY(originY);
    }

    /**
     * Draws the x axis rightward and the y axis upward from the origin. Each gets a filled head
     * with a base arrowLen (15 dp) wide and a tip arrowLen * sin 45, about 0.71 * arrowLen, past
     * the axis end.
     */
    @Override
    public void draw(Canvas canvas) {
        float arrowLen =DensityUtils.dp2px(context, 15);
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
        path.moveTo(xAxisEnd, xArrowTop);
        path.lineTo(xAxisEnd, originY + arrowLen / 2.0f);
        path.lineTo(xAxisEnd + sinArrowAngle * arrowLen, originY);
        path.lineTo(xAxisEnd, xArrowTop);

        path.moveTo(yArrowLeft, yAxisEnd);
        path.lineTo(originX + arrowLen / 2.0f, yAxisEnd);
        path.lineTo(originX, yAxisEnd - sinArrowAngle * arrowLen);
        path.lineTo(yArrowLeft, yAxisEnd);
        path.close();

        // A separate fill paint keeps the heads solid whatever style the element paint has.
        Paint paint = new Paint();
        paint.setColor(element.getPaint().getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

        // rotate() turns clockwise on screen, so 135 degrees points the z axis down-left. It is
        // drawn 0.8 of axisLen long.
        float zAngle = 135;
        float zAxisLen = (float) (axisLen * 0.8);
        canvas.save();
        canvas.translate(originX, originY);
        canvas.rotate(zAngle);
        canvas.drawLine(0.0f, 0.0f, zAxisLen, 0.0f, element.getPaint());
        Path pathZ = new Path();
        pathZ.moveTo(zAxisLen, 0.0f - arrowLen / 2.0f);
        pathZ.lineTo(zAxisLen, 0.0f + arrowLen / 2.0f);
        pathZ.lineTo(zAxisLen + sinArrowAngle * arrowLen, 0.0f);
        pathZ.lineTo(zAxisLen, 0.0f - arrowLen / 2.0f);
        pathZ.close();
        canvas.drawPath(pathZ, paint);
        canvas.restore();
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
            object.put("draw_type", "coodinate_3d");
            object.put("origin", toJsonPoint(originX, originY));
            object.put("axis_len", axisLen);
            // These values mirror the constants in draw(), so change both together. arrow_len is
            // in pixels after dp conversion.
            object.put("axis_z_angle", 135f);
            object.put("axis_z_scale", 0.8);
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

        // (180 - 135) degrees is 45 degrees in radians. The z-axis extent uses the full axisLen rather
        // than 0.8 axisLen. With axisLen = 100, left sits about 71 px left of the origin and bottom about 71
        // px below it.
        int left = (int) (originX - axisLen * Math.cos((180.0 - 135) / 180.0 * Math.PI)), right = (int) (originX + axisLen + arrowLen * sinArrowAngle);
        int top = (int) (originY - axisLen - arrowLen * sinArrowAngle), bottom = (int) (originY + axisLen * Math.sin((180.0 - 135) / 180.0 * Math.PI));

        int m = DensityUtils.dp2px(context, 20);

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - m;
        rect.right = Math.max(left, right) + m;
        rect.top = Math.min(top, bottom) - m;
        rect.bottom = Math.max(top, bottom) + m;
        return rect;
    }
}
