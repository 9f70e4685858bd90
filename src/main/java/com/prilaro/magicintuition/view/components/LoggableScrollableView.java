/*
 * Draws a boolean array as one row of filled circles, one per entry, with the colour chosen by the
 * entry's value. The view's width grows with the array length, so a scroll container around it can
 * show every entry. setAnswerLog only stores the reference, so the array has to be set before
 * measuring, and a new layout and redraw must be requested when it changes.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public class LoggableScrollableView extends View {

    private boolean[] answerLog;
    private final Paint paint = new Paint();
    private float radius;
    private float gap;

    public LoggableScrollableView(Context context) {
        this(context, null);
    }

    public LoggableScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        gap = ResourceHelper.getDimensionById(R.dimen.loggable_view_gap);
        // The circle diameter equals the configured view height, so the circles exactly fill the
        // row vertically.
        radius = ResourceHelper.getDimensionById(R.dimen.loggable_view_height) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (answerLog == null) return;

        float circleLeft = radius;
        for (int i = 0, len = answerLog.length; i < len; i++) {
            paint.setColor(answerLog[i] ? ResourceHelper.spanColorA : ResourceHelper.spanColorB);
            canvas.drawCircle(circleLeft, radius, radius, paint);
            // Each step moves by one diameter plus the gap; for example, radius 10 and gap 4 put
            // the centres at 10, 34 and 58.
            circleLeft += (radius * 2 + gap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (answerLog == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Width is forced to the entry count times the truncated step, so 5 entries with a step of
        // 24 measure 120 pixels wide.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(answerLog.length * (int) (radius * 2 + gap), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionById(R.dimen.loggable_view_height), MeasureSpec.EXACTLY)
        );
    }

    public final void setAnswerLog(boolean[] answerLog) {
        this.answerLog = answerLog;
    }
}
