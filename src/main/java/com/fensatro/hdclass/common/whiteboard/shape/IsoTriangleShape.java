/*
 * Draws, serializes and resizes an isosceles triangle that is stored as only two points of a
 * whiteboard element: start and text. The higher of the two on screen (smaller y, start on a tie)
 * is the apex, and the other is one end of the horizontal base. The far base end is that point
 * mirrored across the apex's x. draw, toJson and resize each rebuild this third point from the
 * element, so the element's two points are the only state.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等腰三角形
 */
public class IsoTriangleShape extends ResizableShape {
    public IsoTriangleShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Example: start (100,50) and text (60,150). Start is higher, so x3 = 60 + 40*2 = 140 and y3 =
     * 150, which gives apex (100,50) and base (60,150)-(140,150). The three edges are drawn as
     * separate lines, so nothing is filled.
     */
    @Override
    public void draw(Canvas canvas) {
        float x1 = element.getStartX();
        float y1 = element.getStartY();
        float x2 = element.getTextX();
        float y2 = element.getTextY();

        float x3=0;
        float y3=Math.max(y1,y2);
        if(y1<=y2){
            x3=x2+(x1-x2)*2;
        }else{
            x3=x1+(x2-x1)*2;
        }

        canvas.drawLine(x1, y1, x2, y2, element.getPaint());
        canvas.drawLine(x1, y1, x3, y3, element.getPaint());
        canvas.drawLine(x3, y3, x2, y2, element.getPaint());
    }

    /**
     * Rebuilds the third point as draw does, then writes all three points with stroke width, color
     * and cap. A JSONException is swallowed, so the returned object holds whatever keys were put
     * before it.
     */
    @Override
    public JSONObject toJson() {
        float x1 = element.getStartX();
        float y1 = element.getStartY();
        float x2 = element.getTextX();
        float y2 = element.getTextY();

        float x3=0;
        float y3=Math.max(y1,y2);
        if(y1<=y2){
            x3=x2+(x1-x2)*2;
        }else{
            x3=x1+(x2-x1)*2;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("draw_type", "iso_triangle");
            jo.put("point_1", toJsonPoint(x1, y1));
            jo.put("point_2", toJsonPoint(x2, y2));
            jo.put("point_3", toJsonPoint(x3, y3));
            jo.put("stroke_width", element.getPaint().getStrokeWidth());
            jo.put("color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            jo.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {

        }
        return jo;
    }

    /**
     * selectHandle must have run first, because switching on a null handle throws
     * NullPointerException. The delta is applied to an apex/left-base/right-base view of the
     * triangle and then folded back into the two stored points.
     */
    @Override
    public void resize(float x, float y, float prevX, float prevY) {
        super.resize(x, y, prevX, prevY);
        float deltaX=x-prevX;
        float deltaY=y-prevY;

        float startX = element.getStartX();
        float startY = element.getStartY();
        float endX = element.getTextX();
        float endY = element.getTextY();

        float thirdX=0;
        float thirdY=Math.max(startY,endY);
        if(startY<=endY){
            thirdX=endX+(startX-endX)*2;
        }else{
            thirdX=startX+(endX-startX)*2;
        }

        // x1,y1 为顶点；x2,y2 为底边左端点；x3,y3 为底边右端点
        float x1=0;
        float y1=0;
        float x2=0;
        float y2=0;
        float x3=thirdX;
        float y3=thirdY;
        // The higher stored point becomes the apex. Of the other stored point and its mirror, the
        // one with the smaller x becomes x2, so edge handles act on a known side.
        if(element.getStartY()<=element.getTextY()){
            x1=element.getStartX();
            y1 = element.getStartY();
            if(endX<=thirdX){
                x2 = endX;
                y2 = endY;
            }else{
                x2 = thirdX;
                y2 = thirdY;
                x3= endX;
                y3= endY;
            }
        }else{
            x1 = element.getTextX();
            y1 = element.getTextY();
            if(startX<=thirdX){
                x2 = startX;
                y2 = startY;
            }else{
                x2 = thirdX;
                y2 = thirdY;
                x3= startX;
                y3= startY;
            }
        }

        // LEFT and RIGHT move the two base ends in opposite directions, so the base widens or
        // narrows about a fixed apex x. Corner handles move one base end only and then recentre
        // the apex on the base midpoint, which keeps the sides equal.
        switch(this.handle){
            case LEFT:{
                x2=x2+deltaX;
                x3=x3-deltaX;
            }break;
            case RIGHT:{
                x2=x2-deltaX;
                x3=x3+deltaX;
            }break;
            case TOP:{
                y1=y1+deltaY;
            }break;
            case BOTTOM:{
                y2=y2+deltaY;
                y3=y3+deltaY;
            }break;
            case LEFT_BOTTOM:{
                x2=x2+deltaX;
                y2=y2+deltaY;
                x1=(x2+x3)/2;
                y3=y3+deltaY;
            }break;
            case LEFT_TOP:{
                x2=x2+deltaX;
                y1=y1+deltaY;
                x1=(x2+x3)/2;
            }break;
            case RIGHT_TOP:{
                x3=x3+deltaX;
                y1=y1+deltaY;
                x1=(x2+x3)/2;
            }break;
            case RIGHT_BOTTOM:{
                x3=x3+deltaX;
                y2=y2+deltaY;
                x1=(x2+x3)/2;
                y3=y3+deltaY;
            }break;
            case CENTER:{
                x2=x2+deltaX;
                y2=y2+deltaY;
                x3=x3+deltaX;
                y3=y3+deltaY;
                x1=x1+deltaX;
                y1=y1+deltaY;
            }break;
        }
        // Only the apex and the left base end are kept. The right end is dropped because the next
        // rebuild mirrors it back from these two.
        element.setStartX(x1);
        element.setStartY(y1);
        element.setTextX(x2);
        element.setTextY(y2);
    }

    /**
     * Spans the two base ends horizontally and the stored y values vertically, padded by 20dp. The
     * apex x lies between the base ends, so it is inside. The int casts truncate toward zero.
     */
    @Override
    public Rect getBounds() {
        float startX = element.getStartX();
        float startY = element.getStartY();
        float endX = element.getTextX();
        float endY = element.getTextY();

        int x1=(int)(startY<=endY?endX:startX);
        int y1=(int)startY;
        int x2=(int)(startY<=endY?endX+(startX-endX)*2:startX+(endX-startX)*2);
        int y2=(int)endY;

        int c = DensityUtils.dp2px(context, 20);
        Rect r = new Rect();
        r.left = Math.min(x1,x2) - c;
        r.right = Math.max(x1,x2) + c;
        r.top = Math.min(y1,y2) - c;
        r.bottom = Math.max(y1,y2) + c;
        return r;
    }
}
