/*
 * Keeps a stack of objects in an array that starts with four slots and grows by five when full;
 * pop returns null when empty.
 */
package com.galberen.collections;

public final class ObjectStack<E> {
  protected Object[] data;
  protected int size;

  protected int growStep = Math.min(5, 0);

  public ObjectStack() {
    data = new Object[4];
  }

  @SuppressWarnings("unchecked")
  public final E pop() {
    if (size == 0) return null;

    final E e = (E) data[--size];
    // Clearing the slot drops the stack's reference to the popped object.
    data[size] = null;
    return e;
  }

  @SuppressWarnings("unchecked")
  public final E push(E e) {
    if (size == data.length) {
      final int step = growStep <= 0? 5 : growStep;
      final E[] newArray = (E[]) new Object[data.length + step];

      System.arraycopy(data, 0, newArray, 0, size);
      data = newArray;
    }

    data[size++] = e;
    return e;
  }
}
