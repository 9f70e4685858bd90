/*
 * A switch whose four compound drawables are loaded through BitmapCache with a tint from layout
 * attributes, and whose drawable resource ids survive instance state. The int overload of
 * setCompoundDrawablesWithIntrinsicBounds resolves the ids and records them in four fields.
 * onSaveInstanceState copies those fields into SavedState, and onRestoreInstanceState reapplies
 * them through the same overload. Attributes are read from the BmpTextView styleable.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;

public class BmpSwitch extends CheckedSwitch {
    /**
     * Either a colour from bmpTint or the no-tint marker; both are passed to BitmapCache
     * unchanged.
     */
    private int colorTint;

    /**
     * Resource ids last passed to the int overload, with left and right stored as start and end; 0
     * means none.
     */
    protected int startDrawable;
    protected int topDrawable;
    protected int endDrawable;
    protected int bottomDrawable;

    public BmpSwitch(Context context) {
        this(context, null);
    }

    public BmpSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BmpTextView, 0, 0);
        // -234095682 marks that no tint color was given
        colorTint = a.getColor(R.styleable.BmpTextView_bmpTint, -234095682);
        // A missing attribute yields 0, so that side gets no drawable.
        int left = a.getResourceId(R.styleable.BmpTextView_bmpLeft, 0);
        int top = a.getResourceId(R.styleable.BmpTextView_bmpTop, 0);
        int right = a.getResourceId(R.styleable.BmpTextView_bmpRight, 0);
        int bottom = a.getResourceId(R.styleable.BmpTextView_bmpBottom, 0);
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        a.recycle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state built by onSaveInstanceState below; any other Parcelable type fails
        // this cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // When all four ids are 0 the drawables set in the constructor are kept.
        if (ss.startDrawable != 0 ||
                ss.topDrawable != 0 ||
                ss.endDrawable != 0 ||
                ss.bottomDrawable != 0)
            setCompoundDrawablesWithIntrinsicBounds(
                    ss.startDrawable,
                    ss.topDrawable,
                    ss.endDrawable,
                    ss.bottomDrawable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.startDrawable = startDrawable;
        ss.topDrawable = topDrawable;
        ss.endDrawable = endDrawable;
        ss.bottomDrawable = bottomDrawable;
        return ss;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // Each non-zero id becomes a tinted cached drawable; a 0 id clears that side.
        Drawable l = left != 0 ? BitmapCache.getDrawable(left, colorTint) : null;
        Drawable t = top != 0 ? BitmapCache.getDrawable(top, colorTint) : null;
        Drawable r = right != 0 ? BitmapCache.getDrawable(right, colorTint) : null;
        Drawable b = bottom != 0 ? BitmapCache.getDrawable(bottom, colorTint) : null;
        setCompoundDrawablesWithIntrinsicBounds(l, t, r, b);
        // Recorded so onSaveInstanceState can write these ids.
        startDrawable = left;
        topDrawable = top;
        endDrawable = right;
        bottomDrawable = bottom;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Carries the four drawable ids after the parent state. writeToParcel and the Parcel
     * constructor must keep the same order (start, top, end, bottom), or values land on the wrong
     * side.
     */
    public static final class SavedState extends BaseSavedState {
        int startDrawable;
        int topDrawable;
        int endDrawable;
        int bottomDrawable;

        private SavedState(Parcel in) {
            super(in);
            startDrawable = in.readInt();
            topDrawable = in.readInt();
            endDrawable = in.readInt();
            bottomDrawable = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(startDrawable);
            out.writeInt(topDrawable);
            out.writeInt(endDrawable);
            out.writeInt(bottomDrawable);
        }

        /**
         * Android rebuilds the state from a parcel through this static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
