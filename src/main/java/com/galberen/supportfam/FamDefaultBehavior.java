/*
 * Moves a floating actions menu's add button up while a snackbar is shown in the coordinator
 * layout, and returns it to zero when the snackbar is removed. The coordinator links the menu to
 * snackbar layouts through layoutDependsOn, then calls onDependentViewChanged on each change of
 * one of them.
 */
package com.galberen.supportfam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FamDefaultBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

  public FamDefaultBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    final FloatingActionButton addButton = child.getAddButton();

    // A hidden add button is left untouched.
    if (addButton.isFabVisible()) {
      float px = 0;
      final List<View> dependencies = parent.getDependencies(child);
      for (int i = 0, z = dependencies.size(); i < z; i++) {
        final View view = dependencies.get(i);
        if (view instanceof Snackbar.SnackbarLayout) {
          if (parent.doViewsOverlap(child, view) ||
              child.getTranslationY() != 0f) {
            // Negative while the snackbar is on screen: translation 0 and height 100 give -100,
            // and a snackbar translated fully down gives 0.
            px = Math.min(0f, view.getTranslationY() - view.getHeight());
          }
          // Only the first snackbar is taken into account
          break;
        }
      }

      // Shifted buttons go up by an extra half of their own height: px -100 with a 56 px button
      // gives -128.
      addButton.setTranslationY(px == 0f ? 0f : px - addButton.getHeight() / 2f);
    }
    // Returns false, so the coordinator is told the menu itself was not moved; only the add button
    // is.
    return false;
  }

  @Override
  public final void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    final FloatingActionButton addButton =
        child.getAddButton();
    if (addButton.isFabVisible()) {
      addButton.setTranslationY(0f);
    }
  }
}
