/*
 * Gives every implementing view one shared Paint, which drawBorders reconfigures before each draw.
 */
package com.prilaro.magicintuition.view.components.div;

import android.graphics.Paint;

public interface BorderedView {
    Paint borderPaint = DivFrameLayout.createBorderPaint();

}
