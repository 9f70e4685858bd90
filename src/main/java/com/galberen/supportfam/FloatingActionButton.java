/*
 * Extends the Material floating action button with a title read from the fab_title attribute, its
 * own scale-and-fade show and hide animations, and a visibility value kept in saved instance
 * state. Both animations run through the FabAnimationHelper created while attributes are read, and
 * its hide listener turns the view GONE at the end. The title is copied into a label TextView
 * stored as a view tag, when such a label exists.
 */
package com.galberen.supportfam;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.stateful.ExtendableSavedState;
import com.prilaro.magicintuition.R;

public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

  private String title;

  public FabAnimationHelper stateHelper;

  public FloatingActionButton(Context context) {
    this(context, null);
  }

  public FloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  /**
   * Every constructor reaches this method, and the helper is created here, so show, hide and
   * setOnFabStateChangedListener rely on it having run.
   */
  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    TypedArray attr = context.obtainStyledAttributes(
        attrs, R.styleable.FloatingActionButton, defStyleAttr, 0
    );
    title = attr.getString(R.styleable.FloatingActionButton_fab_title);
    stateHelper = new FabAnimationHelper(this);
    attr.recycle();
  }

  @Override
  public final void show() {
    // Also runs when the view is visible but still translated, for example after a behavior moved
    // it; the translation is cleared before animating.
    if (stateHelper.view.getVisibility() != View.VISIBLE ||
        stateHelper.view.getTranslationY() != 0f) {
      // Stops any running animation before scale, alpha and translation are reset, so an earlier
      // animation does not keep changing them.
      stateHelper.view.animate()
          .cancel();

      stateHelper.view.setScaleX(0f);
      stateHelper.view.setScaleY(0f);
      stateHelper.view.setAlpha(0f);
      stateHelper.view.setTranslationY(0f);

      // The view becomes visible at scale and alpha zero, so the animation grows it from nothing.
      stateHelper.view.setVisibility(View.VISIBLE);

      stateHelper.view.animate()
          .scaleX(1f)
          .scaleY(1f)
          .alpha(1f)
          .setDuration(200L)
          .setInterpolator(FabAnimationHelper.fabInterpolator)
          .setListener(stateHelper.showListener)
          .start();
    }
  }

  @Override
  public final void hide() {
    // Does nothing when the view is already GONE or INVISIBLE.
    if (stateHelper.view.getVisibility() == View.VISIBLE) {
      stateHelper.view.animate()
          .cancel();

      // Resets to full size and opacity, so a show that was cut off midway jumps to full before it
      // shrinks.
      stateHelper.view.setAlpha(1f);
      stateHelper.view.setScaleY(1f);
      stateHelper.view.setScaleX(1f);

      stateHelper.view.animate()
          .scaleX(0f)
          .scaleY(0f)
          .alpha(0f)
          .setDuration(200L)
          .setInterpolator(FabAnimationHelper.fabInterpolator)
          .setListener(stateHelper.hideListener)
          .start();
    }
  }

  /**
   * Checks only the current visibility; a view still running its hide animation reports true until
   * the end listener sets GONE.
   */
  public final boolean isFabVisible() {
    return getVisibility() == View.VISIBLE;
  }

  /**
   * Null when no label view has been stored under the fab_label tag.
   */
  final TextView getLabelView() {
    return (TextView) getTag(R.id.fab_label);
  }

  public final String getTitle() {
    return title;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Plain states go straight to the superclass. For extended states the visibility bundle is
    // optional, and without it the current visibility is kept.
    if (!(state instanceof ExtendableSavedState)) {
      super.onRestoreInstanceState(state);
    } else {
      ExtendableSavedState ss = (ExtendableSavedState) state;
      super.onRestoreInstanceState(ss.getSuperState());

      Bundle visibilityBundle = ss.extendableStates.get("visibility");
      if (visibilityBundle != null) {
        setVisibility(visibilityBundle.getInt("visibility"));
      }
    }
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    ExtendableSavedState ss = new ExtendableSavedState(superState);
    Bundle visibilityBundle = new Bundle();
    // Stores the raw visibility constant under the same key that onRestoreInstanceState reads
    // back.
    visibilityBundle.putInt("visibility", getVisibility());
    ss.extendableStates.put("visibility", visibilityBundle);
    return ss;
  }

  public final void setOnFabStateChangedListener(FabAnimationHelper.FabStateListener listener) {
    stateHelper.stateListener = listener;
  }

  public final void setTitle(String title) {
    this.title = title;
    TextView label = getLabelView();
    // Without a label, only the field changes.
    if (label != null) {
      label.setText(title);
    }
  }
}
