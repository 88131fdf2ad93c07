/*
 * Converts between dp and pixels with the display density of the given context, resolves colour
 * and dimension resources, and formats colours as text.
 */
package com.fensatro.hdclass.common.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int dimenToPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getColor(int colorRes, Context context) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The colour with the given alpha as "#AARRGGBB", as the whiteboard writes it into its JSON.
     */
    public static String formatColor(int color, int alpha) {
        // The given alpha replaces the colour's own top byte: colour 0xFF3366CC with alpha 128
        // (0x80) gives "#803366CC"; an alpha above 255 keeps only its low byte, so 300 becomes
        // 0x2C.
        return String.format("#%08X", (color & 0xFFFFFF) | ((alpha & 0xFF) << 24));
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
