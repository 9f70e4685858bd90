/*
 * Shows a card as two stacked ImageViews and flips between them in two halves of a 3D rotation.
 * frontView starts visible with ResourceHelper's back drawable, while backView holds the cached
 * drawable for the given resource id and starts GONE. startFlip turns the shown view with an
 * accelerating rotation. When that ends it posts this object, and run then swaps visibility and
 * turns the chosen view in from ±90 degrees with a decelerating rotation, after which any
 * FlipListener gets onFlipped. frontShown is read in both halves: startFlip animates the view it
 * names, and run reveals the view it names at that later moment.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.prilaro.magicintuition.common.base.FlipListener;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.view.animation.Rotate3dAnimation;

public final class FlipImageView extends ViewGroup implements Animation.AnimationListener, Runnable {
    /**
     * Used for each first half so the turn speeds up; decelerateInterpolator serves the second
     * half.
     */
    public final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private ImageView frontView;
    private ImageView backView;

    boolean frontShown = true;

    public FlipImageView(Context context, int frontDrawableResId) {
        super(context, null);
        frontView = new ImageView(context);
        frontView.setImageDrawable(ResourceHelper.getBackDrawable());
        addView(frontView);

        backView = new ImageView(context);
        backView.setImageDrawable(BitmapCache.getDefaultDrawable(frontDrawableResId));
        addView(backView);
        backView.setVisibility(View.GONE);
    }

    /**
     * Maps the card speed preference to a full flip time in milliseconds, halved for each
     * rotation. Speed 50 gives (100-50)/100*2000 = 1000 ms; speed 90 gives 200, which the floor
     * raises to 300; any speed of 100 or more also ends at 300.
     */
    public final static int getFlipDuration() {
        return Math.max((int) ((100 - Prefs.getCardSpeed()) / 100.0f * 2000), 300);
    }

    private FlipListener flipListener;

    /**
     * The pivot is taken from frontView even when backView turns, which works because onLayout
     * gives both children the same bounds. This object is the listener, so its onAnimationEnd
     * starts the second half.
     */
    final void startFlip(float endDegrees) {
        float centerX = frontView.getWidth() / 2.0f;
        float centerY = frontView.getHeight() / 2.0f;

        Rotate3dAnimation rotation = new Rotate3dAnimation(0, endDegrees, centerX, centerY);
        rotation.setDuration(getFlipDuration() / 2);
        // Keeps the end angle after the animation finishes, so the view stays turned until run
        // swaps the children instead of snapping back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(accelerateInterpolator);
        rotation.setAnimationListener(this);

        if (frontShown)
            frontView.startAnimation(rotation);
        else
            backView.startAnimation(rotation);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Runs the second half on a later pass of the UI message queue, not inside this animation
        // callback.
        post(this);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            child.layout(CardDeckView.CARD_PADDING, CardDeckView.CARD_PADDING,
                    CardDeckView.CARD_WIDTH, CardDeckView.CARD_HEIGHT);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void run() {
        float centerX = frontView.getWidth() / 2.0f;
        float centerY = frontView.getHeight() / 2.0f;
        Rotate3dAnimation rotation;

        if (frontShown) {
            backView.setVisibility(View.GONE);
            frontView.setVisibility(View.VISIBLE);
            frontView.requestFocus();
            frontView.bringToFront();
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY);
        } else {
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
            backView.requestFocus();
            backView.bringToFront();
            rotation = new Rotate3dAnimation(-90, 0, centerX, centerY);
        }

        rotation.setDuration(getFlipDuration() / 2);
        rotation.setFillAfter(true);
        rotation.setInterpolator(decelerateInterpolator);
        // Only this second animation reports completion; with a null listener the flip ends
        // silently.
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                if (flipListener != null) flipListener.onFlipped();
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        if (frontShown)
            frontView.startAnimation(rotation);
        else
            backView.startAnimation(rotation);
    }

    public final void setFlipListener(FlipListener listener) {
        this.flipListener = listener;
    }

}
