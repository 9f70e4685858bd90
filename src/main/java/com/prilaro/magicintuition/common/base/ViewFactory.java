/*
 * Adapter-style factory that builds or reuses a View for an index, given convertView and parent.
 */
package com.prilaro.magicintuition.common.base;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View createView(final int index, final View convertView, final ViewGroup parent);
}
