/*
 * Shows the user's own records as list rows, with each row's child views cached in a holder stored
 * in the row's tag. The caller must fill the public inflater and records fields before the list
 * asks for rows. A null records list counts as empty, but getView needs both fields set. Each row
 * shows the game's icon and title, intuition and answer text, the date and a cup picked from the
 * intuition score.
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
import com.prilaro.magicintuition.data.stats.OwnRecord;

import java.util.ArrayList;

public final class OwnRecordsAdapter extends BaseAdapter implements SharedBuffers {

    // ---------- Inner classes

    static final class OwnRecordsViewHolder {
        public View containerView;
        public TextView gameImageLabel;
        public TextView intuitionLabel;
        public TextView answersLabel;
        public TextView cupDateLabel;
    }

    public OwnRecordsAdapter() {
        super();
    }

    // ---------- Fields

    public LayoutInflater inflater;
    public ArrayList<OwnRecord> records;

    // ---------- Adapter methods

    @Override
    public int getCount() {
        // Null records gives an empty list instead of a NullPointerException.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    private OwnRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_own_record, parent, false);
            
            final OwnRecordsViewHolder holder = new OwnRecordsViewHolder();
            holder.containerView = convertView.findViewById(R.id.own_records_container);
            holder.gameImageLabel = convertView.findViewById(R.id.game_image);
            holder.intuitionLabel = convertView.findViewById(R.id.intuition_label);
            holder.answersLabel = convertView.findViewById(R.id.answers_label);
            holder.cupDateLabel = convertView.findViewById(R.id.cup_date_label);
            convertView.setTag(holder);
        }

        final OwnRecordsViewHolder holder = (OwnRecordsViewHolder) convertView.getTag();
        final OwnRecord record = getRecord(position);
        // Alternating background: position 3 gets ternaryLightColor and position 4 gets 0, which
        // is fully transparent.
        holder.containerView.setBackgroundColor(position % 2 != 0 ? ResourceHelper.ternaryLightColor : 0);
        // The icon and title both come from the record's gameId.
        holder.gameImageLabel.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getGameIconDrawable(record.gameId), null, null, null);
        holder.gameImageLabel.setText(ResourceHelper.getGameTitle(record.gameId));
        holder.intuitionLabel.setText(record.getIntuitionText());
        holder.answersLabel.setText(record.getFractionText());
        holder.cupDateLabel.setText(record.getDateText());
        // The cup is picked from the score, not from the row position as in RecordsAdapter.
        holder.cupDateLabel.setCompoundDrawablesWithIntrinsicBounds(null, ResourceHelper.getCupDrawableByScore(record.intuition), null, null);

        return convertView;
    }
}
