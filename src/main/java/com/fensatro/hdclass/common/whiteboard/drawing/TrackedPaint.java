/*
 * Keeps a copy, in its own fields, of each value set through the overridden setters, because
 * Paint's own state is not serialized; readObject passes those copies back to Paint. Each setter
 * calls Paint first and then records the value, so the live paint and the copy agree. Values set
 * through a Paint method not overridden here are not copied and are lost on reading.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class TrackedPaint extends Paint implements Serializable {

    /**
     * Only readObject reads these copies; Java's defaults (0, false, null) mean the value was
     * never set.
     */
    private int alpha;
    private boolean antiAlias;
    private int color;
    private boolean dither;
    private Style style;
    private Cap cap;
    private float strokeWidth;
    private float textSize;
    private FontFamily fontFamily;

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        this.alpha = a;
    }

    @Override
    public void setAntiAlias(boolean aa) {
        super.setAntiAlias(aa);
        this.antiAlias = aa;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        this.color = color;
    }

    @Override
    public void setDither(boolean dither) {
        super.setDither(dither);
        this.dither = dither;
    }

    @Override
    public void setStrokeCap(Cap cap) {
        super.setStrokeCap(cap);
        this.cap = cap;
    }

    @Override
    public void setStrokeWidth(float width) {
        super.setStrokeWidth(width);
        this.strokeWidth = width;
    }

    @Override
    public void setStyle(Style style) {
        super.setStyle(style);
        this.style = style;
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize);
        this.textSize = textSize;
    }


    /**
     * Only the four built-in typefaces are recognised; any other typeface, or null, leaves
     * fontFamily unchanged, though Paint still receives it. Paint's return value is passed back.
     */
    @Override
    public Typeface setTypeface(Typeface typeface) {
        if (typeface == Typeface.DEFAULT) {
            fontFamily = FontFamily.DEFAULT;
        } else if (typeface == Typeface.MONOSPACE) {
            fontFamily = FontFamily.MONOSPACE;
        } else if (typeface == Typeface.SANS_SERIF) {
            fontFamily = FontFamily.SANS_SERIF;
        } else if (typeface == Typeface.SERIF) {
            fontFamily = FontFamily.SERIF;
        }
        return super.setTypeface(typeface);
    }

    /**
     * Paint itself is not serialized, so a read copy starts from Paint's defaults; the kept values
     * are passed to Paint again. An alpha of 0, as when setAlpha was never called, leaves the
     * colour's own alpha; a style, cap, font or text size never set leaves Paint's default.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        super.setAntiAlias(antiAlias);
        super.setDither(dither);
        // Colour is set before alpha because setColor also replaces the alpha; for example, colour
        // 0xFF112233 with a kept alpha of 128 ends up half transparent.
        super.setColor(color);
        if (alpha != 0) {
            super.setAlpha(alpha);
        }
        if (style != null) {
            super.setStyle(style);
        }
        if (cap != null) {
            super.setStrokeCap(cap);
        }
        // Stroke width is restored even when it is 0.
        super.setStrokeWidth(strokeWidth);
        if (textSize > 0) {
            super.setTextSize(textSize);
        }
        if (fontFamily != null) {
            // Turns the stored enum back into the matching Typeface constant; DEFAULT falls
            // through to Typeface.DEFAULT.
            super.setTypeface(fontFamily == FontFamily.MONOSPACE ? Typeface.MONOSPACE
                    : fontFamily == FontFamily.SANS_SERIF ? Typeface.SANS_SERIF
                    : fontFamily == FontFamily.SERIF ? Typeface.SERIF : Typeface.DEFAULT);
        }
    }

    /**
     * Serialized by name, so renaming or removing a constant stops data written before the change
     * from being read.
     */
    enum FontFamily {
        DEFAULT, MONOSPACE, SANS_SERIF, SERIF,
    }

}
