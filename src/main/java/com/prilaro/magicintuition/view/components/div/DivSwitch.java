/*
 * A BmpSwitch that also draws DivView border lines over its own drawing, with no horizontal
 * padding.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class DivSwitch extends BmpSwitch implements BorderedView {
    private int color;
    private float strokeWidth;
    private boolean drawLeft;
    private boolean drawTop;
    private boolean drawRight;
    private boolean drawBottom;
    private int verticalPadding;
    private int indent;

    public DivSwitch(Context context) {
        this(context, null);
    }

    public DivSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read after BmpSwitch has taken its BmpTextView attributes. Uses the same DivView indices
        // as the layouts, with defaults of a 3 px stroke and no padding or indent.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DivView, 0, 0);
        drawLeft = a.getBoolean(3, false);
        drawTop = a.getBoolean(7, false);
        drawRight = a.getBoolean(4, false);
        drawBottom = a.getBoolean(0, false);

        strokeWidth = a.getDimensionPixelSize(5, 3);
        verticalPadding = a.getDimensionPixelSize(8, 0);
        indent = a.getDimensionPixelSize(6, 0);
        color = a.getColor(1, ResourceHelper.secondaryDividerColor);
        a.recycle();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Horizontal padding is fixed at 0, so top and bottom lines run from indent to the full
        // width.
        DivFrameLayout.drawBorders(this, canvas, drawLeft, drawTop, drawRight, drawBottom, verticalPadding, 0,
                indent, strokeWidth, color);
    }

}
