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

/**
 * Draws a dotted band and a dashed centre line, up and down arrows at the right, and a row of
 * prebuilt candle bitmaps taken from trendLog, newest on the right. A touch reports the upper or
 * lower half.
 */
public class ForexGraphView extends View implements View.OnTouchListener, SharedBuffers {
    public static final float[] wideDashIntervals = new float[] {20f, 10f};
    public static final float[] narrowDashIntervals = new float[] {5f, 5f};

    private final DashPathEffect dotEffect = new DashPathEffect(narrowDashIntervals, 0f);
    private final DashPathEffect dashEffect = new DashPathEffect(wideDashIntervals, 0f);

    private final int dotStrokeWidth;
    private final int dashStrokeWidth;
    private final int dashDotColor;

    private final RectF drawBounds;

    private final Paint candlePaint;
    private final Paint linePaint;

    private ArrayList<Integer> trendLog;

    private final Bitmap arrowUpIcon;
    private final Bitmap arrowDownIcon;

    private Bitmap upCandleBitmap;
    private Bitmap downCandleBitmap;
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

    private void drawHorizontalLine(final Canvas canvas, final float heightY) {
        // A new Path is allocated on every call, and so on every onDraw.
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

        // Dotted lines sit candleHeight / 2 above and below the centre. Before the first onLayout,
        // candleHeight is 0 and both lines meet the centre line.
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

        // The newest candle starts two candle widths left of the right edge, vertically centred on
        // the midline.
        float chartX = drawBounds.right - 2 * candleWidth;
        float chartY = (drawBounds.bottom - candleHeight) / 2f;

        if (trendLog != null) {
            int idx = trendLog.size() - 1;
            int prevAgoSignum = 0;
            // Walks from the newest entry to older ones, one candleWidth to the left per entry,
            // until x passes -candleWidth or the log runs out.
            while (chartX > -candleWidth && idx >= 0) {
                int agoSignum = trendLog.get(idx);
                // Positive values draw the up bitmap, and zero or negative the down bitmap. A
                // repeat of the same direction shifts one candleHeight, so a run forms a staircase
                // toward the newest candle. A change of direction keeps the same y, and the newest
                // candle always sits in the centre band.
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

        drawBounds.set(0, 0, right - left, bottom - top);

        // A candle bitmap is a third of the shorter side. With a 900×600 view, candleAreaH is 200,
        // unit 20, interval 5, stroke 3 and width 200 + 50 = 250. That equals ten bars of unit +
        // interval.
        int candleAreaH = (int) Math.min(drawBounds.right, drawBounds.bottom) / 3;
        Paint paint = candlePaint;

        float unit = (float) candleAreaH / 10;
        float interval = unit * .25f;
        float strokeWidth = unit * .15f;

        int bgColor;
        // Both bitmaps are rebuilt on every onLayout, so a theme change only shows after a new
        // layout.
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

        Bitmap bmUp = Bitmap.createBitmap(
                candleAreaH + (int) Math.ceil(unit * 10 * .25f),
                candleAreaH,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bmUp);
        paint.setStrokeWidth(strokeWidth);
        startFromLeftPos = strokeWidth / 2f;
        // delta0 places each wick at the horizontal middle of its bar.
        delta0 = unit / 2f;

        // #1
        paint.setColor(ResourceHelper.primaryBrightColor);

        float aa01 = startFromLeftPos;
        float aa02 = aa01 + unit;
        float bb0 = 0.36f * cellSize + startFromLeftPos;
        float aa03 = aa01 + delta0;
        float aa04 = 0.123f * cellSize;

        // Heights are fractions of cellSize measured up from the bottom, so the top is cellSize
        // minus (offset + height).
        startFromTopPos = cellSize - bb0;
        endFromTopPos = cellSize - startFromLeftPos;
        canvas.drawRect(aa01, startFromTopPos, aa02, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, aa03, startFromTopPos, startFromTopPos - aa04);

        // #2
        startFromLeftPos += unit + interval;
        // Paint colour carries over to later bars until set again, so reordering bars changes
        // their colours.
        paint.setColor(bgColor);

        float aa05 = 0.21f * cellSize;
        float bb02 = 0.14f * cellSize;
        float rr = 0.086f * cellSize;

        startFromTopPos = cellSize - (aa05 + bb02);
        endFromTopPos = cellSize - bb02;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - rr);

        // #3
        startFromLeftPos += unit + interval;
        float paHeightLoc = unit;

        float aa06 = 0.13f * cellSize;
        float bb04 = 0.144f * cellSize;

        startFromTopPos = cellSize - (aa06 + bb04);
        endFromTopPos = cellSize - bb04;
        paint.setColor(ResourceHelper.primaryBrightColor);
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + paHeightLoc, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + rr);

        // #4
        startFromLeftPos += unit + interval;

        float aa08 = 0.26f * cellSize;
        float bb08 = 0.195f * cellSize;

        startFromTopPos = cellSize - (aa08 + bb08);
        endFromTopPos = cellSize - aa08;

        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + rr);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - rr);

        // #5
        startFromLeftPos += unit + interval;

        float aa12 = 0.44f * cellSize;
        float bb16 = 0.17f * cellSize;
        float aa13 = 0.072f * cellSize;

        startFromTopPos = cellSize - (aa12 + bb16);
        endFromTopPos = cellSize - aa12;

        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - aa13);

        // #6
        startFromLeftPos += unit + interval;
        paint.setColor(bgColor);

        float aa14 = 0.246f * cellSize;
        float bb22 = 0.355f * cellSize;
        float aa15 = 0.079f * cellSize;

        startFromTopPos = cellSize - (aa14 + bb22);
        endFromTopPos = cellSize - bb22;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + aa15);

        // #7
        startFromLeftPos += unit + interval;

        float bb34 = 0.319f * cellSize;

        startFromTopPos = cellSize - (aa06 + bb34);
        endFromTopPos = cellSize - bb34;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + rr);

        // #8
        startFromLeftPos += unit + interval;
        paint.setColor(ResourceHelper.primaryBrightColor);

        float aa18 = 0.333f * cellSize;
        float bb38 = 0.188f * cellSize;
        float aa20 = 0.101f * cellSize;

        startFromTopPos = cellSize - (aa18 + bb38);
        endFromTopPos = cellSize - aa18;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + aa20);

        // #9
        startFromLeftPos += unit + interval;

        float bb42 = 0.514f * cellSize;

        startFromTopPos = cellSize - (aa05 + bb42);
        endFromTopPos = cellSize - bb42;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, startFromTopPos, startFromTopPos - aa13);

        // #10
        startFromLeftPos += unit + interval;

        float bb44 = 0.716f * cellSize;
        float bb46 = 0.296f * cellSize;
        float aa22 = 0.116f * cellSize;

        // The two fractions add up to 1.012 × cellSize, above the bitmap top (-2.4 for cellSize
        // 200). Adding strokeWidth moves the top edge down into view.
        startFromTopPos = cellSize - (bb44 + bb46) + strokeWidth;
        endFromTopPos = cellSize - bb44;
        canvas.drawRect(startFromLeftPos, startFromTopPos, startFromLeftPos + unit, endFromTopPos, paint);
        ColorUtils.drawVerticalLine(canvas, paint, startFromLeftPos + delta0, endFromTopPos, endFromTopPos + aa22);

        upCandleBitmap = bmUp;

        // paint1 is the same Paint object as paint, so stroke width and the last colour carry over
        // from the up bitmap.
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
        float aa03_ = cellSize * .645f;
        paint1.setColor(bgColor);
        startFromTopPos = cellSize - (aa03_ + .369f * cellSize);
        endFromTopPos = cellSize - aa03_;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        // aa04, aa15, aa14 and aa20 are shared with the up bitmap, so changing them alters both
        // bitmaps.
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + aa04);

        // # 2
        startFromLeftPos1 += unit + interval;
        // aa05, aa06, aa08, aa12 and aa13 are reused here with new values. The up bitmap is
        // already drawn and keeps the old ones.
        aa05 = cellSize * .659f;
        paint1.setColor(ResourceHelper.primaryBrightColor);
        startFromTopPos = cellSize - (aa05 + .173f * cellSize);
        endFromTopPos = cellSize - aa05;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + aa15);

        // # 3
        startFromLeftPos1 += unit + interval;
        aa05 = cellSize * .826f;
        aa06 = cellSize * .115f;
        startFromTopPos = cellSize - (aa06 + aa05);
        endFromTopPos = cellSize - aa05;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + aa15);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .05f));

        // # 4
        startFromLeftPos1 += unit + interval;
        float aa07 = cellSize * .754f;
        paint1.setColor(bgColor);
        startFromTopPos = cellSize - (aa07 + .174f * cellSize);
        endFromTopPos = cellSize - aa07;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .058f));

        // # 5
        startFromLeftPos1 += unit + interval;
        aa08 = cellSize * .463f;
        startFromTopPos = cellSize - (aa08 + .311f * cellSize);
        endFromTopPos = cellSize - aa08;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .109f));
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .08f));

        // # 6
        startFromLeftPos1 += unit + interval;
        float aa09 = cellSize * .282f;
        startFromTopPos = cellSize - (aa09 + .202f * cellSize);
        endFromTopPos = cellSize - aa09;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, endFromTopPos, endFromTopPos + (cellSize * .087f));

        // # 7
        startFromLeftPos1 += unit + interval;
        float aa10 = cellSize * .297f;
        startFromTopPos = cellSize - (aa14 + aa10);
        endFromTopPos = cellSize - aa10;
        paint1.setColor(ResourceHelper.primaryBrightColor);
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .05f));

        // # 8
        startFromLeftPos1 += unit + interval;
        float aa11 = cellSize * .529f;
        startFromTopPos = cellSize - (.137f * cellSize + aa11);
        endFromTopPos = cellSize - aa11;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .065f));

        // # 9
        startFromLeftPos1 += unit + interval;
        aa12 = cellSize * .427f;
        startFromTopPos = cellSize - (.232f * cellSize + aa12);
        paint1.setColor(bgColor);
        endFromTopPos = cellSize - aa12;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - (cellSize * .087f));

        // # 10
        startFromLeftPos1 += unit + interval;
        aa13 = cellSize * .442f;
        startFromTopPos = cellSize - (aa13 + 0);
        endFromTopPos = cellSize - 0;
        canvas1.drawRect(startFromLeftPos1, startFromTopPos, startFromLeftPos1 + unit, endFromTopPos, paint1);
        ColorUtils.drawVerticalLine(canvas1, paint1, startFromLeftPos1 + delta0, startFromTopPos, startFromTopPos - aa20);

        downCandleBitmap = bmDown;

        // Both bitmaps have the same size, so the down bitmap alone sets the candle step used in
        // onDraw.
        candleHeight = downCandleBitmap.getHeight();
        candleWidth = downCandleBitmap.getWidth();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // A touch at or below the midline gives -1 and above gives 1. Returning false leaves the
        // event unconsumed.
        GamePresenter.setSelectedIndex(101, event.getY() >= drawBounds.bottom / 2f ? -1 : 1);
        return false;
    }

    /**
     * The list is stored as given, and no invalidate is called here, so a redraw needs a separate
     * request.
     */
    public final void setTrendLog(final ArrayList<Integer> trendLog) {
        this.trendLog = trendLog;
    }
}
