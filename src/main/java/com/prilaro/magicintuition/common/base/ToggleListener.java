/*
 * Callback that receives the new enabled state each time a toggle changes.
 */
package com.prilaro.magicintuition.common.base;

public interface ToggleListener {

    void onToggled(boolean enabled);
}
