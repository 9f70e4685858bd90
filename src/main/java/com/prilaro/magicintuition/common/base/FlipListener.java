/*
 * Callback interface with one no-argument method, onFlipped, for implementers to supply.
 */
package com.prilaro.magicintuition.common.base;

public interface FlipListener {

    void onFlipped();
}
