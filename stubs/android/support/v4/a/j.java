package android.support.v4.a;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the obfuscated name of the support library's FragmentActivity (support-fragment
 * 28.0.0). It sits above AppCompatActivity so that the project's activities, which extend the
 * AppCompatActivity stand-in {@code android.support.v7.app.c_2}, are FragmentActivities under
 * both names.
 */
public class j extends AppCompatActivity {

    public n f() {
        return new n(getSupportFragmentManager());
    }
}
