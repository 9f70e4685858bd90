/*
 * Fills a grid with one cell per game id in ResourceHelper.gameIdsSubset and starts the game whose
 * cell is tapped. getCount, getItem and getItemId all index that one array, so the grid's size and
 * ids follow its contents. getView builds or recycles a cell and fills in the game's icon, title
 * and level image. onItemClick maps the tapped position back to the game id.
 */
package com.prilaro.magicintuition.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

/**
 * Games grid: one cell per game in ResourceHelper.gameIdsSubset with its icon, title and chosen
 * level. It is also the grid's click listener, and a tap starts that game. activity must be set
 * before the first getView call.
 */
public final class GameGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        SharedBuffers {

    /**
     * Kept in the cell's tag, so a recycled cell skips the findViewById lookups.
     */
    static final class GameViewHolder {
        public TextView titleLabel;
        public ImageView levelImage;
    }

    public AppCompatActivity activity;

    @Override
    public int getCount() {
        return ResourceHelper.gameIdsSubset.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the id boxed as an object; position must lie in 0..getCount()-1, or the array
        // access throws.
        return ResourceHelper.gameIdsSubset[position];
    }

    @Override
    public long getItemId(int position) {
        // The game id itself, so a cell keeps its id whatever its position.
        return ResourceHelper.gameIdsSubset[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the grid adds the cell itself, and parent only
            // supplies the layout params.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_grid_game, parent, false);
            final GameViewHolder holder = new GameViewHolder();
            holder.titleLabel = convertView.findViewById(R.id.game_title_label);
            holder.levelImage = convertView.findViewById(R.id.game_level_image);
            convertView.setTag(holder);
        }

        // Every cell, fresh or recycled, carries a holder here, because the tag is set in the same
        // step that inflates the cell.
        final GameViewHolder holder = (GameViewHolder) convertView.getTag();
        final int gameId = ResourceHelper.gameIdsSubset[position];
        // The icon goes in the top slot, so it sits above the title text.
        holder.titleLabel.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourceHelper.getGameIconDrawable(gameId), null, null);
        holder.titleLabel.setText(ResourceHelper.getGameTitle(gameId));
        // The level chosen in the levels dialog; as in the finish dialog, only level0 is tinted.
        final int levelId = ResourceHelper.getLevelDrawableId(gameId);
        holder.levelImage.setImageDrawable(levelId == R.drawable.level0
                ? BitmapCache.getDrawable(levelId, ResourceHelper.secondaryTintColor)
                : BitmapCache.getDefaultDrawable(levelId));

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the game up by position rather than by the id argument; both give the same game,
        // because getItemId returns the array entry.
        GamePresenter.startGame(ResourceHelper.gameIdsSubset[position], false, false);
    }
}
