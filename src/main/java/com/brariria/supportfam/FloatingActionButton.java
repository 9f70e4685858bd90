/*
 * Adds three things to the design-library floating action button: a title that is mirrored into an
 * optional label view, animated show and hide driven through a StateHelper, and visibility that
 * survives a save and restore of instance state. Every constructor reads the title attribute and
 * builds the StateHelper, which the show, hide and listener-setter methods then rely on.
 */
package com.brariria.supportfam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

public class FloatingActionButton extends android.support.design.widget.FloatingActionButton {

    private String title;

    /**
     * Created in readAttributes, so it is non-null once any constructor has run; show, hide and
     * setOnFabStateChangedListener all dereference it.
     */
    public StateHelper stateHelper;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context
            , AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FloatingActionButton, defStyleAttr, 0);

        // Null when the layout gives no fab_title attribute.
        title = a.getString(R.styleable.FloatingActionButton_fab_title);
        stateHelper = new StateHelper(this);

        a.recycle();
    }

    // Animated show
    @Override
    public final void b() {
        StateHelper helper = this.stateHelper;
        // Also runs on a visible button that is still translated, so it gets reset to an
        // untranslated position.
        if (helper.fab.getVisibility() != VISIBLE || helper.fab.getTranslationY() != 0.0F) {
            // Cancelling first stops a running hide animation from overriding the new start
            // values.
            helper.fab.animate().cancel();
            helper.fab.setScaleX(0.0F);
            helper.fab.setScaleY(0.0F);
            helper.fab.setAlpha(0.0F);
            helper.fab.setTranslationY(0.0F);
            helper.fab.setVisibility(VISIBLE);
            helper.fab.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(200L)
                    .setInterpolator(StateHelper.INTERPOLATOR)
                    .setListener(helper.showAnimListener).start();
        }
    }

    // Animated hide
    @Override
    public final void c() {
        StateHelper helper = this.stateHelper;
        // A button that is not visible is left untouched.
        if (helper.fab.getVisibility() == VISIBLE) {
            helper.fab.animate().cancel();
            helper.fab.setAlpha(1.0F);
            helper.fab.setScaleY(1.0F);
            helper.fab.setScaleX(1.0F);
            helper.fab.animate().scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(200L)
                    .setInterpolator(StateHelper.INTERPOLATOR)
                    .setListener(helper.hideAnimListener).start();
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        TextView label = getLabelView();
        // The label is optional, so with no tagged label only the field changes.
        if (label != null) {
            label.setText(title);
        }
    }

    public final String getTitle() {
        return title;
    }

    final TextView getLabelView() {
        // Returns null when no view was stored under this tag.
        return (TextView) getTag(R.id.fab_label);
    }

    public final void setOnFabStateChangedListener(StateHelper.OnStateChangedListener listener) {
        stateHelper.listener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final android.support.design.i.a custom = new android.support.design.i.a(superState);
        final Bundle ex = new Bundle();
        // The current visibility goes into a Bundle under the key "visibility", so
        // onRestoreInstanceState can reapply it.
        ex.putInt("visibility", getVisibility());
        custom.a.put("visibility", ex);

        return custom;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // State of another type is handed to the superclass unchanged.
        if (!(state instanceof android.support.design.i.a)) {
            super.onRestoreInstanceState(state);
        }
        else {
            final android.support.design.i.a custom = (android.support.design.i.a) state;
            super.onRestoreInstanceState(custom.e);
            final Bundle ex = custom.a.get("visibility");
            // When there is no saved bundle, the visibility is left as it is.
            if (ex != null) {
                setVisibility(ex.getInt("visibility"));
            }
        }
        // Runs on both branches, so layout is requested whichever kind of state arrived.
        requestLayout();
    }
}
