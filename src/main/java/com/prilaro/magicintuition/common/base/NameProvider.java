/*
 * Single-method interface for any object that reports its name as a String.
 */
package com.prilaro.magicintuition.common.base;

public interface NameProvider {

    String getName();
}
