/*
 * Draws a decorative chart of planetCount randomly placed planets over five star bitmaps, and
 * reports the planet that was tapped to GamePresenter. onLayout derives sizes from the view
 * bounds. layoutPlanets then uses those sizes to build non-overlapping planets with random
 * colours, glow and optional rings, plus random transforms for the stars, and it does nothing
 * until onLayout has run. onDraw paints the stars and then each planet, reading dataProvider at
 * the planet's index. While firstDraw is set, entries equal to -1 get a dimmed ring and a
 * highlight instead of a halo. onDraw and onTouch share one planet list, so touch indices match
 * list and data indices.
 */
package com.prilaro.magicintuition.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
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
import com.galberen.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Random;

public class SpaceGraphView extends View implements View.OnTouchListener,
        SharedBuffers {

    /**
     * onDraw sets each planet's gradient shader on this paint before drawing that planet's body;
     * the star bitmaps are drawn with it too.
     */
    protected final Paint            fillPaint      = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected final Paint            haloPaint      = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * Used for both halves of every ring; onDraw resets its colour, style and width for each
     * planet.
     */
    protected final Paint            strokePaint    = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected final Paint            highlightPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * Reused for each ring half; it is reset before every arc is added.
     */
    @SuppressWarnings( "FieldCanBeLocal" )
    private final   Path             arcPath        = new Path();
    /**
     * Holds the ring ellipse bounds. It is set before the back half and then grown vertically
     * before the front half, so both halves of one planet share it.
     */
    private final   RectF            arcBounds      = new RectF();
    private final   Bitmap           starBitmapOne  = BitmapCache
                                                                  .getBitmap( R.drawable
                                                                                      .ic_star1 );
    private final   Bitmap           starBitmapTwo  = BitmapCache
                                                                  .getBitmap( R.drawable
                                                                                      .ic_star2 );
    /**
     * Five transforms, one per star bitmap drawn in onDraw; each call to layoutPlanets rebuilds
     * them.
     */
    private final   Matrix starMatrixA    = new Matrix();
    private final   Matrix starMatrixB    = new Matrix();
    private final   Matrix starMatrixC    = new Matrix();
    private final   Matrix starMatrixD    = new Matrix();
    private final   Matrix starMatrixE    = new Matrix();
    /**
     * Used as padding: planet centres and star offsets stay at least this far from the left and
     * top edges, and from the right and bottom edges through viewRight and viewBottom.
     */
    private final   int              minStarSize =
            ResourceHelper
                    .getDimensionById( R.dimen.sphere_chart_star_min_xy );
    /**
     * Each random planet colour is averaged with this colour channel by channel.
     */
    private final   int              planetColorMix;
    private final   Random           random         = new Random();
    private final   ArrayList<Planet> planets       = new ArrayList<Planet>();
    /**
     * Alpha bounds for rings, larger under the light theme. lightScale is the lowest alpha of a
     * normal ring; darkScale is the alpha of a ring dimmed for a -1 value.
     */
    protected final float            lightScale;
    protected final float            darkScale;

    protected int   viewWidth,
            viewHeight;
    protected int   minSize,
            minStarRadius,
            maxStarRadius,
            maxGlowRadius;
    protected float centerX,
            centerY;
    /**
     * When true, the next onDraw styles -1 entries as dimmed. onDraw clears it at its end, so only
     * one frame gets that styling unless it is set again.
     */
    public boolean  firstDraw;
    @SuppressWarnings( "FieldCanBeLocal" )
    public final float largeRatio = 0.6f;
    @SuppressWarnings( "unused" )
    public final float smallRatio   = 0.4f;
    public final float minScaleRatio = 0.4f;
    public final float glowRatio     = 0.08f;
    public final int   maxRotation   = 89;
    /**
     * onLayout divides the shorter side by these values: for a 560 px side, planet radii fall
     * between 20 and 56 px.
     */
    public final int   minStarDivisor = 28,
            maxStarDivisor = 10;
    /**
     * onDraw reads this by planet index; a value of -1 changes the styling only while firstDraw is
     * set.
     */
    private ArrayList<Integer> dataProvider;
    private int                planetCount;

    public SpaceGraphView(final Context context) {
        this( context, null );
    }

    public  SpaceGraphView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        fillPaint.setStyle( Paint.Style.FILL );
        haloPaint.setStyle( Paint.Style.FILL );
        haloPaint.setColor( ResourceHelper.getPlanetAtmosphereColor() );
        strokePaint.setStyle( Paint.Style.STROKE );
        highlightPaint.setStyle( Paint.Style.FILL );
        highlightPaint.setColor( ResourceHelper.getSpaceLightTransColor() );

        this.planetColorMix = ResourceHelper.getColor( R.color.planet_mix );

        this.lightScale = (Prefs.isLightTheme()) ? 0.15f : 0.1f;
        this.darkScale = (Prefs.isLightTheme()) ? 0.10f : 0.05f;
    }

    /**
     * Rebuilds every planet and star transform with fresh random values, so each call produces a
     * new scene. It needs minSize from onLayout and otherwise does nothing. It ends by
     * invalidating and registering the touch listener, so taps are handled only after the first
     * successful layout.
     */
    public final void layoutPlanets() {
        if ( minSize == 0 ) return;

        // Right and bottom limits are inset by minStarSize. With the minStarSize offset added
        // below, centres land in [minStarSize, viewWidth - minStarSize) horizontally, and likewise
        // vertically.
        final      int              viewRight      = viewWidth - minStarSize,
                viewBottom     = viewHeight - minStarSize;
        Planet           planet;
        float      centerX, centerY, radius;
        boolean    failed;

        // Clearing first keeps list indices running from 0 to planetCount - 1, equal to the data
        // and touch indices.
        planets.clear();
        for ( int i = 0; i < planetCount; i++ ) {
            planet = new Planet();

            // Find a position that does not overlap with an existing planet
            do {
                failed = false;
                //noinspection UnnecessaryLocalVariable
                planet.centerX = centerX = random
                        .nextFloat() * (viewRight - minStarSize) + minStarSize;
                //noinspection UnnecessaryLocalVariable
                planet.centerY = centerY = random
                        .nextFloat() * (viewBottom - minStarSize) + minStarSize;
                // A candidate is rejected when its centre lies within maxGlowRadius (three times
                // the largest radius) of any placed centre. A new point is then drawn until no
                // placed planet conflicts.
                for ( final Planet p : planets ) {
                    if ( GeometryUtils.isInCircle( centerX, centerY, p.centerX, p.centerY,
                                     maxGlowRadius ) ) {
                        failed = true;
                        break;
                    }
                }
            } while ( failed );

            //noinspection UnnecessaryLocalVariable
            planet.radius = radius =
                    random.nextFloat() * (maxStarRadius - minStarRadius) +
                            minStarRadius;
            // The glow radius is 1.0 to 1.5 times the body radius.
            planet.glowRadius = radius * (random.nextFloat() * 0.5f + 1.0f);
            // Random color averaged with the planet mix color
            final int red = random.nextInt( 256 ),
                    green = random.nextInt( 256 ),
                    blue = random.nextInt( 256 );
            // Each channel is the mean of a random 0..255 value and the mix colour's channel. For
            // example, red 200 with a mix red of 100 gives 150, which pulls all planets toward the
            // mix colour.
            planet.color = Color.rgb( (red + Color.red( planetColorMix )) / 2,
                    (green + Color.green( planetColorMix )) / 2,
                    (blue + Color.blue( planetColorMix )) / 2 );
            // The gradient's edge colour is the body colour passed to ColorUtils.darken with a
            // factor from 0.4 to just under 0.7.
            planet.glowColor = ColorUtils.darken( planet.color,
                    0.4f + (random.nextFloat() * 0.29999998f) );
            // About 40% of planets get a ring. About 60% of those get a tilt of 0 to 177 degrees;
            // the rest keep 0, which lets onDraw skip the canvas save and rotate.
            planet.hasRing = (random.nextFloat() > 0.6f);
            if ( planet.hasRing ) {
                if ( random.nextFloat() > 0.4f ) {
                    planet.rotation = random.nextInt( 178 );
                }
                // The ring's half-width is 2 to 4 radii and its half-height is 0.1 to 0.8 radii,
                // so the ellipse always reaches past the body sideways.
                planet.ringHalfWidth =
                        planet.radius * (random.nextFloat() * 2.0f + 2.0f);
                planet.ringHalfHeight =
                        planet.radius * (random.nextFloat() * 0.7f + 0.1f);
                // Ring alpha falls between lightScale and 0.4.
                planet.ringColor =
                        ColorUtils.withAlpha( planet.color,
                                (random.nextFloat() *
                                        (0.4f - this.lightScale) +
                                        this.lightScale) );
                // The stroke width is 0.1 to 0.65 radii. A ring is drawn filled rather than
                // stroked when its stroke exceeds 0.3 radii or is at least the ellipse's
                // half-height.
                planet.ringStrokeWidth =
                        planet.radius * (random.nextFloat() * 0.54999995f + 0.1f);
                planet.ringFilled = (planet.ringStrokeWidth >
                        planet.radius * 0.3f) || (planet.ringHalfHeight <=
                        planet.ringStrokeWidth);
            }
            // The gradient runs from the body colour at the centre to glowColor at the body edge.
            // It is built once here because centre and radius stay fixed until the next layout.
            planet.gradient = new RadialGradient( planet.centerX,
                    planet.centerY, planet.radius, planet.color,
                    planet.glowColor, Shader.TileMode.CLAMP );
            planets.add( planet );
        }

        // Star offsets use the same padded range as the planets, and scale factors range from
        // minScaleRatio (0.4) up to 1.0.
        final float padding  = minStarSize,
                scaleMin = minScaleRatio,
                scaleRatio  = 1.0f - scaleMin;

        // Each star is rotated by 0 to 89 degrees about its own origin and then offset; this first
        // star keeps full size.
        starMatrixA.reset();
        starMatrixA.postRotate( 0 + (maxRotation - 0) * random.nextFloat() );
        starMatrixA.postTranslate(
                padding + (viewRight - padding) * random.nextFloat(),
                padding + (viewBottom - padding) * random.nextFloat()
        );

        starMatrixB.reset();
        starMatrixB.postRotate( 0 + (maxRotation - 0) * random.nextFloat() );
        starMatrixB.postTranslate(
                padding + (viewRight - padding) * random.nextFloat(),
                padding + (viewBottom - padding) * random.nextFloat()
        );
        final float scaleB = scaleMin + scaleRatio * random.nextFloat();
        // postScale after postTranslate scales about the canvas origin, so the offset is scaled
        // too. With scale 0.5, a star placed at (400, 300) ends at (200, 150).
        starMatrixB.postScale( scaleB, scaleB );

        starMatrixC.reset();
        starMatrixC.postRotate( 0 + (maxRotation - 0) * random.nextFloat() );
        starMatrixC.postTranslate(
                padding + (viewRight - padding) * random.nextFloat(),
                padding + (viewBottom - padding) * random.nextFloat()
        );
        final float scaleC = scaleMin + scaleRatio * random.nextFloat();
        starMatrixC.postScale( scaleC, scaleC );

        starMatrixD.reset();
        starMatrixD.postRotate( 0 + (maxRotation - 0) * random.nextFloat() );
        starMatrixD.postTranslate(
                padding + (viewRight - padding) * random.nextFloat(),
                padding + (viewBottom - padding) * random.nextFloat()
        );
        final float scaleD = scaleMin + scaleRatio * random.nextFloat();
        starMatrixD.postScale( scaleD, scaleD );

        starMatrixE.reset();
        starMatrixE.postRotate( 0 + (maxRotation - 0) * random.nextFloat() );
        starMatrixE.postTranslate(
                padding + (viewRight - padding) * random.nextFloat(),
                padding + (viewBottom - padding) * random.nextFloat()
        );
        final float scaleE = scaleMin + scaleRatio * random.nextFloat();
        starMatrixE.postScale( scaleE, scaleE );

        invalidate();
        setOnTouchListener( this );
    }

    @SuppressWarnings( "ResourceAsColor" )
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw( canvas );

        // Skipped until layoutPlanets has filled the list. After that, dataProvider must hold at
        // least as many values as there are planets. A new count from setNumPlanets is drawn only
        // after the next layoutPlanets.
        if ( planets.size() == 0 ) return;

        // Stars are drawn first so that every planet covers them.
        canvas.drawBitmap( starBitmapOne, starMatrixA, fillPaint );
        canvas.drawBitmap( starBitmapTwo, starMatrixB, fillPaint );
        canvas.drawBitmap( starBitmapOne, starMatrixC, fillPaint );
        canvas.drawBitmap( starBitmapTwo, starMatrixD, fillPaint );
        canvas.drawBitmap( starBitmapOne, starMatrixE, fillPaint );

        Planet planet;
        int    value;
        for ( int i = 0; i < planets.size(); i++ ) {
            planet = planets.get( i );
            value = dataProvider.get( i );

            if ( planet.hasRing ) {
                // save and restore use the same rotation test, so they always stay paired. The
                // rotation pivots on the planet centre so that ring and body line up.
                if ( planet.rotation != 0 ) {
                    canvas.save();
                    canvas.rotate( planet.rotation, planet.centerX,
                            planet.centerY );
                }
                arcBounds.set( planet.centerX - planet.ringHalfWidth,
                        planet.centerY - planet.ringHalfHeight,
                        planet.centerX + planet.ringHalfWidth,
                        planet.centerY + planet.ringHalfHeight );
                // On the first frame, a -1 value dims the ring to darkScale alpha; otherwise the
                // ring's own colour is used.
                if ( value == -1 && firstDraw ) {
                    strokePaint.setColor( ColorUtils
                            .withAlpha( planet.color, darkScale ) );
                }
                else {
                    strokePaint.setColor( planet.ringColor );
                }
                arcPath.reset();
                if ( planet.ringFilled ) {
                    strokePaint.setStyle( Paint.Style.FILL );
                }
                else {
                    strokePaint.setStyle( Paint.Style.STROKE );
                    strokePaint.setStrokeWidth( planet.ringStrokeWidth * 0.85f );
                }
                // The back half starts at 180 degrees and sweeps 180 degrees clockwise, over the
                // top of the ellipse. It is drawn before the body so that the body hides its
                // middle.
                arcPath.addArc( arcBounds, 180f, 180f );
                canvas.drawPath( arcPath, strokePaint );
            }

            // Dimmed entries get no halo; when a halo is drawn, it lies under the body.
            if ( value != -1 || !firstDraw ) {
                canvas.drawCircle( planet.centerX, planet.centerY,
                        planet.glowRadius, haloPaint );
            }
            fillPaint.setShader( planet.gradient );
            canvas.drawCircle( planet.centerX, planet.centerY, planet.radius,
                    fillPaint );

            // An overlay one pixel larger than the body, in the translucent highlight colour,
            // marks a -1 entry on the first frame.
            if ( value == -1 && firstDraw ) {
                canvas.drawCircle( planet.centerX, planet.centerY,
                        planet.radius + 1.0f, highlightPaint );
            }

            if ( planet.hasRing ) {
                // The negative inset grows the ellipse by 8% of its height at both top and bottom,
                // e.g. 20 px tall becomes 23.2 px. This puts the front half slightly outside the
                // back half.
                arcBounds.inset( 0f, arcBounds.height() * -0.08f );
                arcPath.reset();
                // The front half runs from 0 degrees under the body and is drawn after it, so it
                // crosses in front. The stroked version spans 182 degrees from 359, overlapping
                // one degree at each end where it meets the back half.
                if ( planet.ringFilled ) {
                    strokePaint.setStyle( Paint.Style.FILL );
                    arcPath.addArc( arcBounds, 0f, 180f );
                }
                else {
                    strokePaint.setStyle( Paint.Style.STROKE );
                    arcPath.addArc( arcBounds, 359f, 182f );
                }
                canvas.drawPath( arcPath, strokePaint );

                if ( planet.rotation != 0 ) {
                    canvas.restore();
                }
            }
        }

        firstDraw = false;
    }

    /**
     * Recomputes sizes on every layout pass but does not regenerate planets; layoutPlanets must be
     * called afterwards for new sizes to take effect.
     */
    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right,
                            final int bottom) {
        super.onLayout( changed, left, top, right, bottom );

        viewWidth = right - left;
        viewHeight = bottom - top;
        minSize = Math.min( viewWidth, viewHeight );
        // Integer division, so for an odd width the centre is rounded down.
        this.centerX = viewWidth / 2;
        this.centerY = viewHeight / 2;
        this.minStarRadius = minSize / this.minStarDivisor;
        this.maxStarRadius = minSize / this.maxStarDivisor;
        // The minimum spacing between planet centres used by layoutPlanets.
        this.maxGlowRadius = maxStarRadius * 3;
    }

    /**
     * Only ACTION_DOWN is examined; a press that hits a planet is consumed, and any other event
     * returns false.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            // Both the tap and the planet centres are shifted by the view centre, which leaves the
            // in-circle test unchanged.
            final float tapX = event.getX() - centerX;
            final float tapY = event.getY() - centerY;
            Planet      planet;

            // Searching from the last planet first picks the one drawn on top where bodies
            // overlap. The hit test uses the body radius, not the glow radius.
            for ( int i = planets.size() - 1; i >= 0; i-- ) {
                planet = planets.get( i );
                if ( GeometryUtils.isInCircle( tapX, tapY, (planet.centerX - centerX),
                                 (planet.centerY - centerY), planet.radius ) ) {
                    // Reports the list index i, which is also that planet's dataProvider index.
                    GamePresenter.setSelectedIndex( 301, i );
                    return true;
                }
            }
        }
        return false;
    }

    public final void setDataProvider( final ArrayList<Integer> provider ) {
        this.dataProvider = provider;
    }

    /**
     * ensureCapacity only presizes the list; the planets themselves are created in layoutPlanets.
     */
    public final void setNumPlanets( final int count ) {
        planets.ensureCapacity( count );
        planetCount = count;
    }

    /**
     * Holds the values that layoutPlanets produces once per planet, read by onDraw and onTouch.
     * Ring fields are set only when hasRing is true, and rotation stays 0 for untilted rings.
     */
    public static final class Planet {

        float centerX,
                centerY,
                radius,
                glowRadius,
                ringHalfWidth,
                ringHalfHeight,
                ringStrokeWidth;
        int   color,
                glowColor,
                ringColor,
                rotation;
        RadialGradient gradient;
        boolean        hasRing, ringFilled;
    }
}
