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
     * origin is taken as the leftmost x and lowest-on-screen y of the two points. la, the longer
     * span, is the length of every axis. After a resize the y span is zero, so la becomes the x
     * span.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float dx = x - prevX;
        float dy = y - prevY;


        float dact = Math.abs(element.getTextX() - element.getStartX());
        float dacv = Math.abs(element.getTextY() - element.getStartY());
        float la = Math.max(dact, dacv);

        float ma = Math.min(element.getStartX(), element.getTextX());
        float mb = Math.max(element.getStartY(), element.getTextY());
        switch (handle) {
            // LEFT moves the origin and shortens la by the same dx, so the x-axis end stays fixed.
            // BOTTOM likewise keeps the y-axis tip at mb - la fixed.
            case LEFT:
                ma += dx;
                la -= dx;
                break;
            case RIGHT:
                la += dx;
                break;
            case TOP:
                la -= dy;
                break;
            case BOTTOM:
                mb += dy;
                la += dy;
                break;
            // Corner handles add both deltas to the one shared length. Dragging LEFT_TOP by (-10,
            // -10) lengthens la by 20.
            case LEFT_TOP:
                ma += dx;
                la = la - dx - dy;
                break;
            case LEFT_BOTTOM:
                ma += dx;
                mb += dy;
                la = la - dx + dy;
                break;
            case RIGHT_TOP:
                la = la + dx - dy;
                break;
            case RIGHT_BOTTOM:
                mb += dy;
                la = la + dy + dx;
                break;
            case CENTER:
                ma += dx;
                mb += dy;
                break;
        }

        element.setStartX(ma);
        element.setStartY(mb);
        element.setTextX(ma + la);
        element.setTextY(mb);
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

        float dact = Math.abs(element.getTextX() - element.getStartX());
        float dacv = Math.abs(element.getTextY() - element.getStartY());
        float la = Math.max(dact, dacv);

        float ma = Math.min(element.getStartX(), element.getTextX());
        float mb = Math.max(element.getStartY(), element.getTextY());

        float pt = ma + la;
        float pv = mb - la;
        float pat = mb - arrowLen / 2.0f;
        float pav = ma - arrowLen / 2.0f;
        canvas.drawLine(ma, mb, pt, mb, element.getPaint());
        canvas.drawLine(ma, mb, ma, pv, element.getPaint());

        Path path = new Path();
        path.moveTo(pt, pat);
        path.lineTo(pt, mb + arrowLen / 2.0f);
        path.lineTo(pt + sinArrowAngle * arrowLen, mb);
        path.lineTo(pt, pat);

        path.moveTo(pav, pv);
        path.lineTo(ma + arrowLen / 2.0f, pv);
        path.lineTo(ma, pv - sinArrowAngle * arrowLen);
        path.lineTo(pav, pv);
        path.close();

        // A separate fill paint keeps the heads solid whatever style the element paint has.
        Paint paint = new Paint();
        paint.setColor(element.getPaint().getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

        // rotate() turns clockwise on screen, so 135 degrees points the z axis down-left. It is
        // drawn 0.8 of la long.
        float zAngle = 135;
        float rx = (float) (la * 0.8);
        canvas.save();
        canvas.translate(ma, mb);
        canvas.rotate(zAngle);
        canvas.drawLine(0.0f, 0.0f, rx, 0.0f, element.getPaint());
        Path pathZ = new Path();
        pathZ.moveTo(rx, 0.0f - arrowLen / 2.0f);
        pathZ.lineTo(rx, 0.0f + arrowLen / 2.0f);
        pathZ.lineTo(rx + sinArrowAngle * arrowLen, 0.0f);
        pathZ.lineTo(rx, 0.0f - arrowLen / 2.0f);
        pathZ.close();
        canvas.drawPath(pathZ, paint);
        canvas.restore();
    }

    @Override
    public JSONObject toJson() {

        float arrowLen = DensityUtils.dp2px(context, 15);

        float dact = Math.abs(element.getTextX() - element.getStartX());
        float dacv = Math.abs(element.getTextY() - element.getStartY());
        float la = Math.max(dact, dacv);

        float ma = Math.min(element.getStartX(), element.getTextX());
        float mb = Math.max(element.getStartY(), element.getTextY());
        JSONObject object = new JSONObject();
        try {
            object.put("draw_type", "coodinate_3d");
            object.put("origin", toJsonPoint(ma, mb));
            object.put("axis_len", la);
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


        float dact = Math.abs(element.getTextX() - element.getStartX());
        float dacv = Math.abs(element.getTextY() - element.getStartY());
        float la = Math.max(dact, dacv);

        float ma = Math.min(element.getStartX(), element.getTextX());
        float mb = Math.max(element.getStartY(), element.getTextY());

        // (180 - 135) degrees is 45 degrees in radians. The z-axis extent uses the full la rather
        // than 0.8 la. With la = 100, left sits about 71 px left of the origin and bottom about 71
        // px below it.
        int left = (int) (ma - la * Math.cos((180.0 - 135) / 180.0 * Math.PI)), right = (int) (ma + la + arrowLen * sinArrowAngle);
        int top = (int) (mb - la - arrowLen * sinArrowAngle), bottom = (int) (mb + la * Math.sin((180.0 - 135) / 180.0 * Math.PI));

        int m = DensityUtils.dp2px(context, 20);

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - m;
        rect.right = Math.max(left, right) + m;
        rect.top = Math.min(top, bottom) - m;
        rect.bottom = Math.max(top, bottom) + m;
        return rect;
    }
}
