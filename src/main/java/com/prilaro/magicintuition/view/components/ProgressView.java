/*
 * Draws a horizontal bar as two rounded rectangles, one filled with a vertical gradient built from
 * the primary bright colour and one with a flat info background colour. The split point comes from
 * an explicit fraction, or from the completed and remaining counts when no fraction has been
 * given. onLayout builds both shaders and the bounds that onDraw uses, so drawing needs a prior
 * layout. setCounts and setFraction choose which branch of onDraw runs and request a redraw. In
 * count mode the gradient piece sits at the right and spans the completed share; otherwise it runs
 * from the left edge to the split.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ColorUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class ProgressView extends View {

    private LinearGradient leftGradient;
    private LinearGradient rightGradient;
    /**
     * These stops pair with the four colours, so the gradient is darker near the top and bottom
     * and at full colour between 45% and 55% of the height.
     */
    private final float[] stops= { .1f, .45f, .55f, .9f };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds;
    private final RectF segment;
    private final int[] leftColors, rightColors;
    private float fraction;
    private int completed;
    private int remaining;
    private boolean countMode;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
        segment = new RectF();
        // Float.MIN_VALUE marks that no fraction has been given, so onDraw computes the split from
        // the counts instead.
        fraction = Float.MIN_VALUE;

        // The outer stops of the left gradient use a copy of the primary bright colour darkened
        // through ColorUtils.
        final int leftStart = ColorUtils.darken(ResourceHelper.primaryBrightColor, .8f);
        leftColors = new int[]{
                leftStart,
                ResourceHelper.primaryBrightColor,
                ResourceHelper.primaryBrightColor,
                leftStart
        };

        final int rightStart = ResourceHelper.getColor(R.color.info_bg);
        // All four right colours are equal, so this shader paints a flat fill.
        rightColors = new int[]{
                rightStart,
                rightStart,
                rightStart,
                rightStart
        };
    }

    public final void setCounts(int completed, int remaining) {
        this.completed = completed;
        this.remaining = remaining;
        countMode = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (countMode) {
            final float radius = 5f;
            // For example, width 200 with completed 3 and remaining 1 gives div 50, so the
            // gradient covers 50..200 and the flat piece covers 0..55.
            float div = fraction != Float.MIN_VALUE ? (bounds.right * fraction) : (bounds.right * remaining / (completed + remaining));

            paint.setShader(leftGradient);
            segment.set(div, 0, bounds.right, bounds.bottom - bounds.top);
            canvas.drawRoundRect(segment, radius, radius, paint);

            paint.setShader(rightGradient);
            // The flat piece reaches one corner radius past div and is drawn second, covering the
            // gradient's rounded left end so the join shows no gap.
            segment.set(bounds.left, 0, div + radius, bounds.bottom - bounds.top);
            canvas.drawRoundRect(segment, radius, radius, paint);
            return;
        }

        // With the same numbers in this mode, div lands at 150.
        float div = fraction != Float.MIN_VALUE ? (bounds.right * fraction) : (bounds.right * completed / (completed + remaining));
        final float radius = 5f;

        paint.setShader(leftGradient);
        segment.set(bounds.left, 0, div, bounds.bottom - bounds.top);
        canvas.drawRoundRect(segment, radius, radius, paint);

        paint.setShader(rightGradient);
        // The flat piece starts one radius before div and is drawn second, overlapping the
        // gradient's rounded end at the join.
        segment.set(div - radius, 0, bounds.right, bounds.bottom - bounds.top);
        canvas.drawRoundRect(segment, radius, radius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0, 0, right - left, bottom - top);
        // Start and end x are equal, so the colour changes only with y, from the top down to the
        // view height.
        leftGradient = new LinearGradient(left,0,left,bottom-top,leftColors,stops, Shader.TileMode.CLAMP);
        rightGradient = new LinearGradient(left,0,left,bottom-top,rightColors,stops, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the dimension resources; the parent's measure specs are ignored.
        setMeasuredDimension(
                ResourceHelper.getDimensionById(R.dimen.progress_view_width),
                ResourceHelper.getDimensionById(R.dimen.progress_view_height)
        );
    }

    public final void setFraction(float fraction) {
        // Leaving count mode makes onDraw use the left-to-right layout driven by the fraction.
        countMode = false;
        this.fraction = fraction;
        invalidate();
    }
}
