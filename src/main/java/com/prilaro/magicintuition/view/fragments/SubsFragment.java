/*
 * Shows the pro and free screen in the same lifecycle order as the help screen. onCreate builds
 * the two-tab adapter. onCreateView binds it to a new pager and registers with AppBootstrap.
 * onActivityCreated adds the tab strip to the toolbar, opens the requested or saved page and calls
 * onShow. SubsPageFactory inflates each page and sends its button clicks to onClick, which starts
 * a purchase, the promo dialog or a donation. bindProPage refreshes the pro page from
 * presenter.ready when the page is built and on each onToggled; onDestroyView unregisters and
 * takes the strip out of the toolbar.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.base.ViewFactory;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.TabItem;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.PurchasePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.SectionsPagerAdapter;
import com.galberen.slidingtablayout.SlidingTabLayout;

/**
 * Pro and free version screen: a pager of two pages with its tab strip placed inside the activity
 * toolbar, opened at the page given by "INDEX". The pro page offers the purchase and a promo code,
 * the free page a donation. PurchasePresenter toggles it when the pro state changes.
 */
public final class SubsFragment extends BaseFragment implements SharedBuffers, NameProvider,
        ToggleListener, View.OnClickListener {

    private Toolbar toolbar;
    private MainActivity activity;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    // Set when the pro page is built
    private TextView proLabel;
    /**
     * bindProPage tests only buyButton; the factory sets it right after proLabel, so either both
     * are set or neither is.
     */
    private Button buyButton;

    /**
     * The page indices match the order of the TabItem array in onCreate.
     */
    public static int getProIndex() {
        return 0;
    }

    public static int getFreeIndex() {
        return 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabItem[] subs = new TabItem[] {
                new TabItem(R.string.subs_pro_t, R.drawable.icbk_pro),
                new TabItem(R.string.subs_free_t, R.drawable.icb_coins),
        };
        pagerAdapter = new SectionsPagerAdapter(subs, new SubsPageFactory());

        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pager, container, false);

        viewPager = view.findViewById(R.id.secondary_pager);
        // The layout's pager id is replaced, so from here on the pager is found as subs_pager.
        viewPager.setId(R.id.subs_pager);
        viewPager.setBackgroundColor(ResourceHelper.secondaryLightColor);
        pagerAdapter.bindViewPager(viewPager);

        // Paired with unregisterView in onDestroyView and onReset, both keyed by "SUBS".
        AppBootstrap.registerView(this);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before onShow at the end of this method and before any page is built,
        // because both use it.
        activity = (MainActivity) getActivity();
        toolbar = activity.toolbar;

        tabLayout = (SlidingTabLayout) activity.getLayoutInflater().inflate(R.layout.block_toolbar_tabs, toolbar, false);
        tabLayout.setId(R.id.subs_tabs);
        // Index 0 puts the strip before the toolbar's other children.
        toolbar.addView(tabLayout, 0);

        pagerAdapter.setupTabLayout(tabLayout, ResourceHelper.getColorStateList(R.drawable.tab_color_list_main), true);
        if (savedInstanceState == null) {
            // For example, an "INDEX" equal to getFreeIndex() opens the donation page; with no key
            // the pro page opens. The arguments must be non-null on this path.
            viewPager.setCurrentItem(getArguments().getInt("INDEX", 0), false);
        } else {
            viewPager.setCurrentItem(savedInstanceState.getInt("INDEX", 0), false);
        }

        onShow();
    }

    /**
     * As in the help screen, the hint and the tab strip follow isActive().
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        isVisibleToUser = isActive();
        super.setUserVisibleHint(isVisibleToUser);

        if (tabLayout != null) {
            // GONE, so the hidden strip takes no room in the toolbar.
            tabLayout.setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home || itemId == R.id.home) {
            // Up navigation goes to the activity's back handling, and the event is consumed.
            activity.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(final Bundle out) {
        if (viewPager != null) {
            // For example, with the free page open, 1 is saved and onActivityCreated reopens that
            // page.
            out.putInt("INDEX", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(out);
    }

    @Override
    public final void onReset() {
        super.onReset();
        AppBootstrap.unregisterView(getName(), this);
    }

    @Override
    public final String getName() {
        return "SUBS";
    }

    @Override
    public final void onShow() {
        super.onShow();
        setUserVisibleHint(true);

        activity.updateToolbarForScreen(getName());
        activity.updateFabForScreen(getName());
    }

    @Override
    public final void onHide() {
        super.onHide();
        // The strip is hidden only if isActive() is false at this point.
        setUserVisibleHint(false);
    }

    @Override
    public final void onToggled(boolean enabled) {
        // Re-reads the pro state through bindProPage, which does nothing until the pro page has
        // been built.
        bindProPage();
    }

    @Override
    public final void onDestroyView() {
        AppBootstrap.unregisterView(getName(), this);
        // The strip belongs to this screen only, so it leaves the toolbar with the view.
        if (tabLayout != null) {
            // toolbar is set in onActivityCreated just before tabLayout, so it is non-null
            // whenever tabLayout is.
            toolbar.removeView(tabLayout);
        }
        super.onDestroyView();
    }

    /**
     * With pro installed the pro page says so and its purchase button is off.
     */
    private void bindProPage() {
        if (buyButton != null) {
            // For example, with presenter.ready true the label shows subs_pro_active_c and the
            // button is disabled; with it false the label shows subs_pro_c and the button is
            // enabled again.
            proLabel.setText(presenter.ready ? R.string.subs_pro_active_c : R.string.subs_pro_c);
            buyButton.setEnabled(!presenter.ready);
        }
    }

    @Override
    public final void onClick(View v) {
        // All three buttons share this listener, so the view id picks the action; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.subs_buy_button:
                PurchasePresenter.requestProPurchase();
                break;
            case R.id.subs_promo_button:
                DialogHelper.showInputPromoDialog();
                break;
            case R.id.subs_donate_button:
                PurchasePresenter.requestDonation();
                break;
        }
    }

    /**
     * The two pages have their own layouts, so a pooled view is not reused; with two pages the
     * pager keeps both and never pools one.
     */
    public final class SubsPageFactory implements ViewFactory {

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            final View page;
            if (position == SubsFragment.getProIndex()) {
                // The fields are overwritten each time the pro page is built, so bindProPage
                // always updates the newest pro page.
                page = activity.getLayoutInflater().inflate(R.layout.frag_subs_pro, parent, false);
                proLabel = page.findViewById(R.id.subs_pro_label);
                buyButton = page.findViewById(R.id.subs_buy_button);
                buyButton.setOnClickListener(SubsFragment.this);
                page.findViewById(R.id.subs_promo_button).setOnClickListener(SubsFragment.this);
                // Binds at creation, so the page shows the current pro state before any toggle
                // arrives.
                bindProPage();
            } else {
                // Every position other than the pro index gets the free page.
                page = activity.getLayoutInflater().inflate(R.layout.frag_subs_free, parent, false);
                page.findViewById(R.id.subs_donate_button).setOnClickListener(SubsFragment.this);
            }
            return page;
        }
    }
}
