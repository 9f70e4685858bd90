/*
 * Keeps one screen's shown, hidden or reset state in a single int. The StateCallbacks methods set
 * it and isActive reads it. Subclasses call super first in their overrides, so isActive is already
 * up to date in the code that follows.
 */
package com.prilaro.magicintuition.view.fragments;

import androidx.fragment.app.Fragment;

import com.prilaro.magicintuition.common.base.StateCallbacks;

public class BaseFragment extends Fragment implements StateCallbacks {

    // 0: shown, 1: hidden, 2: reset
    protected int viewState = 2;

    /**
     * Only the shown state counts as active; both hidden and reset return false.
     */
    public final boolean isActive() {
        return viewState == 0;
    }

    @Override
    public void onReset() {
        viewState = 2;
    }

    @Override
    public void onShow() {
        viewState = 0;
    }

    @Override
    public void onHide() {
        viewState = 1;
    }
}
