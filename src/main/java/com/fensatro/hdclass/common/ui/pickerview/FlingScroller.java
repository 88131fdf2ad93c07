/*
 * Computes a scroll position over time in one of two modes. startScroll moves a fixed distance
 * over a given duration along an interpolator, or along a built-in viscous-fluid curve when the
 * interpolator is null. fling derives duration and distance from a velocity and follows a
 * precomputed spline table, clamped to bounds. The caller starts a mode, then on each frame calls
 * computeScrollOffset and reads getCurrX and getCurrY. The static initializer fills the SPLINE
 * table and normalizes the viscous curve before any instance exists.
 */
package com.fensatro.hdclass.common.ui.pickerview;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;

    private float startVelocity;

    private long startTime;

    private int duration;

    private float durationReciprocal;

    private float deltaX;
    private float deltaY;
    /**
     * True until a scroll or fling starts; computeScrollOffset sets it again at the end, and
     * setFinished can force it.
     */
    private boolean finished = true;

    private float deceleration;

    private Interpolator interpolator;
    private final float ppi;
    private static float INFLEXION = 0.4f;
    private static float oneMinusInflexion = 1.0f - INFLEXION;
    private static float inflexionVelocity = 800.0f;//velocity transfer value of inflexion
    /**
     * When true, a fling started during an unfinished one may add the remaining velocity.
     */
    private boolean flywheel;
    private static float splineScale;
    private static float splineNormalizer;
    /**
     * Distance fraction for each hundredth of fling time, index 0 to 100, filled once by the
     * static initializer.
     */
    private static final float[] SPLINE = new float[101];

    private static final float STANDARD_GRAVITY = 386.0878f;

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator,
                       boolean flywheel) {
        this.interpolator = interpolator;
        ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));

    /**
     * Eased 0..1 progress curve for startScroll: an exponential rise below the scaled point 1,
     * then a curve joining at 1/e and approaching 1. Input is scaled by splineScale and output by
     * splineNormalizer, so viscousFluid(1) returns 1 after initialization.
     */
    static float viscousFluid(float x)
    {
        x *= splineScale;
        if (x < 1.0F)
        {
            x -= 1.0F - (float)Math.exp(-x);
        } else
        {
            float start = 0.36787945F; // 1/e
            x = 1.0F - (float)Math.exp(1.0F - x);
            x = start + (1.0F - start) * x;
        }
        return x * splineNormalizer;
    }

    static {
        float x_min = 0.0f;
        // For each target alpha = i/100, bisection finds the x_mid whose curve value lies within
        // 0.00001 of alpha, then stores the matching second coordinate. x_min is not reset between
        // indices, so each search starts from the previous solution.
        for (int i = 0; i <= 100; i++) {
            float alpha = (float) i / 100;

            float x_max = 1.0f;

            while (true) {
                float x_mid = x_min + (x_max - x_min) / 2.0f;
                float coef = 3.0f * x_mid * (1.0f - x_mid);
                float x = ((1.0f - x_mid) * INFLEXION + oneMinusInflexion * x_mid) * coef + x_mid * x_mid * x_mid;
                if (Math.abs(x - alpha) < 0.00001) {
                    SPLINE[i] = x_mid * x_mid * x_mid + coef;
                    break;
                }
                if (x > alpha) {
                    x_max = x_mid;
                } else {
                    x_min = x_mid;
                }
            }
        }

        // Index 100 is set to exactly 1, so interpolation near the end of a fling reaches the full
        // distance.
        SPLINE[100] = 1.0f;
        // Order matters: the scale must be set and the normalizer held at 1 before viscousFluid(1)
        // is measured; its reciprocal then makes the curve end at 1.
        splineScale = 8.0f;
        splineNormalizer = 1.0f;
        splineNormalizer = 1.0f / viscousFluid(1.0f);
    }

    private float computeDeceleration(float friction) {
        return STANDARD_GRAVITY * ppi * friction;
    }



    /**
     * Bounds are not set here and scroll mode never clamps. With duration 0, the first
     * computeScrollOffset call jumps straight to the final position.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = TYPE_SCROLL;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Flywheel: while an earlier fling still runs, its current speed is projected onto its
        // direction and added to the new velocity, but only when both axis signs agree with the
        // new fling.
        if (flywheel && !finished) {
            float velocity = getCurrVelocity();

            float oldVelocityX = finalX - this.startX;
            float oldVelocityY = finalY - this.startY;
            float dist = (float) Math.sqrt(oldVelocityX * oldVelocityX + oldVelocityY * oldVelocityY);

            float dirX = oldVelocityX / dist;
            float dirY = oldVelocityY / dist;

            float newVelX = dirX * velocity;
            float newVelY = dirY * velocity;

            if (Math.signum(velocityX) == Math.signum(newVelX) &&
                    Math.signum(velocityY) == Math.signum(newVelY)) {
                velocityX += newVelX;
                velocityY += newVelY;
            }
        }

        mode = TYPE_FLING;
        finished = false;

        // Example: velocity (1200, 1600) gives speed 2000; 2000 * 0.4 / 800 = 1, whose log is 0,
        // so duration is 1000 ms and totalDistance 800 px, split by the direction cosines 0.6 and
        // 0.8 into finalX = startX + 480 and finalY = startY + 640 before clamping.
        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        startVelocity = velocity;

        duration = (int) (1000 * Math.exp(Math.log(velocity*INFLEXION/inflexionVelocity)/(DECELERATION_RATE-1.0)));

        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // With zero speed the coefficients fall back to 1, avoiding a division by zero.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        int totalDistance = (int) (inflexionVelocity * Math.exp(Math.log(velocity*INFLEXION/inflexionVelocity) * (DECELERATION_RATE / (DECELERATION_RATE - 1.0))));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean isFinished() {
        return finished;
    }



    protected final static int TYPE_SCROLL = 0;
    protected final static int TYPE_FLING = 1;


    public int timePassed()
    {
        return (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    public float getCurrVelocity() {
        // Used by fling's flywheel branch to estimate the remaining speed of the running fling.
        return startVelocity - (deceleration * timePassed()) / 2000.0f;
    }
    public final int getCurrX()
    {
        return currX;
    }

    public final int getCurrY()
    {
        return currY;
    }

    public final int getStartX()
    {
        return startX;
    }

    public final int getStartY()
    {
        return startY;
    }

    public final int getFinalX()
    {
        return finalX;
    }

    public final int getFinalY()
    {
        return finalY;
    }

    /**
     * Advances currX and currY to the current time. Returns false only when already finished
     * before the call; the call that reaches the end still returns true, so callers draw that
     * final frame.
     */
    public boolean computeScrollOffset()
    {
        if (finished)
        {
            return false;
        }
        int currentTime = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (currentTime < duration)
        {
            switch (mode)
            {
            case TYPE_SCROLL:
                {
                    float currentTimeInterpolation = currentTime * durationReciprocal;
                    float currentRatio = 0.0f;

                    if (interpolator == null)
                    {
                        currentRatio = viscousFluid(currentTimeInterpolation);

                    } else
                    {
                        currentRatio = interpolator.getInterpolation(currentTimeInterpolation);

                    }

                    currX = startX + Math.round(deltaX * currentRatio);
                    currY = startY + Math.round(deltaY * currentRatio);
                    break;
                }
            case TYPE_FLING:

                // Linear interpolation in SPLINE: timeCoef 0.255 gives i = 25 and a fraction of
                // 0.5, so distanceCoef lies halfway between SPLINE[25] and SPLINE[26].
                float timeCoef = (float)currentTime / duration;
                float indexCoef = 100.0f * timeCoef;
                int i = (int)indexCoef;
                float distanceCoef;
                float velocityCoef;

                distanceCoef = velocityCoef = 0.0f;

                velocityCoef = SPLINE[i];
                distanceCoef += (SPLINE[i+1]-velocityCoef)*((timeCoef-i/100.0f)/((i+1.0f)/100.0f-i/100.0f));
                distanceCoef = velocityCoef + distanceCoef;

                currX = startX + Math.round(distanceCoef * (finalX - startX));
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);

                currY = startY + Math.round(distanceCoef * (finalY - startY));
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                // A fling can finish before its duration once clamping puts both coordinates on
                // the target.
                if (currX == finalX && currY == finalY)
                {
                    finished = true;
                }

                break;
            }
        } else
        {
            // At or past the duration both modes snap to the final position.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

}
