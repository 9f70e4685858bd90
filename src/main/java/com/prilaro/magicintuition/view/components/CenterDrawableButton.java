/*
 * Button that draws one extra drawable centred over its normal content and grows its measured size
 * to fit that drawable. The drawable comes from the centerDrawable attribute or a setter. It is
 * fetched through BitmapCache with centerColor, unless that colour still equals its default. It
 * follows the button's drawable state and redraws through its callback.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;

public class CenterDrawableButton extends Button{

    private Drawable centerDrawable;
    /**
     * Also the value that setCenterDrawable(int) compares against, so only an attribute colour
     * that differs from it picks the coloured drawable.
     */
    private int centerColor = 0xF20BFBBE;

    public CenterDrawableButton(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(final Context context, final AttributeSet attributeSet, final int defStyle) {
        // Without attributes, centerColor keeps its no-colour default and no drawable is set. A
        // later setCenterDrawable(int) then takes the getDefaultDrawable branch.
        if (attributeSet != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attributeSet,
                    R.styleable.CenterDrawableButton,
                    defStyle,
                    0
            );

            try {
                // Uses the same default as the field, so a missing attribute keeps the
                // default-drawable path. The colour is read before the drawable because
                // setCenterDrawable(int) checks it.
                this.centerColor = a.getColor(R.styleable.CenterDrawableButton_centerColor, 0xF20BFBBE);
                setCenterDrawable(a.getResourceId(R.styleable.CenterDrawableButton_centerDrawable, 0));
            } finally {
                // Recycled in finally so the TypedArray is returned even if a lookup throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (this.centerDrawable != null) {
            int[] state = getDrawableState();
            this.centerDrawable.setState(state);
            // Bounds are reset to the intrinsic size because a new state can change which image a
            // stateful drawable reports.
            this.centerDrawable.setBounds(0, 0, this.centerDrawable.getIntrinsicWidth(), this.centerDrawable.getIntrinsicHeight());
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.centerDrawable != null) {
            Rect bounds = this.centerDrawable.getBounds();

            canvas.save();
            // Integer halves centre the drawable: a 200 × 100 button with a 48 × 48 drawable
            // translates by (76, 26).
            canvas.translate(getWidth() / 2 - bounds.right / 2, getHeight() / 2 - bounds.bottom / 2);
            this.centerDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidateDrawable from the centre drawable's callback redraw this view.
        return who == this.centerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (centerDrawable != null) {
            // Only grows: a 40 × 40 measurement with a 48 × 48 drawable becomes 48 × 48.
            int width = Math.max(getMeasuredWidth(), this.centerDrawable.getIntrinsicWidth());
            int height = Math.max(getMeasuredHeight(), this.centerDrawable.getIntrinsicHeight());

            setMeasuredDimension(width, height);
        }
    }

    public final void setCenterDrawable(final int drawableId) {
        // Id 0, which getResourceId returns when the attribute is absent, clears the drawable.
        if (drawableId == 0) {
            setCenterDrawable(null);
        } else {
            if (this.centerColor == 0xF20BFBBE) {
                setCenterDrawable(BitmapCache.getDefaultDrawable(drawableId));
            } else {
                setCenterDrawable(BitmapCache.getDrawable(drawableId, this.centerColor));
            }
        }
    }

    public final void setCenterDrawable(final Drawable drawable) {
        int[] state = getDrawableState();
        if (drawable != null) {
            drawable.setState(state);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Setting this view as callback lets verifyDrawable accept the drawable's
            // invalidations.
            drawable.setCallback(this);
        }
        this.centerDrawable = drawable;

        invalidate();
        // Layout is requested because onMeasure depends on the drawable's intrinsic size.
        requestLayout();
    }
}
