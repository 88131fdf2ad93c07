package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Stand-in for the obfuscated FragmentTransaction (support-fragment 28.0.0) that the FragmentManager
 * stand-in {@link n#a()} returns; the code never names its letter. It wraps the real transaction.
 */
public class t {

    private final FragmentTransaction ft;

    t(FragmentTransaction ft) {
        this.ft = ft;
    }

    public t a(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
        return this;
    }

    public t b(int containerViewId, Fragment fragment) {
        ft.replace(containerViewId, fragment);
        return this;
    }

    public t b(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    public t b(Fragment fragment) {
        ft.hide(fragment);
        return this;
    }

    public t c(Fragment fragment) {
        ft.show(fragment);
        return this;
    }

    public t d(Fragment fragment) {
        ft.detach(fragment);
        return this;
    }

    public t e(Fragment fragment) {
        ft.attach(fragment);
        return this;
    }

    public int e() {
        return ft.commit();
    }

    public int f() {
        return ft.commitAllowingStateLoss();
    }
}
