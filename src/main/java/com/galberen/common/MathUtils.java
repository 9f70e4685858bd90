/*
 * Random integers in a closed range, drawn from one shared Random, and exact factorials as
 * BigInteger.
 */
package com.galberen.common;

import java.math.BigInteger;
import java.util.Random;

public final class MathUtils {

  private static final Random random = new Random();

  /**
   * Both bounds are inclusive: randomInt(1, 6) gives 1..6.
   */
  public static int randomInt(final int min, final int max) {
    return min + random.nextInt(max - min + 1);
  }

  /**
   * n! for n >= 0; 0! and 1! give 1.
   */
  public static BigInteger factorial(final int n) {
    BigInteger result = BigInteger.ONE;
    // Starting at 2 leaves ONE for n of 0, 1 or any negative n; n = 5 multiplies 2·3·4·5 to give
    // 120.
    for (int i = 2; i <= n; i++) {
      result = result.multiply(BigInteger.valueOf(i));
    }
    return result;
  }
}
