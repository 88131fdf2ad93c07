package android.support.v4.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the obfuscated name of the support library's DialogFragment (support-fragment
 * 28.0.0). Each member forwards to the real one; onCreateDialog calls {@link #c(Bundle)}, so a
 * subclass may override either name.
 */
public class h extends DialogFragment {

    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void b() {
        dismiss();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle i() {
        return getArguments();
    }

    public Context k() {
        return getContext();
    }

    public String a(int resId) {
        return getString(resId);
    }
}
