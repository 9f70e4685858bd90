package com.galberen.slidingtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.galberen.util.Utils;

/**
 * Lays the tab views out in a row and draws the selected-tab indicator and the bottom border over
 * them.
 */
public final class SlidingTabStrip extends LinearLayout {

  private final int bottomBorderThickness;
  private final Paint bottomBorderPaint;

  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;

  private final int defaultBottomBorderColor;

  SlidingTabLayout.TabColorizer tabColorizer;
  final SimpleTabColorizer defaultColorizer;

  private int selectedPosition;
  private float selectedPositionOffset;

  SlidingTabStrip(Context context) {
    super(context, null);
    // Required because LinearLayout otherwise skips onDraw.
    setWillNotDraw(false);

    final int themeForegroundColor =
        Utils.getThemeColor(
            context,
            android.R.attr.colorForeground, 0x000000
        );

    // Keeps the theme foreground RGB and forces alpha to 0x26, about 15% opacity.
    defaultBottomBorderColor = themeForegroundColor & 0x00ffffff | 0x26000000;
    defaultColorizer = new SimpleTabColorizer();
    // A single white color is used for every tab until other colors are set.
    defaultColorizer.indicatorColors = new int[]{0xFFFFFFFF};

    // 0dp gives an empty rectangle, so the border draws nothing at this thickness.
    bottomBorderThickness = (int) Utils.dpToPx(0f, context.getResources());
    bottomBorderPaint = new Paint();
    bottomBorderPaint.setColor(defaultBottomBorderColor);

    selectedIndicatorThickness = (int) Utils.dpToPx(1.5f, context.getResources());
    selectedIndicatorPaint = new Paint();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // A fixed left-to-right order keeps each child index matching its screen position, which the
      // indicator interpolation relies on.
      setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }
  }

  /**
   * position must be below the child count by the time onDraw runs, or getChildAt returns null.
   */
  final void setIndicatorPosition(int position, float positionOffset) {
    selectedPosition = position;
    selectedPositionOffset = positionOffset;
    invalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final SlidingTabLayout.TabColorizer tabColorizer =
        this.tabColorizer != null ? this.tabColorizer : defaultColorizer;

    if (childCount > 0) {
      final View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // Blending and sliding apply only mid-scroll, and only when a next tab exists.
      if (selectedPositionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);

        if (color != nextColor) {
          // Colour is blended when scrolled to the next tab
          final float colorAlpha = 1.0f - selectedPositionOffset;

          // Linear blend per channel: at offset 0.25, red 200 blending toward 0 gives 150. Alpha
          // is dropped, so the result is opaque.
          color = Color.rgb(
              (int) ((Color.red(nextColor) * selectedPositionOffset) +
                  (Color.red(color) * colorAlpha)),
              (int) ((Color.green(nextColor) * selectedPositionOffset) +
                  (Color.green(color) * colorAlpha)),
              (int) ((Color.blue(nextColor) * selectedPositionOffset) +
                  (Color.blue(color) * colorAlpha))
          );
        }

        // Handle scrolling to the next tab
        final View nextTitle = getChildAt(selectedPosition + 1);
        // The edges slide toward the next tab: a left edge of 0 moving toward 100 at offset 0.25
        // gives 25.
        left = (int) ((selectedPositionOffset * nextTitle.getLeft()) +
                      ((1.0f - selectedPositionOffset) * left));
        right = (int) ((selectedPositionOffset * nextTitle.getRight()) +
                       ((1.0f - selectedPositionOffset) * right));
      }

      selectedIndicatorPaint.setColor(color);

      canvas.drawRect(left, height - selectedIndicatorThickness, right,
                      height, selectedIndicatorPaint
      );
    }

    // Thin underline along the entire bottom edge
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(),
                    height, bottomBorderPaint
    );
  }

  /**
   * Set the custom {@link com.galberen.slidingtablayout.SlidingTabLayout.TabColorizer} to be used.
   * <p/>
   * If you only require simple custmisation then you can use
   * {@link #setSelectedIndicatorColors(int...)} to achieve
   * similar effects.
   */
  final void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.tabColorizer = customTabColorizer;
    invalidate();
  }

  /**
   * Sets the colors to be used for indicating the selected tab. These colors are treated as a
   * circular array. Providing one color as an array will lead to the color being used for all
   * tabs. Providing more than one color will cause that color to be used for every nth tab,
   * where N is the number of colors.
   *
   * @param colors the colors used in the indicator
   */
  final void setSelectedIndicatorColors(int... colors) {
    // Make sure that the custom color is null
    tabColorizer = null;
    // onDraw falls back to this default colorizer whenever tabColorizer is null.
    defaultColorizer.indicatorColors = colors;

    invalidate();
  }

  static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

    int[] indicatorColors;

    @Override
    public final int getIndicatorColor(int position) {
      // Wraps around: with 3 colors, tab 4 uses index 1. An empty array makes the modulo throw
      // ArithmeticException.
      return indicatorColors[position % indicatorColors.length];
    }

  }
}
