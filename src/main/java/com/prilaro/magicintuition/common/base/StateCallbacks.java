/*
 * Three no-argument callbacks that an implementer receives for reset, show and hide.
 */
package com.prilaro.magicintuition.common.base;

public interface StateCallbacks {

    void onReset();
    void onShow();
    void onHide();
}
