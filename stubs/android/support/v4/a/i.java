package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the obfuscated name of the support library's Fragment (support-fragment 28.0.0).
 * Each member forwards to the real one; the real lifecycle methods call the obfuscated ones, so
 * a subclass may override either name.
 */
public class i extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void v() {
        super.onResume();
    }

    @Override
    public void onResume() {
        v();
    }

    public void w() {
        super.onPause();
    }

    @Override
    public void onPause() {
        w();
    }

    public void e(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        e(isVisibleToUser);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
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

    /** The project's activities are all {@link j}s (through AppCompatActivity's stand-in). */
    public j l() {
        return (j) getActivity();
    }

    public Resources m() {
        return getResources();
    }

    public n o() {
        return new n(getChildFragmentManager());
    }

    public Fragment q() {
        return getParentFragment();
    }

    public boolean s() {
        return isHidden();
    }

    public View u() {
        return getView();
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void c(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }
}
