/*
 * Draws a circle split into equal pie sectors, outlines each one, and fills up to two picked
 * sectors. A finger lift inside a sector not yet on the selector stack becomes a selection, which
 * is pushed there and passed to GamePresenter. setNumParts has to come first: it installs the view
 * as its own touch listener, sets the sector count that drawing and hit testing divide by, and
 * clears the stack. Sector indices are 1-based and run clockwise from the top. firstPick and
 * secondPick are set from outside, drawn once, and reset to -1 at the end of onDraw.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.galberen.util.GeometryUtils;
import com.galberen.collections.IntStack;

public class SectorView extends View implements View.OnTouchListener, SharedBuffers {

    private int size;
    private int partCount;

    public int firstPick;
    public int secondPick;

    private float strokeWidth = ResourceHelper.getDimensionById(R.dimen.sector_game_circle_stroke);
    private final int innerColor;
    private final Paint paint;
    private final RectF bounds;
    private final PointF center;
    private final IntStack selector;

    public SectorView(Context context) {
        this(context, null);
    }

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color = ResourceHelper.spanColorA;
        float hsl[] = new float[3];
        Color.colorToHSV(color, hsl);
        // Index 1 of the HSV array is saturation; scaling it to 60% gives a paler version of the
        // primary span colour.
        hsl[1] *= 0.6F;
        innerColor = Color.HSVToColor(hsl);

        firstPick = -1;
        secondPick = -1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        bounds = new RectF();
        center = new PointF();
        selector = new IntStack();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ResourceHelper.secondaryTextColor);

        // This is each sector's sweep; for example, 8 parts give 45 degrees, starting from -90,
        // which Canvas treats as straight up.
        final float angle = 360F / partCount;
        float startAngle = -90;

        for (int i = 1; i <= partCount; i++) {
            canvas.drawArc(bounds, startAngle, angle, true, paint);
            startAngle += angle;
        }

        if (firstPick != -1) {
            paint.setStyle(Paint.Style.FILL);

            // A lone first pick uses the full span colour; when a second pick is shown too, the
            // first pick is drawn in the paler innerColor.
            if (secondPick == -1) paint.setColor(ResourceHelper.spanColorA);
            else paint.setColor(innerColor);

            // Converts the 1-based pick to its start angle; pick 3 of 8 starts at -90 + 90 = 0,
            // the three o'clock position.
            startAngle = -90 + ((firstPick - 1) * angle);
            canvas.drawArc(bounds, startAngle, angle, true, paint);
        }

        if (secondPick != -1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ResourceHelper.spanColorB);
            startAngle = -90 + ((secondPick - 1) * angle);
            canvas.drawArc(bounds, startAngle, angle, true, paint);
        }

        // Clearing the picks after each draw means a later redraw shows only outlines unless the
        // picks are set again.
        firstPick = -1;
        secondPick = -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The centre and bounds come from the measured square size, not from the layout edges, and
        // the bounds are inset by the stroke width.
        center.set(size / 2, size / 2);
        bounds.set(strokeWidth,  strokeWidth, size - strokeWidth, size - strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The side is the smaller of the two offered sizes, capped by the resource dimension; the
        // measure modes are ignored.
        size = width > height ? height : width;
        int max = ResourceHelper.getDimensionById(R.dimen.sector_game_circle_size);
        size = size > max ? max : size;

        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger lift counts, so a drag selects the sector where it ends.
        if (event.getAction() ==  MotionEvent.ACTION_UP) {

            PointF pos = new PointF(event.getX(), event.getY());
            final float angle = 360F / partCount;
            float low_degree = -90;
            float high_degree = low_degree + angle;

            for (int i=1; i<=partCount; i++) {
                float radius = bounds.width() / 2;
                // touch position relative to the circle center
                PointF offset = new PointF();
                offset.x = pos.x - center.x;
                offset.y = pos.y - center.y;
                // A point is in sector i when GeometryUtils.isDividingRadiusPosition is false for
                // the sector's starting radius and true for its ending one, and the point also
                // lies within the drawn circle's radius.
                boolean inSector = !GeometryUtils.isDividingRadiusPosition(offset, center.x, center.y, radius, low_degree)
                        && GeometryUtils.isDividingRadiusPosition(offset, center.x, center.y, radius, high_degree)
                        && offset.x * offset.x + offset.y * offset.y <= radius * radius;

                // The break stops the search at the first new match, so one lift selects at most
                // one sector; a lift on a sector already on the stack adds nothing.
                if (inSector && selector.indexOf(i) == -1) {
                    selector.push(i);
                    GamePresenter.setSelectedIndex(50, i);
                    break;
                }
                low_degree = high_degree;
                high_degree += angle;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener, so ACTION_UP arrives.
        return true;
    }

    public final void setNumParts(int numParts) {
        setOnTouchListener(this);
        partCount = numParts;
        // Clearing the stack makes every sector selectable again for the new sector count.
        selector.clear();
        invalidate();
    }
}
