/*
 * Supplies a ViewPager with one page per TabItem and builds the matching icon tabs in a
 * SlidingTabLayout. Page views come from the ViewFactory. destroyItem pushes removed views onto a
 * stack, and instantiateItem hands them back to the factory for reuse. bindViewPager must run
 * before setupTabLayout: it sets context and viewPager, attaches this adapter and makes it a page
 * listener. Without it, setupTabLayout finds a null pager and leaves the strip empty. Page
 * selection and scroll-state events are passed on to pageChangeListener when one is set, and the
 * scroll state also updates idle.
 */
package com.prilaro.magicintuition.view.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ViewFactory;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.TabItem;
import com.galberen.collections.ObjectStack;
import com.galberen.slidingtablayout.PagerTabProvider;
import com.galberen.slidingtablayout.SlidingTabLayout;

public final class SectionsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, SharedBuffers,
        PagerTabProvider {

    // ---------- Fields

    protected final ViewFactory pageFactory;
    protected final TabItem[] pages;
    /**
     * True when the last reported scroll state was idle.
     */
    private boolean idle;
    /**
     * Set by setupTabLayout and read back by isTitleFull while the tabs are built.
     */
    private boolean titleFull;
    protected Context context;
    public ViewPager viewPager;
    /**
     * Receives the selection and scroll-state events forwarded from the pager, when not null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The tab strip's listener that setupTabLayout added to the pager, removed when it runs again.
     */
    private ViewPager.OnPageChangeListener tabsListener;
    /**
     * Holds page views removed by destroyItem until instantiateItem hands them back to the
     * factory.
     */
    private final ObjectStack<View> viewPool;

    public SectionsPagerAdapter(TabItem[] pages, ViewFactory pageFactory) {
        this.pages = pages;
        this.pageFactory = pageFactory;

        viewPool = new ObjectStack<>();
    }

    // ---------- Adapter methods

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceHelper.getString(pages[position].titleId);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The factory gets a pooled view alongside the position, so a removed page's view can
        // serve another position.
        final View pageView = pageFactory.createView(position, viewPool.pop(), container);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return (view == o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);
        // The view is pooled only after removal, so a reused view has no parent when it is added
        // again.
        viewPool.push(view);
    }

    // ---------- PageChangeListener methods

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        idle = state == ViewPager.SCROLL_STATE_IDLE;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    // ---------- Pager methods

    public final void bindViewPager(ViewPager viewPager) {
        context = viewPager.getContext();
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        // Registers this adapter so its own page callbacks receive the pager's events.
        viewPager.addOnPageChangeListener(this);

    }

    public final void setupTabLayout(SlidingTabLayout tabs, ColorStateList tintStateList, boolean isLarge) {
        // Stored first because provider.isTitleFull(), read inside the loop, returns this value
        // when the pager's adapter is this object.
        this.titleFull = isLarge;
        tabs.setTintList(tintStateList);
        final ViewPager pager = viewPager;
        tabs.customTabView = isLarge ? R.layout.item_toolbar_tab_titlefull : R.layout.item_toolbar_tab_titleless;
        // The strip is rebuilt from scratch and the last call's page listener replaced, so calling
        // this again does not duplicate tabs or their listeners.
        tabs.tabStrip.removeAllViews();
        tabs.viewPager = pager;
        if (pager != null) {
            if (tabsListener != null) {
                pager.removeOnPageChangeListener(tabsListener);
            }
            // An inner-class instance bound to this tab layout, so it drives this strip's
            // indicator.
            tabsListener = tabs.new InternalPageChangeListener();
            pager.addOnPageChangeListener(tabsListener);
            // The cast requires the pager's adapter to implement PagerTabProvider; after
            // bindViewPager it is this adapter.
            final PagerTabProvider provider = (PagerTabProvider) tabs.viewPager.getAdapter();
            final Context tabsContext = tabs.getContext();
            final LayoutInflater inflater = LayoutInflater.from(tabsContext);
            // One tinted icon tab per page
            for (int i = 0; i < provider.getCount(); i++) {
                final TextView tabView = (TextView) inflater.inflate(tabs.customTabView, tabs, false);
                tabView.setClickable(true);
                // Wrapping lets setTintList take effect on older platform versions.
                final Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(tabsContext,
                        provider.getPageIconResId(i)));
                DrawableCompat.setTintList(icon, tabs.tintList);
                tabView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                tabView.setOnClickListener(tabs);
                final CharSequence title = provider.getPageTitle(i);
                tabView.setTextColor(tabs.tintList);
                // Titleless tabs show only the icon, but still get the title as a content
                // description for accessibility.
                if (provider.isTitleFull()) {
                    tabView.setText(title);
                }
                tabView.setContentDescription(title);
                tabs.tabStrip.addView(tabView);
                // Zero width with weight 1 gives every tab an equal share, so four tabs each take
                // a quarter of the strip.
                if (tabs.distributeEvenly) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = 0;
                    params.weight = 1.0F;
                    params.gravity = Gravity.CENTER;
                }
                // Marks the current page's tab as selected so the tint list shows its selected
                // colour.
                if (i == tabs.viewPager.getCurrentItem()) {
                    tabView.setSelected(true);
                }
            }
        }
    }

    // ---------- Pager Tab methods
    
    @Override
    public int getPageIconResId(int position) {
        return pages[position].iconId;
    }

    @Override
    public boolean isTitleFull() {
        return titleFull;
    }

}
