package android.support.v7.app;

/**
 * Stand-in for the obfuscated name of appcompat-v7 28.0.0's ActionBar: wraps the activity's real
 * action bar and hands each call on to it.
 */
public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }
}
