/*
 * Lays out a column of buttons anchored to the bottom right corner. The main button is created in
 * code as the first child, and the XML action buttons follow it. onFinishInflate counts and hides
 * the actions and adds a TextView label for each titled one. The main button's click toggles the
 * actions through setActionsShown, which flips visibility and requests a new layout. onMeasure
 * sizes the menu from the visible buttons and labels only, and onLayout places them and rebuilds
 * the touch delegates that pass label taps to their buttons.
 */
package com.galberen.supportfam;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prilaro.magicintuition.R;

/**
 * A main button with optional action buttons (declared as children in XML) stacked above it. With
 * no action buttons a tap on the main button goes to the OnFabClickListener; with some, it expands
 * or collapses the menu, and each titled action button shows a label that is tappable too.
 */
public class FloatingActionsMenu extends ViewGroup {

  public final FloatingActionButton mainButton;
  public boolean expanded;

  /**
   * Installed as this view's touch delegate; its delegate list is rebuilt in every layout.
   */
  private final TouchDelegateGroup touchDelegateGroup;
  private final int buttonSpacing;
  private final int labelsMargin;
  /**
   * Set once from the inflated children; zero makes the main button act as a plain button.
   */
  private int actionCount;
  private OnFabClickListener onFabClickListener;

  public FloatingActionsMenu(Context context) {
    this(context, null);
  }

  public FloatingActionsMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    buttonSpacing = getResources().getDimensionPixelSize(R.dimen.fab_actions_spacing);
    labelsMargin = getResources().getDimensionPixelSize(R.dimen.fab_labels_margin);
    touchDelegateGroup = new TouchDelegateGroup(this);
    setTouchDelegate(touchDelegateGroup);

    mainButton = new FloatingActionButton(context);
    mainButton.setOnClickListener(v -> {
      if (actionCount > 0) {
        if (expanded) collapse(); else expand();
      } else if (onFabClickListener != null) {
        onFabClickListener.onFabClick();
      }
    });
    // Added before inflation adds the XML children, so it is child 0 and is laid out lowest.
    addView(mainButton, generateDefaultLayoutParams());
  }

  public final FloatingActionButton getAddButton() {
    return mainButton;
  }

  public final void setOnFabClickListener(OnFabClickListener listener) {
    onFabClickListener = listener;
  }

  public final void setCollapsedDrawableRes(int drawableRes) {
    mainButton.setImageResource(drawableRes);
  }

  /**
   * Picks how the menu reacts to a snackbar: the whole menu moves up when it sits over the bottom
   * bar, otherwise only the main button does. Needs a CoordinatorLayout parent.
   */
  public final void setBehaviour(boolean underBottomBar) {
    final ViewGroup.LayoutParams params = getLayoutParams();
    if (params instanceof CoordinatorLayout.LayoutParams) {
      final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
      // A behaviour of the wanted type is kept, so repeated calls don't replace it; without
      // CoordinatorLayout params, which includes before the view is attached, nothing happens.
      if (underBottomBar && !(lp.getBehavior() instanceof FamUnderBottomBarBehavior)) {
        lp.setBehavior(new FamUnderBottomBarBehavior(getContext(), null));
      } else if (!underBottomBar && !(lp.getBehavior() instanceof FamDefaultBehavior)) {
        lp.setBehavior(new FamDefaultBehavior(getContext(), null));
      }
    }
  }

  private void expand() {
    setActionsShown(true);
  }

  public final void collapse() {
    if (expanded) {
      setActionsShown(false);
    }
  }

  private void setActionsShown(boolean shown) {
    expanded = shown;
    // The delegate group's enabled flag follows the expanded state.
    touchDelegateGroup.enabled = shown;
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (child instanceof FloatingActionButton && child != mainButton) {
        final FloatingActionButton button = (FloatingActionButton) child;
        if (shown) button.show(); else button.hide();
        final TextView label = button.getLabelView();
        if (label != null) {
          label.setVisibility(shown ? VISIBLE : GONE);
        }
      }
    }
    // Showing or hiding the actions changes the menu's size, so it must be measured again.
    requestLayout();
  }

  /**
   * Action buttons from XML start hidden; each one with a title gets a label kept under its
   * fab_label tag.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // n is read before the loop, so the labels added during it are not visited.
    for (int i = 0, n = getChildCount(); i < n; i++) {
      final View child = getChildAt(i);
      if (child instanceof FloatingActionButton && child != mainButton) {
        final FloatingActionButton button = (FloatingActionButton) child;
        actionCount++;
        button.setVisibility(GONE);
        if (button.getTitle() != null) {
          final TextView label = new TextView(getContext());
          label.setText(button.getTitle());
          label.setVisibility(GONE);
          // Labels are plain children; onMeasure and onLayout only reach them through their
          // buttons.
          addView(label, generateDefaultLayoutParams());
          button.setTag(R.id.fab_label, label);
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The labels are measured here too, since they are children, although the loop below only
    // iterates over buttons.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int width = 0;
    int height = 0;
    int labelWidth = 0;
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (child instanceof FloatingActionButton && child.getVisibility() != GONE) {
        width = Math.max(width, child.getMeasuredWidth());
        // Spacing goes only between buttons: two visible buttons of 56 and 40 px with 16 px
        // spacing give a height of 112.
        height += (height > 0 ? buttonSpacing : 0) + child.getMeasuredHeight();
        final TextView label = ((FloatingActionButton) child).getLabelView();
        if (label != null && label.getVisibility() != GONE) {
          // The widest label plus its margin widens the menu to the left of the buttons.
          labelWidth = Math.max(labelWidth, label.getMeasuredWidth() + labelsMargin);
        }
      }
    }
    setMeasuredDimension(
        resolveSize(width + labelWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
        resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  /**
   * Stacks the buttons upwards from the bottom right corner, the main button lowest, each label
   * centred on the left of its button.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int right = r - l - getPaddingRight();
    int bottom = b - t - getPaddingBottom();
    touchDelegateGroup.delegates.clear();
    // Child order gives the stacking order: child 0, the main button, sits at the bottom, and each
    // later visible button goes above the previous one.
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (!(child instanceof FloatingActionButton) || child.getVisibility() == GONE) {
        continue;
      }
      final int w = child.getMeasuredWidth();
      final int h = child.getMeasuredHeight();
      child.layout(right - w, bottom - h, right, bottom);

      final TextView label = ((FloatingActionButton) child).getLabelView();
      if (label != null && label.getVisibility() != GONE) {
        final int labelRight = right - w - labelsMargin;
        // Centres the label on its button: bottom 200, h 40 and a label height of 20 give a top of
        // 170, so both are centred at 180.
        final int labelTop = bottom - h / 2 - label.getMeasuredHeight() / 2;
        label.layout(labelRight - label.getMeasuredWidth(), labelTop, labelRight,
            labelTop + label.getMeasuredHeight());
        // The area covers the label and the gap up to the right edge, at the button's height, so a
        // TouchDelegate passes taps on the label to the button.
        final Rect touchArea = new Rect(labelRight - label.getMeasuredWidth(), bottom - h, right, bottom);
        touchDelegateGroup.addDelegate(new TouchDelegate(touchArea, child));
      }
      // The next button goes above this one, one spacing higher.
      bottom -= h + buttonSpacing;
    }
  }

  public interface OnFabClickListener {
    void onFabClick();
  }
}
