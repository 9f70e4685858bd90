/*
 * Draws a 270° round-capped arc inset in its bounds and turns it once every 1.2 seconds. start
 * records the start time and begins a redraw loop, in which each draw asks for the next one while
 * the drawable is running. stop only ends that loop and leaves the arc where it was.
 */
package com.galberen.materialdialogs.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate spinner: an arc of a ring in one colour and border width that turns while it runs.
 * A ProgressBar starts it when it is set as the indeterminate drawable.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {
    private static final long TURN_MILLIS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float border;
    private long startTime;
    private boolean running;

    public CircularProgressDrawable(int color, int borderWidth) {
        border = borderWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Fraction of the current turn: 1500 ms after start gives 300 % 1200 / 1200 = 0.25.
        final float turn = (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS / (float) TURN_MILLIS;
        oval.set(getBounds());
        // The stroke is centred on the path, so insetting by half its width keeps the whole ring
        // inside the bounds.
        oval.inset(border / 2f, border / 2f);
        // -90° puts the arc's start at the top when turn is 0; at 0.25 the arc starts at the
        // right.
        canvas.drawArc(oval, turn * 360f - 90f, 270f, false, paint);
        if (running) {
            // Invalidating from draw schedules the next frame, which keeps the spin going.
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // Resetting the start time restarts the turn from the top; a second start while
            // running changes nothing.
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the ring leaves most of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
