/*
 * Keeps a stack of ints in an array that starts with ten slots; push adds at size, pop takes from
 * the top and resets each freed slot to -1.
 */
package com.galberen.collections;

import java.util.Arrays;

public final class IntStack {
  protected int[] data = new int[10];
  protected int size;

  /**
   * Math.min(5, 0) is 0, so push falls back to a step of 5, growing a full 10-slot array to 15.
   */
  protected int growStep = Math.min(5, 0);

  public IntStack() {}

  public final int push(int index) {
    if (size == data.length) {
      final int step = growStep <= 0? 5 : growStep;
      final int[] newArray = new int[data.length + step];

      System.arraycopy(data, 0, newArray, 0, size);
      data = newArray;
    }

    data[size++] = index;
    return index;
  }

  public final boolean isEmpty() {
    return size == 0;
  }

  public final int pop() {
    // An empty stack returns -1, the same value freed slots hold.
    if (size == 0) return -1;

    final int rv = data[--size];
    data[size] = -1;
    return rv;
  }

  public final int indexOf(int value) {
    final int[] a = data;
    final int size = this.size;
    for (int i = 0; i < size; i++) {
      if (value == a[i]) return i;
    }
    return -1;
  }

  public final void clear() {
    if (size != 0) {
      Arrays.fill(data, 0, size, -1);
      size = 0;
    }
  }

  /** The live values in push order, such as "[4, 1, 3]". */
  @Override
  public String toString() {
    return Arrays.toString(Arrays.copyOf(data, size));
  }
}
