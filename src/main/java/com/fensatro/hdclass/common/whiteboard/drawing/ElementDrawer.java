/*
 * Turns a WhiteboardElement into an object that can paint itself on a Canvas and describe itself
 * as JSON. DrawerFactory reads the element's tool, and its brush only when the tool is GRAPH, and
 * builds the matching subclass. Each drawer reaches the same element and Context through the
 * protected fields. Callers give the factory a context and an element, then call build; draw
 * paints the element, and toJson returns the record that each subclass fills with its own keys.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.content.Context;
import android.graphics.Canvas;

import com.fensatro.hdclass.common.whiteboard.shape.ArrowShape;
import com.fensatro.hdclass.common.whiteboard.shape.CircleShape;
import com.fensatro.hdclass.common.whiteboard.shape.Coordinate2DShape;
import com.fensatro.hdclass.common.whiteboard.shape.Coordinate3DShape;
import com.fensatro.hdclass.common.whiteboard.shape.CubeShape;
import com.fensatro.hdclass.common.whiteboard.shape.CuboidShape;
import com.fensatro.hdclass.common.whiteboard.shape.DottedLineShape;
import com.fensatro.hdclass.common.whiteboard.shape.EllipseShape;
import com.fensatro.hdclass.common.whiteboard.shape.IsoTriangleShape;
import com.fensatro.hdclass.common.whiteboard.shape.LineShape;
import com.fensatro.hdclass.common.whiteboard.shape.RectangleShape;
import com.fensatro.hdclass.common.whiteboard.shape.RightTriangleShape;
import com.fensatro.hdclass.common.whiteboard.shape.SquareShape;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ElementDrawer {

    /**
     * Subclasses read paint, path, text and positions from this on every draw and toJson call. It
     * is held by reference, so later changes to the element appear on the next draw.
     */
    protected WhiteboardElement element;
    /**
     * Stored as given, with no null check; no code in this class reads it.
     */
    protected Context context;

    public ElementDrawer(WhiteboardElement element, Context context) {
        this.element = element;
        this.context = context;
    }

    public WhiteboardElement getElement() {
        return element;
    }

    /**
     * Builds the {x, y} object that subclasses nest under keys such as "start". If put throws, as
     * org.json does for a NaN or infinite value, the exception is dropped and the object is
     * returned holding only the keys already added.
     */
    protected JSONObject toJsonPoint(float x, float y) {
        JSONObject point = new JSONObject();
        try {
            point.put("x", x);
            point.put("y", y);
        } catch (JSONException e) {
        }
        return point;
    }

    /**
     * Empty here; the drawers shown call super.draw first and then paint, so a subclass that does
     * not override this draws nothing.
     */
    public void draw(Canvas canvas) {

    }

    public abstract JSONObject toJson();


    public static class DrawerFactory {

        private Context context;

        private WhiteboardElement element;

        /**
         * Chooses by tool first, and by brush only for GRAPH. A tool or brush with no case leaves
         * drawer null, and build returns that null, so callers must handle it. The element and its
         * tool must be non-null, and a GRAPH element needs a non-null brush, because switching on
         * a null enum throws NullPointerException. Example: tool GRAPH with brush ARROW gives an
         * ArrowShape, while tool PEN ignores the brush and gives a PenDrawer.
         */
        private ElementDrawer createDrawer() {
            ElementDrawer drawer = null;
            switch (element.getTool()) {

                case PEN:
                    drawer = new PenDrawer(element, context);
                    break;
                case ERASER:
                    drawer = new EraserDrawer(element, context);
                    break;
                case TEXT:
                    drawer = new TextDrawer(element, context);
                    break;
                case GRAPH:
                    switch (element.getBrush()) {
                        case DOTTED_LINE:
                            drawer = new DottedLineShape(element, context);
                            break;
                        case LINE:
                            drawer = new LineShape(element, context);
                            break;
                        case CIRCLE:
                            drawer = new CircleShape(element, context);
                            break;
                        case RECTANGLE:
                            drawer = new RectangleShape(element, context);
                            break;
                        case SQURE:
                            drawer = new SquareShape(element, context);
                            break;
                        case ISO_TRIANGLE:
                            drawer = new IsoTriangleShape(element, context);
                            break;
                        case RIGHT_TRIANGLE:
                            drawer = new RightTriangleShape(element, context);
                            break;
                        case CUBOID:
                            drawer = new CuboidShape(element, context);
                            break;
                        case CUBE:
                            drawer = new CubeShape(element, context);
                            break;
                        case COORDINATE_2D:
                            drawer = new Coordinate2DShape(element, context);
                            break;
                        case COORDINATE_3D:
                            drawer = new Coordinate3DShape(element, context);
                            break;
                        case ARROW:
                            drawer = new ArrowShape(element, context);
                            break;
                        case ELLIPSE:
                            drawer = new EllipseShape(element, context);
                            break;


                    }
                    break;

            }
            return drawer;
        }

        /**
         * Returns this so calls can chain, as in setContext(c).setElement(e).build(); the two
         * setters may be called in either order.
         */
        public DrawerFactory setContext(Context context) {
            this.context = context;
            return this;
        }

        public DrawerFactory setElement(WhiteboardElement element) {
            this.element = element;
            return this;
        }

        /**
         * Each call builds a new drawer from the current element and context. The factory keeps no
         * reference to the result, so it can be reused by calling setElement again.
         */
        public ElementDrawer build() {
            return createDrawer();
        }

    }


}
