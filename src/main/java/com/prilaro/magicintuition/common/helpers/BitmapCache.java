/*
 * Two-level image cache: decoded Bitmaps live in a memory-bounded LRU keyed by resource id, and
 * BitmapDrawables built from them live in a map keyed by "id.tint". initCaches and setResources
 * must run before any getter, because getBitmap reads the LRU and decodes through the stored
 * Resources. getDrawable builds on getBitmap, adds a 180-degree rotation for negative ids and an
 * optional tint, and empties the drawable map once it holds more than 165 entries. clearAll
 * empties both levels.
 */
package com.prilaro.magicintuition.common.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;

/**
 * Cache for fast loading of images (via BitmapFactory.decodeResource())
 */
public final class BitmapCache implements SharedBuffers {

    /**
     * Maps "resId.tint" strings to finished drawables. Every read, write and clear locks on the
     * map itself. 25 is only the initial capacity, not a limit.
     */
    private static final androidx.collection.SimpleArrayMap<String, BitmapDrawable> drawableCache= new androidx.collection.SimpleArrayMap<>(25);
    /**
     * One builder is shared by all callers, so key building is locked on it to keep concurrent
     * calls from mixing their digits.
     */
    private static final StringBuilder drawableKeyBuilder = new StringBuilder(50);

    private static Resources resources;
    /**
     * Null until initCaches runs. Its capacity and the sizeOf values are both in kilobytes.
     */
    private static androidx.collection.LruCache<Integer, Bitmap> bitmapCache;

    /**
     * Returns the cached bitmap, or decodes it from resources and stores it under the positive id.
     * Rotated copies are stored under negative ids, so the two kinds never share a key.
     */
    public static Bitmap getBitmap(int resId) {
        Bitmap bitmap = bitmapCache.get(resId);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            bitmapCache.put(resId, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns a drawable cached by resource id and tint. A negative id gives
     * the bitmap of the positive id rotated by 180 degrees.
     */
    public static BitmapDrawable getDrawable(int resId, int tint) {
        final BitmapDrawable drawable;
        final String key;
        synchronized (drawableKeyBuilder) {
            drawableKeyBuilder.setLength(0);
            key = drawableKeyBuilder.append(resId).append('.').append(tint).toString();
        }
        synchronized (drawableCache) {
            drawable = drawableCache.get(key);
        }
        if (drawable == null) {
            Bitmap bitmap;
            final Resources res = resources;

            if (resId >= 0) {
                bitmap = getBitmap(resId);
            }else {
                // Example for resId -5: resId becomes 5, the source to decode, and rotId stays -5,
                // the LRU key of the rotated copy.
                resId = -resId;
                int rotId = -resId;
                bitmap = bitmapCache.get(rotId);

                if (bitmap == null) {
                    Bitmap toRotate = getBitmap(resId);
                    Matrix mat = new Matrix();
                    mat.postRotate(180);
                    // The final true enables bilinear filtering while the 180-degree matrix is
                    // applied.
                    bitmap = Bitmap.createBitmap(toRotate, 0, 0, toRotate.getWidth(), toRotate.getHeight(), mat, true);
                    bitmapCache.put(rotId, bitmap);
                }
            }
            BitmapDrawable toCacheDrawable = new BitmapDrawable(res, bitmap);

            // -234095682 marks "no tint"
            if (tint != -234095682) {
                // setTint exists from API 21. Older devices get an SRC_ATOP color filter, which
                // paints the tint over the bitmap's opaque pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toCacheDrawable.setTint(tint);
                }else {
                    toCacheDrawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
                }
            }
            synchronized (drawableCache) {
                drawableCache.put(key, toCacheDrawable);
            }
            // Bounds are set to the intrinsic size, so callers can draw the drawable without
            // sizing it first. The cached object is the same instance, so it keeps these bounds.
            toCacheDrawable.setBounds(0,0,
                    toCacheDrawable.getIntrinsicWidth(), toCacheDrawable.getIntrinsicHeight());

            // Once the map passes 165 entries the whole map is cleared, including the drawable
            // just added. That drawable is still returned and is rebuilt on its next request.
            if (drawableCache.size() > 165) {
                clearDrawables();
            }
            return toCacheDrawable;
        }
        return drawable;
    }

    public static void initCaches() {
        // The LRU budget is one eighth of ResourceHelper.getMaxMemoryKb(). For example, 262144
        // gives a 32768 KB cache.
        final int memClass = ResourceHelper.getMaxMemoryKb() / 8;
        bitmapCache = new androidx.collection.LruCache<Integer, Bitmap>(memClass) {
            @Override
            protected final int sizeOf(Integer key, Bitmap value) {
                // Uses integer division, so a bitmap smaller than 1024 bytes counts as zero
                // against the budget.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void setResources(Resources res) {
        BitmapCache.resources = res;
    }

    /**
     * Passes the no-tint sentinel, so the drawable keeps the bitmap's own colors.
     */
    public static BitmapDrawable getDefaultDrawable(int resId) {
        return getDrawable(resId, -234095682);
    }

    /**
     * Requires initCaches to have run, because evictAll is called on the LRU.
     */
    public static void clearAll() {
        clearDrawables();
        bitmapCache.evictAll();
    }

    private static void clearDrawables() {
        synchronized (drawableCache) {
            drawableCache.clear();
        }
    }

    /**
     * Below Android O the ic_launcher mipmap is used. From O on, ic_launcher_legacy is used.
     */
    public static Bitmap getLauncherIcon() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return getBitmap(R.mipmap.ic_launcher);

        return getBitmap(R.mipmap.ic_launcher_legacy);
    }

    /**
     * Builds a new, uncached GradientDrawable on every call, filled with the given color.
     */
    public static Drawable createOvalDrawable(final int color) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        return shape;
    }
}
