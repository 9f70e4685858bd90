/*
 * Draws a paged bar chart of percentage values, one bar per timeUnit period with the newest at the
 * right, over a 0 to 100 grid. It adds labels, and separators where the month or year changes.
 * onLayout fixes how many bars fit (pageCount) and the plot height. dateOffset counts periods back
 * from the current one and, together with pageCount, defines the range from getStartDate and
 * getEndDate. Short taps in the outer quarters page that range and ask AppRouter to load stats. A
 * long press toasts the value and date of the bar under the finger. Every date helper resets one
 * shared Calendar to the current time first.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.data.stats.PercentValue;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.galberen.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StatGraphView extends View
        implements View.OnLongClickListener, View.OnTouchListener,
        SharedBuffers {

    /**
     * Dash patterns given as on/off lengths in pixels: long dashes for the 50% line, short dashes
     * for the finer grid.
     */
    public static final  float[]            longDashIntervals  =
            { 16f, 10f };
    public static final  float[]            shortDashIntervals = { 5f, 5f };
    /**
     * Indexed so that 0 is the leftmost bar and pageCount - 1 the rightmost. A shorter list leaves
     * the rightmost bars at zero height.
     */
    public               ArrayList<PercentValue>  statValues;
    protected            float              heightDp;
    /**
     * The field whose change between neighbouring bars triggers a separator: YEAR when bars are
     * months, otherwise MONTH.
     */
    protected            int                calendarField;
    protected            int                viewWidth,
            viewHeight;
    /**
     * Measured at fontSize in the constructor.
     */
    protected final      float              ascent, textLineHeight;
    private final        Paint              textPaint          = new Paint(
            Paint.ANTI_ALIAS_FLAG );
    private final        Paint              gridPaint;
    private final        Paint              barPaint;
    private final        Calendar           calendar;
    private final        int                barWidth;
    private final        int                fontSize,
            smallFontSize,
            vertPadding,
            horizPadding,
            intuitionMargin;
    private final        DashPathEffect     shortDashEffect;
    private final DashPathEffect longDashEffect;
    private final String intuitionLabel;
    private final float  gridStrokeWidth;
    /**
     * The number of bars per page, set in onLayout; it is also the step by which scrolling moves
     * dateOffset.
     */
    private              int                pageCount,
            plotHeight;
    private              Path               gridPath;
    /**
     * The offset in timeUnit steps from the current period to the newest shown bar: 0 shows the
     * current period, and negative values show older ones.
     */
    private              int dateOffset;
    private              int timeUnit = Calendar.YEAR;
    private              SimpleDateFormat   dayFormat, monthFormat,
            fullDateFormat;
    /**
     * Recorded on ACTION_DOWN because onLongClick receives no coordinates.
     */
    private              float touchDownX, touchDownY;
    /**
     * Set by onLongClick so that the ACTION_UP ending the long press is not taken as a paging tap.
     */
    private              boolean            longPressed;

    public StatGraphView(final Context context) {
        this( context, null );
    }

    public  StatGraphView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        textPaint.setStyle( Paint.Style.FILL );
        gridPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        gridPaint.setStyle( Paint.Style.STROKE );
        barPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        barPaint.setStyle( Paint.Style.FILL );
        barPaint.setColor( ResourceHelper.primaryBrightColor );

        calendar = Calendar.getInstance();
        gridPath = new Path();
        setTimeUnit( Prefs.getStatTimeUnit() );

        this.shortDashEffect = new DashPathEffect( shortDashIntervals, 0 );
        this.longDashEffect = new DashPathEffect( longDashIntervals, 0 );

        this.barWidth = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_bar_size );
        this.fontSize = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_graph_font_size );
        this.smallFontSize = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_graph_small_font_size );
        this.vertPadding = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_graph_vert_padding );
        this.horizPadding = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_graph_horiz_padding );
        this.intuitionMargin = ResourceHelper.getDimensionById(
                R.dimen.stat_frag_intuition_text_margin );
        this.intuitionLabel = ResourceHelper.getString( R.string.intuition );

        this.textPaint.setTextSize( fontSize );
        this.ascent = Math.abs( textPaint.ascent() );
        this.textLineHeight = ascent + Math.abs( textPaint.descent() );
        this.gridStrokeWidth = ResourceHelper.getStripSize();

        // Both listeners are registered. onTouch returns false for the events it does not consume,
        // so the view's own long-click detection still sees them.
        this.setLongClickable( true );
        this.setOnLongClickListener( this );
        this.setOnTouchListener( this );
    }

    /**
     * Puts the calendar on the newest shown period; onDraw and onLongClick step back from there
     * one bar at a time.
     */
    private void moveByOffsetAndTruncate() {
        calendar.setTimeInMillis( System.currentTimeMillis() );
        calendar.add( timeUnit, dateOffset );
        DateUtils.truncateCalendar( calendar, timeUnit );
    }

    /**
     * The same steps as moveByOffsetAndTruncate in the opposite order; the range getters use this
     * one.
     */
    private void truncateAndMoveByOffset() {
        calendar.setTimeInMillis( System.currentTimeMillis() );
        DateUtils.truncateCalendar( calendar, timeUnit );
        calendar.add( timeUnit, dateOffset );
    }

    /**
     * Moves one page toward the present but never past offset 0. For example, offset -7 with
     * pageCount 10 becomes 0; at 0 nothing happens, not even a reload.
     */
    public final void scrollForward() {
        if ( dateOffset < 0 ) {
            dateOffset = Math.min( dateOffset + pageCount, 0 );
            AppRouter.loadStatsAsync( getStartDate(), getEndDate() );
            invalidate();
        }
    }

    /**
     * Backward paging has no lower bound. The redraw uses statValues as they stand until new
     * values are assigned.
     */
    public final void scrollBackward() {
        dateOffset -= pageCount;
        AppRouter.loadStatsAsync( getStartDate(), getEndDate() );
        invalidate();
    }

    public final int getDateOffset() {
        return dateOffset;
    }

    /**
     * Only stores the offset; it triggers no reload or redraw.
     */
    public final void setDateOffset( final int dateOffset ) {
        this.dateOffset = dateOffset;
    }

    /**
     * Returns the point one timeUnit after the newest shown period.
     */
    public final long getEndDate() {
        truncateAndMoveByOffset();
        calendar.add( timeUnit, 1 );
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the point pageCount - 1 periods before the newest shown period. With pageCount 12,
     * the range up to getEndDate spans 12 periods.
     */
    public final long getStartDate() {
        truncateAndMoveByOffset();
        calendar.add( timeUnit, 1 - pageCount );
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw( canvas );

        // Grid lines sit at tenths of plotHeight, and startY is the 50% line at half height.
        final float minInterval = plotHeight / 10.0f,
                            startY      = plotHeight - minInterval * 5,
                            gridStart   = 0,
                            gridEnd     = viewWidth;

        // The rightmost bar starts two bar widths from the right edge, and each step left moves
        // two more widths.
        float y, barTop, barStartX = viewWidth - barWidth * 2;
        int   i;
        // heightDp comes from onLayout. The 180, 240 and 300 thresholds switch label and grid
        // density on for taller views.
        boolean isDetailed = heightDp > 300;

        // base
        gridPaint.setColor( ResourceHelper.primaryTextColor );
        gridPaint.setStrokeWidth( gridStrokeWidth );
        canvas.drawLine( gridStart, plotHeight, gridEnd, plotHeight, gridPaint );

        // intuition quorum
        gridPaint.setPathEffect( longDashEffect );
        y = startY;
        gridPath.reset();
        gridPath.moveTo( gridStart, y );
        gridPath.lineTo( gridEnd, y );
        gridPaint.setColor( ResourceHelper.quorumLineColor );
        canvas.drawPath( gridPath, gridPaint );

        // top line
        gridPaint.setColor( ResourceHelper.topLineColor );
        gridPath.reset();
        gridPath.moveTo( gridStart, gridStrokeWidth );
        gridPath.lineTo( gridEnd, gridStrokeWidth );
        canvas.drawPath( gridPath, gridPaint );

        // small grid
        if ( !isDetailed ) {
            // Short dashes are set only when the view is not detailed. In detailed mode, the long
            // dash set for the 50% line stays on for these tenth lines.
            gridPaint.setStrokeWidth( 0 );
            gridPaint.setPathEffect( shortDashEffect );
        }
        // The nine tenth lines, minus the 50% line already drawn, go into one path and a single
        // draw call; a stroke width of 0 draws hairlines.
        gridPath.reset();
        gridPaint.setStrokeWidth( 0 );
        for ( i = 1; i < 10; i++ ) {
            y = plotHeight - i * minInterval;
            if ( i == 5 ) {
                continue;
            }
            gridPath.moveTo( gridStart, y );
            gridPath.lineTo( gridEnd, y );
        }
        canvas.drawPath( gridPath, gridPaint );

        // smaller grid
        if ( isDetailed ) {
            // Odd twentieths fall halfway between the tenth lines, adding ten short-dashed lines.
            final float smInt = plotHeight / 20.0f;
            gridPaint.setStrokeWidth( 0 );
            gridPaint.setPathEffect( shortDashEffect );
            gridPath.reset();
            for ( i = 1; i <= 20; i += 2 ) {
                y = plotHeight - i * smInt;
                gridPath.moveTo( gridStart, y );
                gridPath.lineTo( gridEnd, y );
            }
            canvas.drawPath( gridPath, gridPaint );
        }

        // Cleared so that the separators in the bar loop are drawn solid.
        gridPaint.setPathEffect( null );

        // column labels
        textPaint.setTextSize( fontSize );
        textPaint.setColor( ResourceHelper.primaryTextColor );
        // Text y values are baselines. The 0 and 50 labels sit intuitionMargin above their lines,
        // and the 100 label sits just below the top.
        if ( heightDp > 180 ) {
            canvas.drawText( "0", horizPadding,
                    plotHeight - intuitionMargin,
                    textPaint );
        }
        if ( heightDp > 240 ) {
            canvas.drawText( "50", horizPadding,
                    (plotHeight / 2) - intuitionMargin,
                    textPaint );
        }
        canvas.drawText( "100", horizPadding,
                (ascent * 0.8f) + intuitionMargin,
                textPaint );

        textPaint.setTextSize( smallFontSize );
        textPaint.setColor( ResourceHelper.secondaryTextColor );
        if ( isDetailed ) {
            canvas.drawText( "25", horizPadding,
                    plotHeight - 5 * (plotHeight / 20.0f) - intuitionMargin,
                    textPaint );
            canvas.drawText( "75", horizPadding,
                    plotHeight - 15 * (plotHeight / 20.0f) - intuitionMargin,
                    textPaint );
        }

        // Placed below the 100 label, one large text line plus one small ascent from the top.
        canvas.drawText( intuitionLabel, horizPadding,
                textLineHeight + Math.abs( textPaint.ascent() ),
                textPaint );

        // bars, axis, labels
        textPaint.setTextSize( fontSize );
        textPaint.setColor( ResourceHelper.primaryTextColor );
        gridPaint.setStrokeWidth( gridStrokeWidth );
        // The calendar now holds the newest bar's period; the loop walks back one period per bar,
        // from right to left.
        moveByOffsetAndTruncate();
        int lastDate = calendar.get( calendarField );
        int nowDate;

        for ( i = pageCount - 1; i >= 0; i-- ) {
            canvas.drawText( dayFormat.format( calendar.getTime() ), barStartX,
                    plotHeight + textLineHeight, textPaint );
            // Bar height is value percent of plotHeight, e.g. 75 with plotHeight 400 puts the top
            // at 100. A missing entry or a value of 0 gives a zero-height bar.
            barTop = (statValues == null || i >= statValues.size() || i <
                    0) ? plotHeight :
                    (statValues.get( i ).value != 0f) ? plotHeight *
                            (100.0f - statValues.get( i ).value) / 100.0f :
                            plotHeight;
            canvas.drawRect( barStartX, barTop, barStartX +
                    barWidth, plotHeight, barPaint );

            calendar.add( timeUnit, -1 );
            nowDate = calendar.get( calendarField );
            // When the month (or the year, for month bars) changes between this bar and the one to
            // its left, a full-height line is drawn in the gap. Both periods are labelled at the
            // bottom: the newer to the right of the line, the older right-aligned to its left
            // using its measured width.
            if ( lastDate != nowDate ) {
                textPaint.setTextSize( smallFontSize );
                textPaint.setColor( ResourceHelper.secondaryTextColor );
                canvas.drawLine( barStartX - barWidth / 2, viewHeight, barStartX
                        - barWidth / 2, 1, gridPaint );

                // Steps forward to label the newer period and then back again, so the calendar
                // ends one period before this bar for the next iteration.
                calendar.add( timeUnit, 1 );
                canvas.drawText( monthFormat.format( calendar.getTime() ),
                        barStartX - barWidth / 2 +
                        horizPadding, viewHeight - vertPadding, textPaint );

                calendar.add( timeUnit, -1 );
                final String date_s = monthFormat.format( calendar.getTime() );
                canvas.drawText( date_s, barStartX - barWidth / 2 -
                        horizPadding - textPaint.measureText( date_s ),
                        viewHeight - vertPadding, textPaint );

                // Restores the large style for the next date label.
                textPaint.setTextSize( fontSize );
                textPaint.setColor( ResourceHelper.primaryTextColor );
            }
            lastDate = nowDate;
            barStartX -= barWidth * 2;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right,
                            final int bottom) {
        super.onLayout( changed, left, top, right, bottom );
        viewWidth = right - left;
        viewHeight = bottom - top;
        heightDp = Utils.pxToDp( viewHeight, getResources() );
        // Each bar takes its own width plus an equal gap, with one width kept back at the edge. A
        // 1000 px view with 40 px bars gives (1000 - 40) / 80 = 12 bars.
        pageCount = (viewWidth - barWidth) / (2 * barWidth);

        // The small size is set here to measure the bottom period-label line; onDraw sets the size
        // again before drawing.
        textPaint.setTextSize( smallFontSize );
        // The plot height leaves room for the date line (textLineHeight, at fontSize), one
        // small-font label line and two vertical paddings.
        plotHeight = (int) (
                viewHeight - textLineHeight -
                        (Math.abs( textPaint.ascent() ) +
                                Math.abs( textPaint.descent() ))
                        - 2 * vertPadding + gridStrokeWidth);
    }

    @Override
    public boolean onLongClick(final View v) {
        // Runs after a press held long enough and uses the position recorded at ACTION_DOWN.
        longPressed = true;
        final float tapX = touchDownX;
        float    interval;
        int       intervalsTillPoint;

        if ( statValues != null ) {
            // Turns the distance from the right edge into a bar count from the right. With width
            // 1000 and 40 px bars, x 950 gives round(0.25) = 0, then 0, which is the rightmost
            // bar. x 870 gives round(2.25) = 2, then 1, which is the bar spanning 840 to 880.
            interval = Math.round( (viewWidth - tapX - (float) barWidth) / barWidth );
            // Each bar with its gap spans two bar widths
            interval = (float) Math.floor( interval * 0.5f );
            // Clamped so that taps past either end select the nearest end bar.
            intervalsTillPoint = Math.min( Math.max( (int) interval, 0 ),
                    pageCount - 1 );

            // Walks the calendar back to the tapped bar's period for the toast date.
            moveByOffsetAndTruncate();
            calendar.add( timeUnit, -intervalsTillPoint );

            final String dateResult = fullDateFormat.format( calendar
                    .getTime() );
            // Indexed from the start as in onDraw, so the newest bar maps to index pageCount - 1.
            final int index = pageCount - 1 - intervalsTillPoint;
            final PercentValue    intuition      = index < statValues.size() ? statValues.get( index ) : null;
            // A missing value or exactly 0 counts as no data and shows no toast.
            final boolean    hasIntuition   = (intuition != null && intuition.value != 0f);
            SpannableString  result         = null;
            if ( hasIntuition ) {
                // The #.# pattern shows at most one decimal and drops a zero fraction: 66.67 shows
                // as 66.7 and 50.0 as 50.
                String percentage = intuitionLabel + ": " + new
                        DecimalFormat( "#.#" ).format( intuition.value );

                // The shared builder is cleared before use.
                TextSpans.keyBuilder.setLength( 0 );
                TextSpans.keyBuilder
                        .append( percentage )
                        .append( '\n' )
                        .append( dateResult );

                result = new SpannableString( TextSpans.keyBuilder.toString
                        () );
                // Only the percentage line is bold; the whole text except its last character is
                // centred.
                result.setSpan( ResourceHelper.boldSpan, 0,
                                       percentage.length(),
                                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                result.setSpan( new AlignmentSpan
                        .Standard( Layout.Alignment.ALIGN_CENTER ), 0,
                                       result.length() - 1, Spanned
                                .SPAN_INCLUSIVE_EXCLUSIVE );
            }
            if ( result != null ) {
                Toasts.showText( result );
            }
        }
        // Returns true even when no toast is shown, so the long click is always consumed.
        return true;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The release that ends a long press is consumed and clears the flag, so it does
                // not page.
                if ( longPressed ) {
                    longPressed = false;
                    return true;
                } else {
                    final float tapX = event.getX();
                    final float tapY = event.getY();

                    // Movement of up to 30 px between press and release counts as a tap, and only
                    // the outer quarters act. On a 1000 px view, x 200 pages back, x 800 pages
                    // forward and x 500 does nothing.
                    if ( Math.sqrt( Math.pow( touchDownX - tapX, 2.0 ) + Math
                            .pow( touchDownY - tapY, 2.0 ) ) <= 30.0 ) {
                        if ( tapX <= viewWidth * 0.25f ) {
                            scrollBackward();
                        } else if ( tapX >= viewWidth * 0.75f ) {
                            scrollForward();
                        }
                    }
                }
            default:
                break;
        }
        // Returning false lets the view's long-click detection keep receiving these events.
        return false;
    }

    public final void setTimeUnit(int timeUnit) {
        // An unchanged unit keeps the current offset and formats.
        if ( this.timeUnit == timeUnit ) {
            return;
        }
        this.timeUnit = timeUnit;
        // The offset is reset because it counts in the old unit.
        dateOffset = 0;
        calendarField = (timeUnit == Calendar.MONTH) ? Calendar.YEAR : Calendar
                .MONTH;
        // Month bars show months under the bars and years at the separators. Week and other units
        // show the day of month under the bars and month/year at the separators.
        switch ( timeUnit ) {
            case Calendar.MONTH:
                this.monthFormat = DateUtils.createDateFormat( "yyyy" );
                this.dayFormat = DateUtils.createDateFormat( "MM" );
                this.fullDateFormat = DateUtils.createDateFormat( "yyyy-MM" );
                break;
            case Calendar.WEEK_OF_MONTH:
                this.monthFormat = DateUtils.createDateFormat( "MM/yyyy" );
                this.dayFormat = DateUtils.createDateFormat( "dd" );
                this.fullDateFormat = DateUtils.createDateFormat( "yyyy-MM-dd" );
                break;
            default:
                this.monthFormat = DateUtils.createDateFormat( "MM/yyyy" );
                this.dayFormat = DateUtils.createDateFormat( "dd" );
                this.fullDateFormat = DateUtils.createDateFormat( "yyyy-MM-dd" );
                break;
        }
    }
}
