/*
 * Holds a view together with the listeners its show and hide animations report to. The show
 * listener does nothing when its animation ends, while the hide listener sets the view to GONE at
 * that point.
 */
package com.galberen.supportfam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

public final class FabAnimationHelper {

  /**
   * Static, so one interpolator instance is shared by every button that animates through this
   * helper.
   */
  public static final Interpolator fabInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

  final AnimatorListenerAdapter showListener;
  final AnimatorListenerAdapter hideListener;

  public final View view;
  FabStateListener stateListener;

  public FabAnimationHelper(View view) {
    this.view = view;

    showListener = new AnimatorListenerAdapter() {
      @Override
      public final void onAnimationEnd(Animator animation) {
      }
    };

    hideListener = new AnimatorListenerAdapter() {
      @Override
      public final void onAnimationEnd(Animator animation) {
        // Runs only when the hide animation ends, so the view keeps its layout space while it
        // shrinks and fades.
        FabAnimationHelper.this.view.setVisibility(View.GONE);
      }
    };
  }

  public interface FabStateListener {
  }
}
