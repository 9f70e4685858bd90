/*
 * Lists six rank rows, each with an image, the rank name, the level it needs and how much more
 * experience the user still needs. The constructor reads the user's experience once and derives
 * the user's rank index. Rows above that index are dimmed. Because both values are read only at
 * construction, a new adapter is needed to show changed experience. Labels are built in
 * keyBuilder, a field that comes through the SharedBuffers interface and is shared with the other
 * implementers.
 */
package com.prilaro.magicintuition.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

public final class RankAdapter extends BaseAdapter implements SharedBuffers {

    // ---------- Fields

    private final FragmentActivity activity;
    /**
     * Fixed at construction and compared with each row's level threshold.
     */
    private final int userExp;
    private final int userRank;

    public RankAdapter(FragmentActivity activity) {
        this.activity = activity;
        // userExp holds the experience total from Prefs.getExp(). levelOf and tierOf turn it
        // into the rank index that is compared with row positions.
        this.userExp = Prefs.getExp();
        this.userRank = MiscUtils.tierOf(MiscUtils.levelOf(userExp));
    }

    static final class RankViewHolder {
        public ImageView rankImage;
        public TextView rankLabel;
        public TextView levelLabel;
        public TextView expLabel;
    }

    // ---------- Adapter methods
    
    @Override
    public int getCount() {
        // Always six rows. levelValues may be a different length, which getView handles.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the position alone, so there is no backing item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_list_rank, parent, false);
            final RankViewHolder holder = new RankViewHolder();
            holder.rankImage = convertView.findViewById(R.id.list_rank_image);
            holder.rankLabel = convertView.findViewById(R.id.list_rank_label);
            holder.levelLabel = convertView.findViewById(R.id.list_level_label);
            holder.expLabel = convertView.findViewById(R.id.list_exp_label);

            convertView.setTag(holder);
        }

        final RankViewHolder holder = (RankViewHolder) convertView.getTag();

        final int level;
        // A position beyond levelValues falls back to the first entry, so the array index cannot
        // go out of bounds.
        if (0 <= position && position < ResourceHelper.levelValues.length) {
            level = ResourceHelper.levelValues[position];
        } else {
            level = ResourceHelper.levelValues[0];
        }
        // Clamped at zero. If levelThreshold(level - 1) is 500 and userExp is 320, the label asks
        // for 180 more; with userExp 600 the result is 0.
        final int levelDiff = Math.max(MiscUtils.levelThreshold(level - 1) - userExp, 0);
        
        holder.rankImage.setImageDrawable(BitmapCache.getDefaultDrawable(ResourceHelper.getRankDrawable(position)));
        // Ranks not reached yet are dimmed
        holder.rankImage.setAlpha(userRank < position ? 0.35F : 1.0F);
        holder.rankLabel.setText(ResourceHelper.getRankingString(position));
        // Reset before each use because keyBuilder keeps its earlier contents.
        keyBuilder.setLength(0);
        keyBuilder.append(level).append(' ').append(ResourceHelper.getString(R.string.level_l));
        holder.levelLabel.setText(keyBuilder.toString());
        // The text is cleared explicitly because a recycled row may still show the previous row's
        // count.
        if (levelDiff == 0) {
            holder.expLabel.setText("");
        } else {
            keyBuilder.setLength(0);
            keyBuilder.append(levelDiff).append(' ').append(ResourceHelper.getString(R.string.exp_more));
            holder.expLabel.setText(keyBuilder.toString());
        }

        return convertView;
    }
}
