/*
 * Exposes a card view's top and left margins through setters whose names match the MARGIN_TOP and
 * MARGIN_LEFT strings. This pairing fits ObjectAnimator's property-name-to-setter convention. The
 * card's layout params must be MarginLayoutParams. Each setter writes one margin back and asks the
 * parent to lay out again.
 */
package com.prilaro.magicintuition.common.helpers;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.prilaro.magicintuition.view.components.FlipImageView;

public class CardAnimatorHelper {
    public static final String MARGIN_TOP = "marginTop";
    public static final String MARGIN_LEFT = "marginLeft";

    final FlipImageView cardView;

    public CardAnimatorHelper(FlipImageView card){
        cardView = card;
        // Re-applies the view's current margins, which triggers a layout pass. The cast throws
        // ClassCastException if the params are not MarginLayoutParams.
        setMarginTop(((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).topMargin);
        setMarginLeft(((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).leftMargin);
    }

    public void setMarginLeft(int leftMargin) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        cardView.setLayoutParams(layoutParams);
        // A changed margin takes effect only after the parent lays out again. A detached card has
        // no parent, so nothing is requested.
        ViewParent parent = cardView.getParent();
        if (parent != null) {
            parent.requestLayout();
        }
    }

    public void setMarginTop(int topMargin) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        cardView.setLayoutParams(layoutParams);
        ViewParent parent = cardView.getParent();
        if (parent != null) {
            parent.requestLayout();
        }
    }
}
