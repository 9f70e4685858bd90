/*
 * Shows a ranked list of records in which each row has a 1-based place number, user name,
 * intuition and answer text, date and a cup chosen by position. Two view types are used: a top
 * layout for the first row, or the first two rows in portrait, and a normal layout for the rest.
 * The list recycles rows per type, so a holder always matches its layout. The caller must set the
 * public inflater and records fields before rows are requested.
 */
package com.prilaro.magicintuition.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.Record;
import com.galberen.common.FontCache;

import java.util.ArrayList;

public final class RecordsAdapter extends BaseAdapter implements SharedBuffers {

    // ---------- Inner classes

    static final class RecordsViewHolder {
        public View containerView;
        public TextView userNameLabel;
        public TextView intuitionLabel;
        public TextView answersLabel;
        public TextView cupDateLabel;
        public TextView placeLabel;
    }

    public RecordsAdapter() {
        super();
    }

    // ---------- Fields

    public LayoutInflater inflater;
    public ArrayList<Record> records;

    // ---------- View types

    @Override
    public int getViewTypeCount() {
        // Must cover the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    // The first row (first two rows in portrait) uses the top layout
    @Override
    public int getItemViewType(int position) {
        // Portrait position 1 gives 1 < 2, so type 0; landscape position 1 gives 1 < 1, false, so
        // type 1. Orientation is read on every call.
        return position < (ResourceHelper.isPortrait() ? 2 : 1) ? 0 : 1;
    }

    // ---------- Adapter methods

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    private Record getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Type 0 gets the top layout; every other type gets the normal row.
            convertView = getItemViewType(position) != 0
                    ? inflater.inflate(R.layout.item_list_record, parent, false) 
                    : inflater.inflate(R.layout.item_list_record_top, parent, false);
            
            final RecordsViewHolder holder = new RecordsViewHolder();
            holder.containerView = convertView.findViewById(R.id.records_container);
            holder.userNameLabel = convertView.findViewById(R.id.user_name_label);
            holder.intuitionLabel = convertView.findViewById(R.id.intuition_label);
            holder.answersLabel = convertView.findViewById(R.id.answers_label);
            holder.cupDateLabel = convertView.findViewById(R.id.cup_date_label);
            holder.placeLabel = convertView.findViewById(R.id.place_label);
            // The typeface is the same for every row, so it is set once when the row is inflated,
            // not on every bind.
            holder.placeLabel.setTypeface(FontCache.getTypeface(parent.getContext(), "AndroidClockMono-Thin"));

            convertView.setTag(holder);
        }

        final RecordsViewHolder holder = (RecordsViewHolder) convertView.getTag();
        final Record record = getRecord(position);
        // Odd positions get ternaryLightColor and even ones 0, which is transparent.
        holder.containerView.setBackgroundColor(position % 2 != 0 ? ResourceHelper.ternaryLightColor : 0);
        holder.userNameLabel.setText(record.userName);
        holder.intuitionLabel.setText(record.getIntuitionText());
        holder.answersLabel.setText(record.getFractionText());
        holder.cupDateLabel.setText(record.getDateText());
        // The cup depends only on position, so the order of records decides who gets which cup.
        holder.cupDateLabel.setCompoundDrawablesWithIntrinsicBounds(null, ResourceHelper.getCupDrawable(position), null, null);
        // Positions are 0-based, so position 0 shows "1".
        holder.placeLabel.setText(String.valueOf(position + 1));

        return convertView;
    }
}
