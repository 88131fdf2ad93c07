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
     * the leftmost x and lowest-on-screen y; la, the longer span, is shared by both axes. Side
     * handles keep the opposite axis end fixed. Corner handles add both deltas to la.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        findHandle(x, y);
        float dx = x - prevX;
        float dy = y - prevY;


        float dact = Math.abs(element.getTextX() - element.getStartX());
        float dacv = Math.abs(element.getTextY() - element.getStartY());
        float la = Math.max(dact, dacv);

        float ma = Math.min(element.getStartX(), element.getTextX());
        float mb = Math.max(element.getStartY(), element.getTextY());
        switch (handle) {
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
     * Draws the x axis rightward and the y axis upward from the origin. Each head is a filled
     * triangle with a base arrowLen (15 dp) wide and a tip about 0.71 * arrowLen past the axis
     * end.
     */
    @Override
    public void draw(Canvas canvas) {

        float arrowLen = DensityUtils.dp2px(context, 15);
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
        path.lineTo(ma, pv - arrowLen * sinArrowAngle);
        path.lineTo(pav, pv);
        path.close();

        // A separate fill paint keeps the heads solid whatever style the element paint has.
        Paint paint = new Paint();
        paint.setColor(element.getPaint().getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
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
            // Key names and the type string form the serialized format. arrow_len is written in
            // pixels, after dp conversion.
            object.put("draw_type", "coodinate_2d");
            object.put("origin", toJsonPoint(ma, mb));
            object.put("axis_len", la);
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

        // Left and bottom reach half a head base past the axis lines. Right and top include the
        // head tips. Then 20 dp is added on every side.
        int left = (int) (ma - arrowLen / 2.0f), right = (int) (ma + la + arrowLen * sinArrowAngle);
        int top = (int) (mb - la - arrowLen * sinArrowAngle), bottom = (int) (mb + arrowLen / 2.0f);

        int m = DensityUtils.dp2px(context, 20);

        Rect rect = new Rect();
        rect.left = Math.min(left, right) - m;
        rect.right = Math.max(left, right) + m;
        rect.top = Math.min(top, bottom) - m;
        rect.bottom = Math.max(top, bottom) + m;
        return rect;
    }
}
