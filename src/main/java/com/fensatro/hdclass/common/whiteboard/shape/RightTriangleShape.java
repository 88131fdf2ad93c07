/*
 * Draws, serializes and resizes a right triangle stored as the element's start and text points,
 * the two ends of its hypotenuse. The right-angle corner is rebuilt each time at the upper point's
 * x and the lower point's y, so one leg is vertical and the other horizontal. resize unpacks the
 * three points and moves them by handle. It then packs them back into a start/text pair that
 * rebuilds to the same corner.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直角三角形
 */
public class RightTriangleShape extends ResizableShape {
    public RightTriangleShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * Example: start (50,200) and text (150,80). Start is lower, so x3 = 150 and y3 = 200, which
     * puts the corner at (150,200) with a vertical leg up to text and a horizontal leg to start.
     * On equal y, text is taken as the upper point.
     */
    @Override
    public void draw(Canvas canvas) {
        float x1 = element.getStartX();
        float y1 = element.getStartY();
        float x2 = element.getTextX();
        float y2 = element.getTextY();

        float x3 = 0;
        float y3 = Math.max(y1, y2);
        if (y1 >= y2) {
            x3 = x2;
        } else {
            x3 = x1;
        }

        canvas.drawLine(x1, y1, x2, y2, element.getPaint());
        canvas.drawLine(x1, y1, x3, y3, element.getPaint());
        canvas.drawLine(x3, y3, x2, y2, element.getPaint());

    }

    /**
     * Uses the same corner as draw, and the three points are written in the order start, text,
     * corner. A JSONException is swallowed and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        float x1 = element.getStartX();
        float y1 = element.getStartY();
        float x2 = element.getTextX();
        float y2 = element.getTextY();

        float x3 = 0;
        float y3 = Math.max(y1, y2);
        if (y1 >= y2) {
            x3 = x2;
        } else {
            x3 = x1;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("draw_type", "right_triangle");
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
     * A null handle makes the switch throw, so selectHandle must be called first.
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

        float x3 = 0;
        float y3 = Math.max(startY, endY);
        if (startY >= endY) {
            x3 = endX;
        } else {
            x3 = startX;
        }

        // x1,y1 为顶端的点；x3 与 x2 为底边的左右两端，y3 与 y2 为对应的 y 值
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        // Whichever stored point is upper becomes x1, y1. x3 ends as the left base end and
        // x2 as the right. One of the two shares x1's x and is the right-angle corner.
        if (element.getStartY() <= element.getTextY()) {
            if (endX <= x3) {
                x1 = startX;
                y1 = startY;
                x2 = x3;
                y2 = y3;
                x3 = endX;
                y3 = endY;
            } else {
                x1 = startX;
                y1 = startY;
                x2 = endX;
                y2 = endY;
            }
        } else {
            if (startX <= x3) {
                x1 = endX;
                y1 = endY;
                x2 = x3;
                y2 = y3;
                x3 = startX;
                y3 = startY;
            } else {
                x1 = endX;
                y1 = endY;
                x2 = startX;
                y2 = startY;
            }
        }

        // Example: start (50,80) and text (150,200) give apex (50,80), right end (150,200) and
        // left end (50,200), which is the corner. LEFT with deltaX -10 moves the corner and the
        // apex together to x 40, so the vertical leg stays vertical. If the apex sat over the
        // right end, LEFT would move only the left end.
        switch (this.handle) {
            case LEFT: {
                if (x1 == x3) {
                    x3 += deltaX;
                    x1 += deltaX;
                } else {
                    x3 += deltaX;
                }
            }
            break;
            case RIGHT: {
                if (x1 == x2) {
                    x2 += deltaX;
                    x1 += deltaX;
                } else {
                    x2 += deltaX;
                }
            }
            break;
            // TOP moves only the apex. BOTTOM moves both base ends, so the base stays horizontal.
            case TOP: {
                y1 += deltaY;
            }
            break;
            case BOTTOM: {
                y3 += deltaY;
                y2 += deltaY;
            }
            break;
            case LEFT_BOTTOM: {
                if (x1 == x3) {
                    x3 += deltaX;
                    x1 += deltaX;
                } else {
                    x3 += deltaX;
                }
                y3 += deltaY;
                y2 += deltaY;
            }
            break;
            case LEFT_TOP: {
                if (x1 == x3) {
                    x3 += deltaX;
                    x1 += deltaX;
                } else {
                    x3 += deltaX;
                }
                y1 += deltaY;
            }
            break;
            case RIGHT_TOP: {
                if (x1 == x2) {
                    x2 += deltaX;
                    x1 += deltaX;
                } else {
                    x2 += deltaX;
                }
                y1 += deltaY;
            }
            break;
            case RIGHT_BOTTOM: {
                if (x1 == x2) {
                    x2 += deltaX;
                    x1 += deltaX;
                } else {
                    x2 += deltaX;
                }
                y3 += deltaY;
                y2 += deltaY;
            }
            break;
            case CENTER: {
                x2 += deltaX;
                y2 += deltaY;
                x1 += deltaX;
                y1 += deltaY;
                x3 += deltaX;
                y3 += deltaY;
            }
            break;
        }
        // The stored text point must be the base end that is not the corner, because draw rebuilds
        // the corner from the apex's x. When the right end shares the apex's x it is the corner,
        // so the left end is stored; otherwise the right end is stored. The float comparison works
        // exactly because apex and corner start equal and receive the same deltas.
        if (x1 == x2) {
            element.setStartX(x1);
            element.setStartY(y1);
            element.setTextX(x3);
            element.setTextY(y3);
        } else {
            element.setStartX(x1);
            element.setStartY(y1);
            element.setTextX(x2);
            element.setTextY(y2);
        }
    }
}
