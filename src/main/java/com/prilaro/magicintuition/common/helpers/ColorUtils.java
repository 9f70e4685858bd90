/*
 * Static color helpers: replace a color's alpha by a ratio, scale its RGB channels, and draw a
 * vertical line with a temporary stroke style.
 */
package com.prilaro.magicintuition.common.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Various colorizing methods
 */
public final class ColorUtils {

    /**
     * Ratio 0..1 maps to alpha 0..255. For example, 0.5 gives Math.round(127.5) = 128. The RGB
     * channels are kept unchanged.
     */
    public static int withAlpha(final int color, final float ratio) {
        return Color.argb(Math.round(255 * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws with STROKE, then always leaves the paint in FILL_AND_STROKE, whatever style it had
     * before.
     */
    public static void drawVerticalLine(Canvas canvas, Paint paint, float x, float startY, float stopY) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, startY, x, stopY, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Multiplies each RGB channel by the factor and clamps it to 0..255. Alpha comes from >>> 24
     * and stays unchanged. For example, channel 0x80 with factor 0.5 becomes 0x40. Factors above 1
     * lighten, capped at 255.
     */
    public static int darken(int color, float factorToDarken) {
        return Color.argb(color >>> 24,
                Math.min(Math.max((int) (factorToDarken * ((color >> 16) & 0xFF)), 0), 255),
                Math.min(Math.max((int) (factorToDarken * ((color >> 8) & 0xFF)), 0), 255),
                Math.min(Math.max((int) (factorToDarken * ((color ) & 0xFF)), 0), 255)
        );
    }
}
