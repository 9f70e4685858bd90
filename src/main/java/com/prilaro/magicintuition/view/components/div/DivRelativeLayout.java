/*
 * A RelativeLayout drawing the same optional edge lines as DivLinearLayout through
 * DivFrameLayout.drawBorders, with thicker, padded defaults.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class DivRelativeLayout extends RelativeLayout implements BorderedView {
    private int color;
    private float strokeWidth;
    private boolean drawLeft;
    private boolean drawTop;
    private boolean drawRight;
    private boolean drawBottom;
    private int verticalPadding;
    private int horizontalPadding;
    private int indent;

    public DivRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public DivRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Needed because a ViewGroup otherwise skips onDraw, where the borders are drawn.
        setWillNotDraw(false);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DivView, defStyleAttr, 0);
        drawTop = a.getBoolean(7, false);
        drawBottom = a.getBoolean(0, false);
        drawLeft = a.getBoolean(3, false);
        drawRight = a.getBoolean(4, false);
        // Defaults in raw pixels: a 3 px stroke, and left and right lines kept 10 px from the top
        // and bottom edges.
        strokeWidth = a.getDimensionPixelSize(5, 3);
        verticalPadding = a.getDimensionPixelSize(8, 10);
        horizontalPadding = a.getDimensionPixelSize(2, 0);
        indent = a.getDimensionPixelSize(6, 0);
        color = a.getColor(1, ResourceHelper.secondaryDividerColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DivFrameLayout.drawBorders(this, canvas, drawLeft, drawTop, drawRight, drawBottom, verticalPadding,
                horizontalPadding, indent, strokeWidth, color);
    }
    /**
     * Only stores the value; drawBorders uses it on the next onDraw to shorten top and bottom
     * lines at both ends.
     */
    public final void setDivHorizPadding(int px){
        horizontalPadding = px;

    }
}
