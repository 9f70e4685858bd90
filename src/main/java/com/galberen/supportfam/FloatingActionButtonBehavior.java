/*
 * Keeps a floating actions menu above a snackbar by translating it up by the snackbar's visible
 * height, and never moves it downward.
 */
package com.galberen.supportfam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

  public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
  }

  @Override
  public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    // A height of 48 and translation 0 give -48; a snackbar slid fully out, with translation 48,
    // gives 0.
    child.setTranslationY(
        Math.min(0f, dependency.getTranslationY() - dependency.getHeight())
    );
    // Returns true because the menu's position was changed.
    return true;
  }

}
