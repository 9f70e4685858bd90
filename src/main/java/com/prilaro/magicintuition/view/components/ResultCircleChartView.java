/*
 * Draws a ring over its text, split into two arcs: the wrong share in one colour starting at the
 * top and running clockwise, and the correct share in another colour following it. The public
 * correctCount and wrongCount fields set the arc sizes. onMeasure picks a square size capped by a
 * dimension resource, onLayout centres that square and sets the stroke width and arc bounds, and
 * onDraw uses both.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class ResultCircleChartView extends TextView {

    private int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds;
    public int correctCount;
    public int wrongCount;

    public ResultCircleChartView(Context context) {
        this(context, null);
    }

    public ResultCircleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the degrees per answer; for example, 3 correct and 1 wrong give 90, so the wrong
        // arc spans 90 degrees and the correct arc 270.
        final float angle = 360f / (correctCount + wrongCount);

        paint.setColor(ResourceHelper.spanColorB);
        // Each arc starts slightly earlier and grows by the same amount, so neighbouring arcs
        // overlap a little and no seam shows between them.
        float overlapDegrees = 0.4f;
        canvas.drawArc(bounds, -90 - overlapDegrees, wrongCount * angle + overlapDegrees, false, paint);

        paint.setColor(ResourceHelper.spanColorA);
        canvas.drawArc(bounds, -90 + wrongCount * angle - overlapDegrees, correctCount * angle + overlapDegrees, false, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The given box is replaced by a size-by-size square centred in the spare space; for
        // example, a box 300 tall with size 200 gives squareTop 50 and bottom 250.
        int squareTop = (bottom - top - size) / 2;
        bottom = squareTop + size;
        int squareLeft = (right - left - size) / 2;
        right = squareLeft + size;
        super.onLayout(changed, squareLeft, squareTop, right, bottom);
        if (size <= 0) return;
        // The stroke is 8% of the size, and the arc bounds are inset by that much on each side so
        // the stroke stays inside the square; size 200 gives a stroke of 16 and an inset of 16.
        float sizeDif = size * 0.08f;
        paint.setStrokeWidth(sizeDif);
        bounds.set(squareLeft + sizeDif, squareTop + sizeDif, right - sizeDif, bottom - sizeDif);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is the offered width minus horizontal padding, capped by the resource; the
        // height spec plays no part.
        int desired = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int max = getResources().getDimensionPixelSize(R.dimen.result_chart_size);
        size = desired;
        size = size > max ? max : size;
        // обязываем вью быть квадратом
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
    }
}
