/*
 * Draws a candlestick strip across the middle of the view. A dashed centre line has a dotted guide
 * line half a candle height above and below it, and up and down arrows sit at the right. onLayout
 * sizes two bitmaps from the bounds and paints ten fixed candles into each, one rising and one
 * falling. onDraw then tiles those bitmaps leftward from the newest trendLog entry, stepping each
 * one up or down so runs in the same direction form a staircase. A touch reports to GamePresenter
 * whether it landed above or below the centre line. The bitmaps and candle size exist only after a
 * layout pass, and setTrendLog keeps the caller's own list.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ColorUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.util.ArrayList;

public class ForexGraphView extends View implements View.OnTouchListener, SharedBuffers {
    /**
     * On and off lengths in pixels: the wide pair draws the centre dashed line and the narrow pair
     * the two dotted guide lines.
     */
    public static final float[] wideDashIntervals = new float[] {20f, 10f};
    public static final float[] narrowDashIntervals = new float[] {5f, 5f};

    private final DashPathEffect dotEffect = new DashPathEffect(narrowDashIntervals, 0f);
    private final DashPathEffect dashEffect = new DashPathEffect(wideDashIntervals, 0f);

    private final int dotStrokeWidth;
    private final int dashStrokeWidth;
    private final int dashDotColor;

    private final RectF drawBounds;

    /**
     * Shared by every candle in both bitmaps. Each setColor stays in force until the next one, so
     * candles without their own call reuse the previous colour.
     */
    private final Paint candlePaint;
    private final Paint linePaint;

    /**
     * One signed value per step, oldest first. A positive value draws the rising bitmap, and zero
     * or less draws the falling one.
     */
    private ArrayList<Integer> trendLog;

    private final Bitmap arrowUpIcon;
    private final Bitmap arrowDownIcon;

    private Bitmap upCandleBitmap;
    private Bitmap downCandleBitmap;
    /**
     * Both are taken from the falling bitmap in onLayout; the two bitmaps are created with the
     * same size.
     */
    private int candleHeight;
    private int candleWidth;


    public ForexGraphView(Context context) {
        this(context, null);
    }

    public ForexGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        candlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arrowUpIcon = BitmapCache.getBitmap(R.drawable.ic_arrow_up);
        arrowDownIcon = BitmapCache.getBitmap(R.drawable.ic_arrow_down);

        dotStrokeWidth = ResourceHelper.getDimensionById(R.dimen.forex_game_dot_stroke);
        dashStrokeWidth = ResourceHelper.getDimensionById(R.dimen.forex_game_dash_stroke);
        dashDotColor = ResourceHelper.getColor(R.color.dash_dot_line);

        drawBounds = new RectF();
        setOnTouchListener(this);
    }

    /**
     * Builds a new Path each call; the line spans the full width at the given y, using linePaint
     * as the caller configured it.
     */
    private void drawHorizontalLine(final Canvas canvas, final float heightY) {
        final Path linePath = new Path();
        linePath.moveTo(0, heightY);
        linePath.lineTo(drawBounds.right, heightY);
        canvas.drawPath(linePath, linePaint);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // General: lines drawing
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(dashDotColor);
        linePaint.setStrokeWidth(dotStrokeWidth);
        linePaint.setPathEffect(dotEffect);

        // candleHeight / 2 is integer division, so these guides match the top and bottom edges of
        // a centred bitmap to within half a pixel for an odd height.
        drawHorizontalLine(canvas, drawBounds.bottom / 2f - candleHeight / 2);
        drawHorizontalLine(canvas, drawBounds.bottom / 2f + candleHeight / 2);

        linePaint.setStrokeWidth(dashStrokeWidth);
        linePaint.setPathEffect(dashEffect);

        drawHorizontalLine(canvas, drawBounds.bottom / 2f);

        // General: arrows drawing
        int arrowWidth = arrowUpIcon.getWidth();
        // up
        canvas.drawBitmap(
                arrowUpIcon,
                drawBounds.right - arrowWidth - candleWidth / 3,
                drawBounds.bottom / 2f - arrowWidth - (candleHeight / 2 - arrowWidth) / 2,
                linePaint
        );
        // down
        canvas.drawBitmap(
                arrowDownIcon,
                drawBounds.right - arrowWidth - candleWidth / 3,
                drawBounds.bottom / 2f + (candleHeight / 2 - arrowWidth) / 2,
                linePaint
        );

        // The newest candle starts two bitmap widths in from the right edge and is centred
        // vertically.
        float chartX = drawBounds.right - 2 * candleWidth;
        float chartY = (drawBounds.bottom - candleHeight) / 2f;

        if (trendLog != null) {
            int idx = trendLog.size() - 1;
            int prevAgoSignum = 0;
            // Walks from the newest entry to older ones, one candleWidth to the left per entry,
            // until x passes -candleWidth or the log runs out.
            while (chartX > -candleWidth && idx >= 0) {
                // Two ups in a row move the older one down a candle height, and two downs move it
                // up; a change of direction keeps the same y. Example with log [1, 1, -1]: the -1
                // is drawn at y0, the middle 1 also at y0, and the oldest 1 at y0 + candleHeight,
                // each one a candleWidth further left.
                int agoSignum = trendLog.get(idx);
                if (agoSignum > 0) {
                    if (prevAgoSignum > 0) {
                        chartY += candleHeight;
                    }
                    canvas.drawBitmap(upCandleBitmap, chartX, chartY, linePaint);
                } else {
                    if (prevAgoSignum < 0) {
                        chartY -= candleHeight;
                    }
                    canvas.drawBitmap(downCandleBitmap, chartX, chartY, linePaint);
                }
                prevAgoSignum = agoSignum;
                idx--;
                chartX -= candleWidth;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Local coordinates: drawBounds starts at 0,0 whatever the view's position in its parent.
        drawBounds.set(0, 0, right - left, bottom - top);

        // Everything scales from a third of the shorter side: a 900 × 600 view gives candleAreaH
        // 200, unit 20, interval 5 and strokeWidth 3.
        int candleAreaH = (int) Math.min(drawBounds.right, drawBounds.bottom) / 3;
        Paint paint = candlePaint;

        // unit is one candle body width, and interval is the gap between candles.
        float unit = (float) candleAreaH / 10;
        float interval = unit * .25f;
        float strokeWidth = unit * .15f;

        int bgColor;
        if (Prefs.isBlackTheme()) {
            bgColor = ResourceHelper.getColor(R.color.secondary_light_dark_theme);
        } else {
            bgColor = Color.BLACK;
        }

        float startFromLeftPos;
        float startFromTopPos;
        float endFromTopPos;
        float delta0;

        float cellSize = (float) candleAreaH;

        // Width adds a quarter of candleAreaH: 200 + 50 = 250. That holds ten 20 px bodies with
        // nine 5 px gaps starting at x 1.5 and ending at 246.5.
        Bitmap bmUp = Bitmap.createBitmap(
                candleAreaH + (int) Math.ceil(unit * 10 * .25f),
                candleAreaH,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bmUp);
        paint.setStrokeWidth(strokeWidth);
        // Starting half a stroke in keeps the stroked left edge of the first body inside the
        // bitmap.
        startFromLeftPos = strokeWidth / 2f;
        delta0 = unit / 2f;

        // #1
        paint.setColor(ResourceHelper.primaryBrightColor);

        // Heights are measured up from the bitmap bottom as fractions of cellSize and then
        // subtracted from cellSize to get canvas y. With cellSize 200, candle 1's body top is at
        // 200 - 73.5 = 126.5 and its bottom at 198.5.
        float bodyTop1 = 0.36f * cellSize + startFromLeftPos;
        float wickLength1 = 0.123f * cellSize;

        startFromTopPos = cellSize - bodyTop1;
        endFromTopPos = cellSize - startFromLeftPos;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        // The y pair runs from the body top to wickLength1 above it. Later calls add the length
        // instead, so the wick runs below the bottom edge.
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - wickLength1);

        // #2
        startFromLeftPos += unit + interval;
        paint.setColor(bgColor);

        float bodyHeight2 = 0.21f * cellSize;
        float bodyBottom2 = 0.14f * cellSize;
        float wickLength2 = 0.086f * cellSize;

        // Candle 2's body height and body bottom are both fractions of cellSize: with cellSize 200
        // it spans y 130 to 172.
        startFromTopPos = cellSize - (bodyHeight2 + bodyBottom2);
        endFromTopPos = cellSize - bodyBottom2;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - wickLength2);

        // #3
        startFromLeftPos += unit + interval;

        float bodyHeight3 = 0.13f * cellSize;
        float bodyBottom3 = 0.144f * cellSize;

        startFromTopPos = cellSize - (bodyHeight3 + bodyBottom3);
        endFromTopPos = cellSize - bodyBottom3;
        paint.setColor(ResourceHelper.primaryBrightColor);
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        // wickLength2 also sets the wicks of candles 4 and 7.
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength2);

        // #4
        startFromLeftPos += unit + interval;

        float bodyBottom4 = 0.26f * cellSize;
        float bodyHeight4 = 0.195f * cellSize;

        startFromTopPos = cellSize - (bodyBottom4 + bodyHeight4);
        endFromTopPos = cellSize - bodyBottom4;

        // No setColor comes before candles 4 and 5, so they keep candle 3's bright colour. Candle
        // 7 keeps the background colour set for candle 6, and candles 9 and 10 keep the bright
        // colour set for candle 8.
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength2);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - wickLength2);

        // #5
        startFromLeftPos += unit + interval;

        float bodyBottom5 = 0.44f * cellSize;
        float bodyHeight5 = 0.17f * cellSize;
        float wickLength5 = 0.072f * cellSize;

        startFromTopPos = cellSize - (bodyBottom5 + bodyHeight5);
        endFromTopPos = cellSize - bodyBottom5;

        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - wickLength5);

        // #6
        startFromLeftPos += unit + interval;
        paint.setColor(bgColor);

        float bodyHeight6 = 0.246f * cellSize;
        float bodyBottom6 = 0.355f * cellSize;
        float wickLength6 = 0.079f * cellSize;

        startFromTopPos = cellSize - (bodyHeight6 + bodyBottom6);
        endFromTopPos = cellSize - bodyBottom6;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength6);

        // #7
        startFromLeftPos += unit + interval;

        float bodyBottom7 = 0.319f * cellSize;

        // Candle 7 reuses candle 3's body height, and candle 9 reuses candle 2's.
        startFromTopPos = cellSize - (bodyHeight3 + bodyBottom7);
        endFromTopPos = cellSize - bodyBottom7;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength2);

        // #8
        startFromLeftPos += unit + interval;
        paint.setColor(ResourceHelper.primaryBrightColor);

        float bodyBottom8 = 0.333f * cellSize;
        float bodyHeight8 = 0.188f * cellSize;
        float wickLength8 = 0.101f * cellSize;

        startFromTopPos = cellSize - (bodyBottom8 + bodyHeight8);
        endFromTopPos = cellSize - bodyBottom8;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength8);

        // #9
        startFromLeftPos += unit + interval;

        float bodyBottom9 = 0.514f * cellSize;

        startFromTopPos = cellSize - (bodyHeight2 + bodyBottom9);
        endFromTopPos = cellSize - bodyBottom9;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - wickLength5);

        // #10
        startFromLeftPos += unit + interval;

        float bodyBottom10 = 0.716f * cellSize;
        float bodyHeight10 = 0.296f * cellSize;
        float wickLength10 = 0.116f * cellSize;

        // Adding strokeWidth lowers the top of the tallest body back into the bitmap: with
        // cellSize 200 and strokeWidth 3, 200 - 202.4 + 3 = 0.6.
        startFromTopPos = cellSize - (bodyBottom10 + bodyHeight10) + strokeWidth;
        endFromTopPos = cellSize - bodyBottom10;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + wickLength10);

        upCandleBitmap = bmUp;

        // Same candlePaint object as paint. The falling bitmap uses the same start offset, unit,
        // interval and bottom-up measurements as the rising one.
        Paint paint1 = candlePaint;

        if (Prefs.isBlackTheme()) {
            bgColor = ResourceHelper.getColor(R.color.secondary_light_dark_theme);
        } else {
            bgColor = Color.BLACK;
        }

        float startFromLeftPos1 = strokeWidth / 2f;

        Bitmap bmDown = Bitmap.createBitmap(
                candleAreaH + (int) Math.ceil(unit * 10 * .25f),
                candleAreaH,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas1 = new Canvas(bmDown);
        paint1.setStrokeWidth(strokeWidth);

        // # 1
        float downBodyBottom1 = cellSize * .645f;
        paint1.setColor(bgColor);
        startFromTopPos = cellSize - (downBodyBottom1 + .369f * cellSize);
        endFromTopPos = cellSize - downBodyBottom1;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        // wickLength1, wickLength6, bodyHeight6 and wickLength8 are shared with the up bitmap, so
        // changing them alters both bitmaps.
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + wickLength1);

        // # 2
        startFromLeftPos1 += unit + interval;
        float downBodyBottom2 = cellSize * .659f;
        paint1.setColor(ResourceHelper.primaryBrightColor);
        startFromTopPos = cellSize - (downBodyBottom2 + .173f * cellSize);
        endFromTopPos = cellSize - downBodyBottom2;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + wickLength6);

        // # 3
        startFromLeftPos1 += unit + interval;
        float downBodyBottom3 = cellSize * .826f;
        float downBodyHeight3 = cellSize * .115f;
        // No setColor here, so candle 3 stays bright from candle 2. Likewise candles 5 and 6 keep
        // candle 4's background colour, candle 8 keeps candle 7's bright colour, and candle 10
        // keeps candle 9's background colour.
        startFromTopPos = cellSize - (downBodyHeight3 + downBodyBottom3);
        endFromTopPos = cellSize - downBodyBottom3;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + wickLength6);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .05f));

        // # 4
        startFromLeftPos1 += unit + interval;
        float downBodyBottom4 = cellSize * .754f;
        paint1.setColor(bgColor);
        startFromTopPos = cellSize - (downBodyBottom4 + .174f * cellSize);
        endFromTopPos = cellSize - downBodyBottom4;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .058f));

        // # 5
        startFromLeftPos1 += unit + interval;
        float downBodyBottom5 = cellSize * .463f;
        startFromTopPos = cellSize - (downBodyBottom5 + .311f * cellSize);
        endFromTopPos = cellSize - downBodyBottom5;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .109f));
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .08f));

        // # 6
        startFromLeftPos1 += unit + interval;
        float downBodyBottom6 = cellSize * .282f;
        startFromTopPos = cellSize - (downBodyBottom6 + .202f * cellSize);
        endFromTopPos = cellSize - downBodyBottom6;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .087f));

        // # 7
        startFromLeftPos1 += unit + interval;
        float downBodyBottom7 = cellSize * .297f;
        startFromTopPos = cellSize - (bodyHeight6 + downBodyBottom7);
        endFromTopPos = cellSize - downBodyBottom7;
        paint1.setColor(ResourceHelper.primaryBrightColor);
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .05f));

        // # 8
        startFromLeftPos1 += unit + interval;
        float downBodyBottom8 = cellSize * .529f;
        startFromTopPos = cellSize - (.137f * cellSize + downBodyBottom8);
        endFromTopPos = cellSize - downBodyBottom8;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .065f));

        // # 9
        startFromLeftPos1 += unit + interval;
        float downBodyBottom9 = cellSize * .427f;
        startFromTopPos = cellSize - (.232f * cellSize + downBodyBottom9);
        paint1.setColor(bgColor);
        endFromTopPos = cellSize - downBodyBottom9;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .087f));

        // # 10
        startFromLeftPos1 += unit + interval;
        float downBodyHeight10 = cellSize * .442f;
        // The last falling body rests on the bitmap bottom: with cellSize 200 it spans y 111.6 to
        // 200.
        startFromTopPos = cellSize - (downBodyHeight10 + 0);
        endFromTopPos = cellSize - 0;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - wickLength8);

        downCandleBitmap = bmDown;

        // Until the first layout these stay 0 and both bitmaps stay null.
        candleHeight = downCandleBitmap.getHeight();
        candleWidth = downCandleBitmap.getWidth();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The y test uses the same centre line as onDraw: a touch at or below it passes -1 and
        // above it passes +1. Returning false leaves the event to the view's own handling.
        GamePresenter.setSelectedIndex(101, event.getY() >= drawBounds.bottom / 2f ? -1 : 1);
        return false;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show on the next
     * draw.
     */
    public final void setTrendLog(final ArrayList<Integer> trendLog) {
        this.trendLog = trendLog;
    }
}
