/*
 * Builds a screen that lists other apps. Each app gets a row with an icon, a title, a description
 * and an install button, added to a container. Tapping the button turns the string resource id
 * stored on it into text and passes that text to AppRouter.openMarketPage. When shown, the screen
 * sets the "MORE_APPS" toolbar, label and floating button on the host MainActivity. That activity
 * is looked up in onActivityCreated, so onShow and the home menu item depend on that step having
 * run first.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.view.activities.MainActivity;

public final class MoreAppsFragment extends BaseFragment implements View.OnClickListener, SharedBuffers {
    private MainActivity activity;

    private LinearLayout appsContainer;

    /**
     * Inflates one row unattached (false) and adds it itself, so appsContainer must already be set
     * by onCreateView.
     */
    private void addAppItem(int iconId, int titleId, int descId, int appStoreId, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.item_list_more_apps, appsContainer, false);

        ImageView logoImg = view.findViewById(R.id.more_apps_logo_img);
        logoImg.setImageDrawable(BitmapCache.getDefaultDrawable(iconId));

        ((TextView)view.findViewById(R.id.more_apps_item_title)).setText(titleId);
        ((TextView)view.findViewById(R.id.more_apps_desc)).setText(descId);

        Button installBtn = view.findViewById(R.id.more_apps_install_button);
        installBtn.setOnClickListener(this);
        // The tag holds the string resource id, not the text itself; onClick reads it back as an
        // int.
        installBtn.setTag(appStoreId);

        appsContainer.addView(view);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_more_apps, container, false);

        appsContainer = root.findViewById(R.id.more_apps_container);

        addAppItem(R.drawable.ica_prana_breath, R.string.prana_breath_t, R.string.prana_breath_c, R.string.prana_breath_id, inflater);
        addAppItem(R.drawable.ica_time_planner, R.string.time_planner_t, R.string.time_planner_c, R.string.time_planner_id, inflater);

        return root;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // The caller's flag is discarded, so the hint always follows isActive() from the base
        // class, whether onShow passes true or onHide passes false.
        isVisibleToUser = isActive();
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both the platform home id and the app's own home id act as back navigation.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            activity.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        // onShow is called only after the line above, because it dereferences activity.
        onShow();
    }

    @Override
    public final void onShow() {
        super.onShow();
        setUserVisibleHint(true);

        activity.updateToolbarForScreen("MORE_APPS");
        activity.setToolbarLabel(ResourceHelper.getString(R.string.more_apps));
        activity.updateFabForScreen("MORE_APPS");
    }

    @Override
    public final void onHide() {
        super.onHide();
        setUserVisibleHint(false);
    }

    @Override
    public final void onClick(View v) {
        // Unboxes the Integer tag set in addAppItem; a view without such a tag would fail this
        // cast.
        AppRouter.openMarketPage( ResourceHelper.getString((int)v.getTag()) );
    }
}
