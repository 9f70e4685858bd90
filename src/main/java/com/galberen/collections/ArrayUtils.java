package com.galberen.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ArrayUtils {

  public static final int[] EMPTY_INTS = new int[0];
  public static final long[] EMPTY_LONGS = new long[0];
  public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
  public static final Object[] EMPTY_OBJECTS = new Object[0];

  /**
   * Scans from the end, so the highest matching index is returned, or -1 when there is no match.
   */
  public static int lastIndexOf(final int[] arr, final int val) {
    for (int i = arr.length - 1; i >= 0; i--) {
      if (val == arr[i]) return i;
    }
    return -1;
  }

  public static ArrayList<Integer> toIntegerList(final int[] src) {
    final int len = src.length;
    // Presized to the source length so adding never triggers a regrow.
    final ArrayList<Integer> result = new ArrayList<>(len);
    for (int i = 0; i < len; i++) {
      result.add(src[i]);
    }
    return result;
  }

  /**
   * Fisher-Yates: each step swaps with a random index from i to the end, so every order is equally
   * likely. With an empty list the loop never runs and the random source is never called.
   */
  public static void shuffle(List<?> list, Random random) {
    final int size = list.size();
    for (int i = 0; i < size; i++) {
      Collections.swap(list, i, i + random.nextInt(size - i));
    }
  }

  public static boolean[] toBooleanArray(List<Boolean> data) {
    final int size = data.size();
    final boolean[] result = new boolean[size];
    for (int i = 0; i < size; i++) {
      // Unboxing means a null element throws NullPointerException.
      result[i] = data.get(i);
    }
    return result;
  }
}
