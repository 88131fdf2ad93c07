/*
 * Records every moveTo, lineTo and quadTo call, with the time of the call, while also drawing it
 * as a normal Path. This lets a stroke be serialized, rebuilt after reading and exported point by
 * point. The points list is the only serialized state, and readObject replays it into the new
 * Path. Only these three calls are recorded; other Path methods change the drawing without
 * touching the list, so a replayed copy lacks their effect.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class StrokePath extends Path implements Serializable {

    /**
     * Holds one entry per recorded call, in call order; replay depends on that order.
     */
    private ArrayList<PathPoint> points = new ArrayList<PathPoint>();

    /**
     * Returns the live list, not a copy; adding or removing entries changes what is serialized and
     * exported, but not the Path already drawn.
     */
    public ArrayList<PathPoint> getPoints() {
        return points;
    }

    @Override
    public void lineTo(float x, float y) {
        // The time is taken when the call is made, in milliseconds since the epoch, so gaps
        // between points show drawing pace.
        long timestamp = System.currentTimeMillis();
        this.points.add(new LinePoint(x, y, timestamp));
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        long timestamp = System.currentTimeMillis();
        this.points.add(new MovePoint(x, y, timestamp));
        super.moveTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        long timestamp = System.currentTimeMillis();
        // Arguments keep Path's order, control point first and end point second, which matches the
        // QuadPoint constructor.
        this.points.add(new QuadPoint(x1, y1, x2, y2, timestamp));
        super.quadTo(x1, y1, x2, y2);
    }

    /**
     * Path itself is not serialized, so a read copy starts empty; the recorded points are drawn
     * into it again, keeping their times.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (PathPoint point : points) {
            // Points are tested as QuadPoint, then LinePoint, and anything else, including
            // MovePoint, replays as moveTo. Calling super skips the overrides, so replay does not
            // append each point to the list a second time.
            if (point instanceof QuadPoint) {
                QuadPoint quad = (QuadPoint) point;
                super.quadTo(quad.controlX, quad.controlY, quad.x, quad.y);
            } else if (point instanceof LinePoint) {
                super.lineTo(point.getX(), point.getY());
            } else {
                super.moveTo(point.getX(), point.getY());
            }
        }
    }

    /**
     * The export reads points through this interface; for a QuadPoint the reported position is not
     * its end point.
     */
    public interface PathPoint {
        public float getX();

        public float getY();

        public long getTimestamp();
    }

    /**
     * Non-static inner classes, so each point holds a reference to its StrokePath. Serialization
     * writes that reference too, which works because StrokePath is Serializable.
     */
    public class MovePoint implements PathPoint, Serializable {

        //Point
        private float x;
        private float y;

        private long timestamp;

        public MovePoint(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public class LinePoint implements PathPoint, Serializable {
        //Point
        private float x;
        private float y;

        private long timestamp;

        public LinePoint(float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.timestamp = timestamp;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public class QuadPoint implements PathPoint, Serializable {
        //End Point
        private float x;
        private float y;

        private long timestamp;

        //Control Point
        private float controlX;
        private float controlY;

        /**
         * The control point comes first in the parameters, while x and y keep the end point passed
         * to quadTo.
         */
        public QuadPoint(float controlX, float controlY, float x, float y, long timestamp) {
            this.x = x;
            this.y = y;
            this.controlX = controlX;
            this.controlY = controlY;
            this.timestamp = timestamp;
        }

        // a quad point reports its control point as its position
        public float getX() {
            return controlX;
        }

        public float getY() {
            return controlY;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
