/*
 * A LinearLayout that draws optional border lines on any of its four sides through
 * DivFrameLayout.drawBorders, with settings read from the DivView styleable.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class DivLinearLayout extends LinearLayout implements BorderedView {
    private int color;
    private float strokeWidth;
    private boolean drawLeft;
    private boolean drawTop;
    private boolean drawRight;
    private boolean drawBottom;
    private int verticalPadding;
    private int horizontalPadding;
    private int indent;

    public DivLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public DivLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // A ViewGroup skips onDraw by default; without this call the borders would never be drawn.
        setWillNotDraw(false);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DivView, defStyleAttr, 0);
        // Positional indices into DivView; DivRelativeLayout, DivSwitch and DivTextView read the
        // same index for each field. Dimension defaults are raw pixels: a 1 px stroke and no
        // padding or indent.
        drawTop = a.getBoolean(7, false);
        drawBottom = a.getBoolean(0, false);
        drawLeft = a.getBoolean(3, false);
        drawRight = a.getBoolean(4, false);
        strokeWidth = a.getDimensionPixelSize(5, 1);
        verticalPadding = a.getDimensionPixelSize(8, 0);
        horizontalPadding = a.getDimensionPixelSize(2, 0);
        indent = a.getDimensionPixelSize(6, 0);
        color = a.getColor(1, ResourceHelper.secondaryDividerColor);
        a.recycle();
    }

    /**
     * Leaves the left and right flags untouched; invalidate requests a redraw so the change shows.
     */
    public final void showBottomBorderOnly() {
        this.drawTop = false;
        this.drawBottom = true;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        DivFrameLayout.drawBorders(this, canvas, drawLeft, drawTop, drawRight, drawBottom, verticalPadding,
                horizontalPadding, indent, strokeWidth, color);
    }

}
