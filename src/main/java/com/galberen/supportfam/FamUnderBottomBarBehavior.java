/*
 * Translates the whole floating actions menu upward along with a snackbar that overlaps its add
 * button, using padding and height-difference dimensions read from resources. The lift grows in
 * proportion to how far the snackbar has slid in. It is reset when a snackbar is removed while
 * still translated away from rest.
 */
package com.galberen.supportfam;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.prilaro.magicintuition.R;

public class FamUnderBottomBarBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

  private final int snackbarPadding;
  private final int heightDiff;

  public FamUnderBottomBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    snackbarPadding = context.getResources().getDimensionPixelSize(R.dimen.fab_under_snackbar_padding);
    heightDiff = context.getResources().getDimensionPixelSize(R.dimen.fab_height_diff);
  }

  @Override
  public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    final FloatingActionButton addButton = child.getAddButton();
    if (dependency instanceof Snackbar.SnackbarLayout) {
      // Also runs when the menu is already translated, so it can follow the snackbar back down
      // after they stop overlapping.
      if (parent.doViewsOverlap(addButton, dependency) ||
          child.getTranslationY() != 0f) {
        final int offset = addButton.getHeight() / 2 - heightDiff;
        final float snackbarHeight = dependency.getHeight() - dependency.getPaddingBottom() - dependency.getPaddingTop();
        final float currentY;
        // Above KitKat the slide position comes from the snackbar's translation; on KitKat and
        // lower it comes from the snackbar's bottom relative to the parent height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
          currentY = dependency.getTranslationY() - snackbarHeight;
        } else {
          currentY = dependency.getBottom() - parent.getHeight();
        }

        final float total = offset + snackbarHeight + snackbarPadding;
        // Scales the full lift by the visible fraction: currentY -50, snackbarHeight 100 and total
        // 140 give -70. A non-negative currentY means nothing is showing, so the menu stays at
        // zero.
        child.setTranslationY(currentY >= 0f ? 0f : total * currentY / snackbarHeight);
      }
    }
    return false;
  }

  @Override
  public final void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    if (dependency instanceof Snackbar.SnackbarLayout) {
      // Resets only when the removed snackbar was still translated more than 10 pixels from rest.
      if (Math.abs(dependency.getTranslationY()) > 10f) {
        child.setTranslationY(0f);
      }
    }
  }
}
