package android.support.v7.app;

import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the obfuscated name of appcompat-v7 28.0.0's AppCompatActivity. It extends the
 * real class through {@link android.support.v4.a.j} (FragmentActivity's stand-in), and each member
 * hands on to the real one.
 */
public class c_2 extends android.support.v4.a.j {

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public a g() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }

    public void d() {
        supportInvalidateOptionsMenu();
    }
}
