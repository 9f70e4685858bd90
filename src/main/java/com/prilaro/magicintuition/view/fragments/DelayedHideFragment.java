/*
 * Hides a screen's root view 300 ms after onHide and makes it visible again on onShow, on top of
 * the base state tracking. The delayed hide is posted to and cancelled on the shared presenter
 * from SharedBuffers, so a quick hide followed by a show leaves the view visible.
 */
package com.prilaro.magicintuition.view.fragments;

import android.view.View;

import com.prilaro.magicintuition.common.base.SharedBuffers;

public class DelayedHideFragment extends BaseFragment implements SharedBuffers {

    /**
     * A single fixed Runnable is needed so that removeCallbacks in onShow matches exactly the
     * instance posted in onHide.
     */
    protected final Runnable hideRunnable = DelayedHideFragment.this::hide;

    private void hide() {
        setViewVisibility(View.GONE);
    }

    private void setViewVisibility(final int visibility) {
        final View view = getView();
        // getView is null before onCreateView and after the view is destroyed, so a hide that
        // fires late does nothing.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The pending hide is cancelled before the view is shown, or it could still fire and set
        // the freshly shown screen to GONE.
        presenter.removeCallbacks(hideRunnable);
        setViewVisibility(View.VISIBLE);
    }

    // The view is hidden shortly after the screen stops being active
    @Override
    public void onHide() {
        super.onHide();
        presenter.postDelayed(hideRunnable, 300);
    }
}
