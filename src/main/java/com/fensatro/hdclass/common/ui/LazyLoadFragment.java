/*
 * Fragment base that tells subclasses when it becomes visible to the user or stops being so,
 * combining the user-visible hint with resume and pause.
 */
package com.fensatro.hdclass.common.ui;

public abstract class LazyLoadFragment extends BaseFragment {

    private boolean userVisible;

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        userVisible = visible;

        // When getView() is null only the flag is kept. onResume() later calls onUserVisible if it is still
        // set.
        if (getView() != null) {
            if (visible) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isUserVisible()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A hidden fragment gets no callbacks from pause or resume; a visible one reports
        // invisible on pause and visible again on resume.
        if (isUserVisible()) {
            onUserInvisible();
        }
    }
}
