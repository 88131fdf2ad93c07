package com.fensatro.hdclass.common.ui;

public abstract class LazyLoadFragment extends BaseFragment {

    private boolean userVisible;

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void e(boolean visible) {
        super.e(visible);

        userVisible = visible;

        // When u() is null only the flag is kept. v() later calls onUserVisible if it is still
        // set.
        if (u() != null) {
            if (visible) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }
    }

    @Override
    public void v() {
        super.v();

        if (isUserVisible()) {
            onUserVisible();
        }
    }

    @Override
    public void w() {
        super.w();

        if (isUserVisible()) {
            onUserInvisible();
        }
    }
}
