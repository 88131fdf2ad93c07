package android.support.v7.app;

import android.content.Context;

/**
 * The decompiler's other name for the AlertDialog stand-in {@link b_2}; {@link a} is its Builder.
 */
public class b extends b_2 {

    protected b(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a extends b_2.a_2 {

        public a(Context context) {
            super(context);
        }
    }
}
