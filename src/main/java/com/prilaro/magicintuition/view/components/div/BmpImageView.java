/*
 * An ImageView whose image comes from BitmapCache, as a plain bitmap when no tint is set or as a
 * tinted drawable otherwise; source and tint can come from layout attributes.
 */
package com.prilaro.magicintuition.view.components.div;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;

public class BmpImageView extends ImageView {
    private int colorTint;

    public BmpImageView(Context context) {
        super(context);
        // No attributes, so no tint color was given
        colorTint = -234095682;
    }

    public BmpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BmpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BmpImageView, defStyleAttr, 0);
        // -234095682 marks that no tint color was given
        colorTint = a.getColor(R.styleable.BmpImageView_bmpTint, -234095682);

        // -1 when no source is given, which setImageResource then ignores.
        int source = a.getResourceId(R.styleable.BmpImageView_bmpSrc, -1);

        // Called after colorTint is read so the tint applies to the first image.
        setImageResource(source);

        a.recycle();
    }

    @Override
    public void setImageResource(int resId) {
        if (resId != -1) {
            if (colorTint == -234095682)
                setImageBitmap(BitmapCache.getBitmap(resId));
            else
                setImageDrawable(BitmapCache.getDrawable(resId, colorTint));
        }
    }

}
