/*
 * Backs a spinner whose rows each show a string with an icon taken from a TypedArray at the same
 * position. Items enter only through replaceItems, which clears the old list, swaps in the new
 * icon array and adds the strings. The public add methods all throw, so strings and icons cannot
 * fall out of step. Both row views put the icon on the left of the TextView; the drop-down row is
 * tinted with primaryTintColor and the closed view gets -1.
 */
package com.prilaro.magicintuition.view.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

import java.util.Collection;

public final class IconSpinnerAdapter extends ArrayAdapter<String> {

    // ---------- Fields

    private TypedArray icons;

    public IconSpinnerAdapter(Context context) {
        super(context, R.layout.item_spinner_bar);
    }

    // ---------- Adapter methods

    // Replaces all items; the icons array is recycled on the next clear()
    public void replaceItems(String[] items, TypedArray icons) {
        // Clearing before the assignment matters: it recycles the previous array, and assigning
        // first would make clear() recycle the new one.
        clear();
        this.icons = icons;
        // Calling super skips this class's throwing addAll override.
        super.addAll(items);
    }

    @Override
    public void add(String object) {
        // Throws so no string can be added without a matching icon entry.
        throw new RuntimeException("Cannot be expanded. Use clear + addAll(collection, typedArray)");
    }

    @Override
    public void addAll(Collection<? extends String> collection) {
        throw new RuntimeException("Cannot be expanded. Use clear + addAll(collection, typedArray)");
    }

    @Override
    public void addAll(String ... items) {
        throw new RuntimeException("Cannot be expanded. Use clear + addAll(collection, typedArray)");
    }

    @Override
    public void clear() {
        super.clear();
        // icons is null before the first replaceItems and after a clear, so clearing twice does
        // not recycle twice.
        if (icons != null) {
            icons.recycle();
            icons = null;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The cast holds because an ArrayAdapter built with only a layout id requires that layout
        // to be a TextView.
        final TextView view = (TextView) super.getDropDownView(position, convertView, parent);

        // icons must be set and have an entry for every position.
        view.setCompoundDrawablesWithIntrinsicBounds(
                BitmapCache.getDrawable(icons.getResourceId(position, -1), ResourceHelper.primaryTintColor), null, null, null);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = (TextView) super.getView(position, convertView, parent);

        view.setCompoundDrawablesWithIntrinsicBounds(
                BitmapCache.getDrawable(icons.getResourceId(position, -1), -1),
                null, null, null);

        return view;
    }

}
