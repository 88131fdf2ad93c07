/*
 * Draws an eraser stroke from the element's recorded path and paint, and exports it as an "eraser"
 * record holding the path points, stroke width and cap, with no colour.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.content.Context;
import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EraserDrawer extends ElementDrawer {
    public EraserDrawer(WhiteboardElement element, Context context) {
        super(element, context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A null path draws nothing.
        if (element.getPath() != null) {
            canvas.drawPath(element.getPath(), element.getPaint());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray posArray = new JSONArray();
            // Unlike draw, this needs both path and paint set, or a NullPointerException escapes.
            // A JSONException is swallowed, and whatever was already put is returned. For a quad
            // segment, x and y are its control point, so its end point is not written.
            for (int i = 0; i < element.getPath().getPoints().size(); i++) {
                StrokePath.PathPoint pt = element.getPath().getPoints().get(i);
                JSONObject ptJSONObj = new JSONObject();
                ptJSONObj.put("x", pt.getX());
                ptJSONObj.put("y", pt.getY());
                ptJSONObj.put("timestamp", pt.getTimestamp());
                posArray.put(ptJSONObj);
            }

            json.put("draw_type", "eraser");
            json.put("path", posArray);
            json.put("stroke_width", element.getPaint().getStrokeWidth());
            json.put("cap", element.getPaint().getStrokeCap());

        } catch (JSONException e) {
        }
        return json;
    }
}
