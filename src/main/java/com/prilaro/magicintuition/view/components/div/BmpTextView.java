/*
 * A TextView whose compound drawables are resolved from resource ids through BitmapCache. It uses
 * the bmpTint colour, or a marker value when that attribute is absent. The int overload turns each
 * id into a drawable, and setCompoundStartDrawable replaces only the left one while keeping the
 * other three.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;

public class BmpTextView extends TextView {
    private int colorTint;

    public BmpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BmpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BmpTextView, defStyleAttr, 0);
        // -234095682 marks that no tint color was given
        colorTint = a.getColor(R.styleable.BmpTextView_bmpTint, -234095682);
        // A missing attribute yields 0, which leaves that side empty.
        int left = a.getResourceId(R.styleable.BmpTextView_bmpLeft, 0);
        int top = a.getResourceId(R.styleable.BmpTextView_bmpTop, 0);
        int right = a.getResourceId(R.styleable.BmpTextView_bmpRight, 0);
        int bottom = a.getResourceId(R.styleable.BmpTextView_bmpBottom, 0);
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        a.recycle();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // Ids of 0 map to null so that side shows nothing.
        Drawable l = left != 0 ? BitmapCache.getDrawable(left, colorTint) : null;
        Drawable t = top != 0 ? BitmapCache.getDrawable(top, colorTint) : null;
        Drawable r = right != 0 ? BitmapCache.getDrawable(right, colorTint) : null;
        Drawable b = bottom != 0 ? BitmapCache.getDrawable(bottom, colorTint) : null;
        setCompoundDrawablesWithIntrinsicBounds(l, t, r, b);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public final void setCompoundStartDrawable(int resId) {
        // Same id handling as the int overload: 0 clears the left drawable.
        setCompoundStartDrawable(resId != 0 ? BitmapCache.getDrawable(resId, colorTint) : null);
    }

    public final void setCompoundStartDrawable(Drawable drawable) {
        // getCompoundDrawables returns left, top, right, bottom, so indexes 1 to 3 keep the
        // current top, right and bottom drawables.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

}
