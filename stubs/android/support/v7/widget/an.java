package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the obfuscated name of appcompat-v7 28.0.0's LinearLayoutCompat.
 */
public class an extends LinearLayoutCompat {

    public an(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
