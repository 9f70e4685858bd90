/*
 * Holds the border drawing shared by the Div views. createBorderPaint builds the Paint stored in
 * BorderedView, and drawBorders draws any of four edge lines with it. DivFrameLayout itself calls
 * drawBorders from onDraw with its own fields.
 */
package com.prilaro.magicintuition.view.components.div;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

public final class DivFrameLayout extends FrameLayout implements BorderedView {
    private boolean drawLeft;
    private boolean drawTop;
    private boolean drawRight;
    private boolean drawBottom;
    private int verticalPadding;
    private int horizontalPadding;
    private int indent;
    private float strokeWidth;
    private int color;

    static Paint createBorderPaint()
    {
        Paint borderPaint = new Paint();
        // Stroke style makes drawLine use the stroke width; anti-aliasing is off, so line edges
        // are not blended.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(false);
        return borderPaint;
    }

    /**
     * Sets width and colour on the shared paint first, so each call draws with its own values.
     * Each line is inset by half the stroke so the stroke lies inside the view: with width 3 the
     * left line sits at x=1.5 and covers 0 to 3. Vertical lines run from verticalPadding to height
     * minus verticalPadding. Horizontal lines run from horizontalPadding plus indent to width
     * minus horizontalPadding, so width 200, padding 10 and indent 16 give 26 to 190.
     */
    static void drawBorders(final View view, final Canvas canvas, boolean drawLeft, boolean drawTop, boolean drawRight,
                            boolean drawBottom, int verticalPadding, int horizontalPadding, int indent,
                            float strokeWidth, int color) {
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(color);
        float half = strokeWidth / 2f;
        
        if (drawLeft)
            canvas.drawLine(half, verticalPadding, half, view.getHeight() - verticalPadding, borderPaint);
        
        if (drawTop)
            canvas.drawLine(horizontalPadding + indent, half, view.getWidth() - horizontalPadding, half, borderPaint);
        
        if (drawRight)
            canvas.drawLine(view.getWidth() - strokeWidth / 2f, verticalPadding, 
                    view.getWidth() - strokeWidth / 2f, view.getHeight() - verticalPadding, borderPaint);
        
        if (drawBottom)
            canvas.drawLine(horizontalPadding + indent, view.getHeight() - strokeWidth / 2f, 
                    view.getWidth() - horizontalPadding, view.getHeight() - strokeWidth / 2f, borderPaint);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // Borders follow the superclass drawing; a ViewGroup draws its children afterwards in
        // dispatchDraw, so they appear over the borders.
        super.onDraw(canvas);
        drawBorders(this, canvas, this.drawLeft, drawTop, drawRight, drawBottom, verticalPadding,
                horizontalPadding, indent, strokeWidth, color);
    }

    protected DivFrameLayout() {
        super(null);
    }

}
