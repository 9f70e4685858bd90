/*
 * A SwitchCompat that keeps its own copy of the checked-change listener. This lets it detach the
 * listener while the checked state changes without a user toggle, through setCheckedSafe or state
 * restore.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class CheckedSwitch extends SwitchCompat {
    private OnCheckedChangeListener checkedListener;

    public CheckedSwitch(Context context) {
        this(context, null);
    }

    public CheckedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setCheckedSafe(boolean checked) {
        // Returns early when nothing would change; otherwise the listener is removed, the state
        // set and the listener restored, so it is not called.
        if (isChecked() == checked) return;

        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restoring the saved checked state would otherwise report a change to the listener.
        super.setOnCheckedChangeListener(null);
        super.onRestoreInstanceState(state);
        super.setOnCheckedChangeListener(checkedListener);
    }

}
