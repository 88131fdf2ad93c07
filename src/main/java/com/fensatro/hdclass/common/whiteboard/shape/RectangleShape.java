/*
 * Draws, serializes and resizes an axis-aligned rectangle whose opposite corners are the element's
 * start and text points. resize first sorts the corners into left/top and right/bottom, then moves
 * the edges named by the handle, and stores the result with start as the top-left corner.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 矩形
 */
public class RectangleShape extends ResizableShape {
    public RectangleShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(element.getStartX(), element.getStartY(), element.getTextX(), element.getTextY(), element.getPaint());
    }

    /**
     * Coordinates are written as stored. Left may exceed right, or top exceed bottom, when the
     * shape was drawn from another corner and has not yet been resized.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("draw_type", "rectangle");
            jo.put("left", element.getStartX());
            jo.put("top", element.getStartY());
            jo.put("right", element.getTextX());
            jo.put("bottom", element.getTextY());
            jo.put("stroke_width", element.getPaint().getStrokeWidth());
            jo.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            jo.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {

        }
        return jo;
    }

    /**
     * Needs selectHandle to have run, because a null handle makes the switch throw.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float deltaX=x-prevX;
        float deltaY=y-prevY;

        // Sorting first lets each handle move a fixed edge, whichever corner the drawing began
        // from.
        float x1 = Math.min(element.getStartX(),element.getTextX());
        float y1 = Math.min(element.getStartY(),element.getTextY());
        float x2 = Math.max(element.getStartX(),element.getTextX());
        float y2 = Math.max(element.getStartY(),element.getTextY());

        switch(this.handle){
            case LEFT:{
                x1=x1+deltaX;
            }break;
            case RIGHT:{
                x2=x2+deltaX;
            }break;
            case TOP:{
                y1=y1+deltaY;
            }break;
            case BOTTOM:{
                y2=y2+deltaY;
            }break;
            case LEFT_TOP:{
                x1=x1+deltaX;
                y1=y1+deltaY;
            }break;
            case LEFT_BOTTOM:{
                x1=x1+deltaX;
                y2=y2+deltaY;
            }break;
            case RIGHT_TOP:{
                x2=x2+deltaX;
                y1=y1+deltaY;
            }break;
            case RIGHT_BOTTOM:{
                x2=x2+deltaX;
                y2=y2+deltaY;
            }break;
            case CENTER:{
                x1=x1+deltaX;
                y1=y1+deltaY;
                x2=x2+deltaX;
                y2=y2+deltaY;
            }break;
        }
        // Edges are not re-sorted here. Dragging LEFT past the right edge (left 10, right 50,
        // deltaX 60 gives 70 and 50) stores start to the right of text, and the next resize's
        // min/max then swaps which edge is left.
        element.setTextX(x2);
        element.setTextY(y2);
        element.setStartX(x1);
        element.setStartY(y1);
    }
}
