/*
 * Keeps a FloatingActionsMenu clear of a Snackbar inside a CoordinatorLayout. The first callback
 * declares only snackbar layouts as dependencies, the second shifts the menu's translationY in
 * step with the snackbar's offset, and the third returns the menu to zero once the snackbar has
 * moved more than ten pixels.
 */
package com.brariria.supportfam;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.r;
import android.util.AttributeSet;
import android.view.View;

public class FamUnderBottomBarBehavior extends CoordinatorLayout.b {

    /**
     * Extra gap kept between the menu's add button and the snackbar, in pixels, read once from
     * resources in the constructor.
     */
    private final int snackbarPadding;
    private final int heightDiff;

    // Depends on the snackbar only
    @Override
    public final boolean a(View parent, View child) {
        return child instanceof Snackbar.SnackbarLayout;
    }

    // Moves the menu along with the snackbar
    @Override
    public final boolean a(CoordinatorLayout parent, View child, View dep)
    {
        FloatingActionsMenu fabsParent = (FloatingActionsMenu) child;
        FloatingActionButton fab = fabsParent.getAddButton();

        // The second condition keeps an already shifted menu following the snackbar even when the
        // first check fails.
        if (dep instanceof Snackbar.SnackbarLayout
                && (parent.a(fab, dep) || fabsParent.getTranslationY() != 0.0F)) {
            // Ok here we will calculate our diff between fab and snackbar
            int diff = (fab.getHeight() / 2) - heightDiff;
            float depHeight = dep.getHeight();
            float depTrY = r.j(dep) - depHeight;
            float difference = diff + depHeight + snackbarPadding;
            // The shift scales with depTrY, so it is zero once depTrY reaches zero; for example, a
            // 56 px button, heightDiff 8, a 48 px snackbar and padding 8 give difference
            // 28-8+48+8=76, and depTrY -24 gives 76*-24/48 = -38 px.
            fabsParent.setTranslationY((depTrY >= 0.0F) ?
                    0.0F : (difference) * depTrY / depHeight);
        }
        // Always returns false, even after the menu has been moved.
        return false;
    }

    // Resets the menu once the snackbar is gone
    @Override
    public final void b(CoordinatorLayout parent, View child, View dep) {
        FloatingActionsMenu fabsParent = (FloatingActionsMenu) child;
        // The ten pixel threshold leaves the menu alone while the snackbar's offset is still
        // small.
        if (dep instanceof Snackbar.SnackbarLayout && Math.abs(dep.getTranslationY()) > 10.0F) {
            fabsParent.setTranslationY(0.0F);
        }
    }

    public FamUnderBottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.snackbarPadding = context.getResources().getDimensionPixelSize(R.dimen.fab_under_snackbar_padding);
        this.heightDiff = context.getResources().getDimensionPixelSize(R.dimen.fab_height_diff);
    }
}
