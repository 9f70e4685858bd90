/*
 * Combines several touch delegates under one parent view. On a down event the first delegate that
 * accepts it becomes active, and the following move, up and cancel events go only to that
 * delegate. While the enabled flag is false, every event is rejected.
 */
package com.galberen.supportfam;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public final class TouchDelegateGroup extends TouchDelegate {

  private static final Rect EMPTY_RECT = new Rect();

  final ArrayList<TouchDelegate> delegates = new ArrayList<>();

  TouchDelegate activeDelegate;
  /**
   * Starts false, so no events are routed until it is set.
   */
  boolean enabled;

  public TouchDelegateGroup(final View uiElement) {
    // The base bounds are empty; all routing is done by the overridden onTouchEvent.
    super(EMPTY_RECT, uiElement);
  }

  public final void addDelegate(final TouchDelegate delegate) {
    delegates.add(delegate);
  }

  @Override
  public final boolean onTouchEvent(final MotionEvent event) {
    if (!enabled) {
      return false;
    }

    TouchDelegate delegate = null;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        for (int i = 0; i < delegates.size(); i++) {
          final TouchDelegate current = delegates.get(i);
          // Delegates are tried in the order they were added, which decides which one wins where
          // their areas overlap.
          if (current.onTouchEvent(event)) {
            activeDelegate = current;
            return true;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        delegate = activeDelegate;
        break;
      case MotionEvent.ACTION_CANCEL:
        delegate = activeDelegate;
        activeDelegate = null;
        break;
      case MotionEvent.ACTION_UP:
        delegate = activeDelegate;
        // Clearing the active delegate ends the gesture, so a later move with no new down reaches
        // no delegate.
        activeDelegate = null;
        break;
    }
    if (delegate != null) {
      return delegate.onTouchEvent(event);
    }

    return false;
  }
}
