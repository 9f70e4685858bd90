/*
 * A BmpTextView that draws optional DivView border lines over its text through
 * DivFrameLayout.drawBorders.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class DivTextView extends BmpTextView implements BorderedView {
    private int color;
    private float strokeWidth;
    private boolean drawLeft;
    private boolean drawTop;
    private boolean drawRight;
    private boolean drawBottom;
    private int verticalPadding;
    private int indent;

    public DivTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 tells initAttributes that no default style attribute was given.
        initAttributes(context, attrs, -1);
    }

    public DivTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // -1 selects the two-argument obtainStyledAttributes; any other value is passed on as the
        // default style attribute, with no default style resource.
        final TypedArray a = defStyleAttr == -1 ?
                context.obtainStyledAttributes(attrs,
                        R.styleable.DivView) :
                context.obtainStyledAttributes(attrs,
                        R.styleable.DivView, defStyleAttr, 0);
        drawLeft = a.getBoolean(3, false);
        drawTop = a.getBoolean(7, false);
        drawRight = a.getBoolean(4, false);
        drawBottom = a.getBoolean(0, false);

        // Defaults: a 3 px stroke and no vertical padding or indent.
        strokeWidth = a.getDimensionPixelSize(5, 3);
        verticalPadding = a.getDimensionPixelSize(8, 0);
        indent = a.getDimensionPixelSize(6, 0);
        color = a.getColor(1, ResourceHelper.secondaryDividerColor);
        a.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Horizontal padding is always 0 here, so top and bottom lines reach the right edge and
        // only indent shortens their left end.
        DivFrameLayout.drawBorders(this, canvas, drawLeft, drawTop, drawRight, drawBottom, verticalPadding, 0,
                indent, strokeWidth, color);
    }

}
