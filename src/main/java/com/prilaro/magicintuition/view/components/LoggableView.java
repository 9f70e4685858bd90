/*
 * Draws the tail of a Boolean list as a row of filled circles sized from the view's laid-out
 * height, showing only as many of the latest entries as fit across the width. onLayout derives the
 * radius and visible count that getFrom and onDraw rely on, so drawing uses the values from the
 * most recent layout.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

import java.util.ArrayList;

public class LoggableView extends View {

    private ArrayList<Boolean> answerLog;
    private final Paint paint = new Paint();
    private float radius;
    private float gap;
    private int visibleCount;

    public LoggableView(Context context) {
        this(context, null);
    }

    public LoggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        gap = ResourceHelper.getDimensionById(R.dimen.loggable_view_gap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The height is halved with integer division before widening to float, so an odd height of
        // 21 gives a radius of 10.
        radius = (bottom - top) / 2;
        visibleCount = (int) ((right - left) / (radius * 2 + gap));
    }

    private int getFrom() {
        // This is the start index that keeps the last visibleCount entries; for example, 12
        // entries with 8 visible start at index 4, and a shorter list starts at 0.
        return answerLog.size() > visibleCount ? answerLog.size() - visibleCount : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (answerLog == null) return;

        float circleLeft = radius;
        // The first drawn entry sits at the left edge whatever its index, so older entries drop
        // off the left as the list grows.
        for (int i = getFrom(), len = answerLog.size(); i < len; i++) {
            paint.setColor(answerLog.get(i) ? ResourceHelper.spanColorA : ResourceHelper.spanColorB);
            canvas.drawCircle(circleLeft, radius, radius, paint);
            circleLeft += (radius * 2 + gap);
        }
    }

    public final void setAnswerLog(ArrayList<Boolean> answerLog) {
        this.answerLog = answerLog;
    }
}
