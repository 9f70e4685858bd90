/*
 * Hit tests for a circular control: which side of a sector's dividing radius a point lies on, and
 * whether a point falls inside a circle.
 */
package com.galberen.util;

import android.graphics.PointF;

public final class GeometryUtils {

  /**
   * Tells on which side of the radius drawn at `degrees` (0 = right, growing clockwise on screen)
   * the point `offset`, relative to the centre, lies: true while the point is still before that
   * radius going clockwise, so a point is inside the sector [a, b] when this is false for a and
   * true for b.
   */
  public static boolean isDividingRadiusPosition(final PointF offset, final float centerX, final float centerY,
                                                 final float radius, final float degrees) {
    final double radians = Math.toRadians(degrees);
    final float armX = (float) (radius * Math.cos(radians));
    final float armY = (float) (radius * Math.sin(radians));
    // The sign of a cross product of the arm and the offset, which radius only scales. At 90
    // degrees the arm is (0, r), so the value is r * offset.x, true for a point right of the
    // centre. A point exactly on the radius gives false.
    return -armX * offset.y + armY * offset.x > 0;
  }

  /**
   * True when (x1, y1) lies closer than radius to (x2, y2).
   */
  public static boolean isInCircle(final float x1, final float y1, final float x2, final float y2,
                                   final float radius) {
    final float dx = x1 - x2;
    final float dy = y1 - y2;
    // Squared distances avoid a square root, and the edge counts as outside: (3, 4) against the
    // origin with radius 5 gives 25 < 25, false.
    return dx * dx + dy * dy < radius * radius;
  }
}
