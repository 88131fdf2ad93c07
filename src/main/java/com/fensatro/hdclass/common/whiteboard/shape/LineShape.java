/*
 * Draws, serializes and resizes a straight segment between the element's start and text points.
 * For each handle, resize chooses which endpoint to move by comparing the two points' coordinates,
 * so no endpoint is tied to a side. Hit boxes come from the inherited getBounds.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线
 */
public class LineShape extends ResizableShape {
    public LineShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * 画出图形
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(element.getStartX(),
                element.getStartY(),
                element.getTextX(),
                element.getTextY(), element.getPaint());
    }

    /**
     * Writes both endpoints as points with stroke width, color and cap. A JSONException is
     * swallowed and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("draw_type", "line");
            jo.put("start", toJsonPoint(element.getStartX(), element.getStartY()));
            jo.put("end", toJsonPoint(element.getTextX(), element.getTextY()));
            jo.put("stroke_width", element.getPaint().getStrokeWidth());
            jo.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            jo.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {

        }
        return jo;
    }

    /**
     * Requires a handle from selectHandle, since switching on a null handle throws. Each side
     * handle moves whichever endpoint currently lies on that side, and each corner handle combines
     * one x rule with one y rule.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float deltaX = x - prevX;
        float deltaY = y - prevY;

        float startX = element.getStartX();
        float startY = element.getStartY();
        float endX = element.getTextX();
        float endY = element.getTextY();

        switch(handle) {
            // LEFT moves the endpoint with the smaller x, and start wins a tie. Example: start
            // (10,0), end (50,40) and deltaX 5 give start (15,0).
            case LEFT:{
                if(startX<=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
            }break;
            // RIGHT picks the larger x, and start again wins a tie, so on a vertical line LEFT and
            // RIGHT both move start.
            case RIGHT:{
                if(startX>=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
            }break;
            // TOP and BOTTOM apply the same rule on y: the smaller y for TOP, the larger y for
            // BOTTOM, with start winning a tie.
            case TOP:{
                if(startY<=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            case BOTTOM:{
                if(startY>=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            case LEFT_TOP:{
                if(startX<=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
                if(startY<=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            case LEFT_BOTTOM:{
                if(startX<=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
                if(startY>=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            case RIGHT_TOP:{
                if(startX>=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
                if(startY<=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            case RIGHT_BOTTOM:{
                if(startX>=endX){
                    startX+=deltaX;
                }else{
                    endX+=deltaX;
                }
                if(startY>=endY){
                    startY+=deltaY;
                }else{
                    endY+=deltaY;
                }
            }break;
            // CENTER translates both endpoints, so length and angle stay the same.
            case CENTER:{
                startX+=deltaX;
                startY+=deltaY;
                endX+=deltaX;
                endY+=deltaY;
            }break;
        }
        // Both points are written back even when only one changed. The endpoints may cross sides,
        // and the next resize re-reads which one is left or top.
        element.setStartX(startX);
        element.setStartY(startY);
        element.setTextX(endX);
        element.setTextY(endY);
    }
}
