/*
 * Draws a pen stroke and exports it as a "pen" record with the same keys as the eraser record,
 * plus a colour.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.util.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenDrawer extends ElementDrawer {
    public PenDrawer(WhiteboardElement element, Context context) {
        super(element, context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A null path draws nothing; the paint is used unchanged, so its style and width decide
        // how the stroke looks.
        if (element.getPath() != null) {
            canvas.drawPath(element.getPath(), element.getPaint());
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            JSONArray posArray = new JSONArray();
            // Each recorded point becomes {x, y, timestamp} in drawing order; this needs a
            // non-null path and paint.
            for (int i = 0; i < element.getPath().getPoints().size(); i++) {
                StrokePath.PathPoint pt = element.getPath().getPoints().get(i);
                JSONObject ptJSONObj = new JSONObject();
                ptJSONObj.put("x", pt.getX());
                ptJSONObj.put("y", pt.getY());
                ptJSONObj.put("timestamp", pt.getTimestamp());
                posArray.put(ptJSONObj);
            }


            json.put("draw_type", "pen");
            json.put("path", posArray);
            json.put("stroke_width", element.getPaint().getStrokeWidth());
            // Colour and alpha are read from the paint separately and passed to
            // DensityUtils.formatColor together.
            json.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            // The Paint.Cap enum is put as an object, so the JSON text shows its name, such as
            // ROUND.
            json.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }
        return json;
    }
}
