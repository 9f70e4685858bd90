/*
 * Shows the help screen as a four-page pager whose tab strip is added to the activity's toolbar.
 * onCreate builds the tab list and the pager adapter. onCreateView binds that adapter to a new
 * pager and registers with AppBootstrap. onActivityCreated then adds the strip to the toolbar,
 * opens the page from the arguments or the saved "INDEX", and calls onShow; each step uses what
 * the one before it set. HelpPageFactory fills each page's text by position, and IconImageGetter
 * turns HTML image names into tinted icons.
 */
package com.prilaro.magicintuition.view.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ViewFactory;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.data.stats.TabItem;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.SectionsPagerAdapter;
import com.galberen.slidingtablayout.SlidingTabLayout;
import com.galberen.common.HtmlHelper;

/**
 * Help screen: a pager of four text pages with its tab strip placed inside the activity toolbar.
 * The tab strip is visible only while this fragment is active.
 */
public final class HelpFragment extends BaseFragment implements SharedBuffers, NameProvider {

    /**
     * The activity's toolbar, taken in onActivityCreated; the tab strip is added to it.
     */
    private Toolbar toolbar;
    /**
     * Null until onActivityCreated, yet onShow, onOptionsItemSelected and HelpPageFactory all
     * dereference it.
     */
    private MainActivity activity;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Built once in onCreate and bound again by each onCreateView, so a recreated view gets the
     * same adapter with a new pager.
     */
    private SectionsPagerAdapter pagerAdapter;

    /**
     * The page indices must match the order of the TabItem array in onCreate and the branches in
     * HelpPageFactory.createView.
     */
    public static int pageHelp() {
        return 0;
    }

    public static int pageProbability() {
        return 1;
    }

    public static int pageFaq() {
        return 2;
    }

    public static int pageAbout() {
        return 3;
    }

    private void selectPage(int pageId) {
        // false turns off the scroll animation, so the page appears at once.
        viewPager.setCurrentItem(pageId, false);
    }

    /**
     * Needs pagerAdapter, so onCreate must already have run. Sets viewPager, which onActivityCreated
     * and onSaveInstanceState rely on.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach false; the fragment framework adds the returned view to container.
        View view = inflater.inflate(R.layout.frag_pager, container, false);

        viewPager = view.findViewById(R.id.secondary_pager);
        // Replaces the id from the layout, so the pager is found under R.id.subs_pager from here
        // on.
        viewPager.setId(R.id.subs_pager);
        viewPager.setBackgroundColor(ResourceHelper.secondaryLightColor);
        pagerAdapter.bindViewPager(viewPager);

        // Paired with the unregisterView calls in onDestroyView and onReset, both keyed by
        // getName().
        AppBootstrap.registerView(this);

        return view;
    }

    /**
     * The array order sets the tab order and must agree with pageHelp, pageProbability, pageFaq
     * and pageAbout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabItem[] subs = new TabItem[] {
                new TabItem(R.string.app_help_t, R.drawable.icb_app_help),
                new TabItem(R.string.probability, R.drawable.icb_probability),
                new TabItem(R.string.faq_t, R.drawable.icb_faq),
                new TabItem(R.string.about_t, R.drawable.icb_info),
        };
        // The factory is an inner class, so it reads this fragment's activity field whenever a
        // page is built.
        pagerAdapter = new SectionsPagerAdapter(subs, new HelpPageFactory());

        // Lets the fragment take part in the options menu, so onOptionsItemSelected receives the
        // toolbar's home button.
        setHasOptionsMenu(true);
    }

    /**
     * The argument is overwritten by isActive(), so callers passing true or false only trigger a
     * re-check. Hint and tab visibility always follow isActive().
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        isVisibleToUser = isActive();
        super.setUserVisibleHint(isVisibleToUser);

        // tabLayout is null until onActivityCreated has run.
        if (tabLayout != null) {
            // GONE, not INVISIBLE, so the hidden strip takes no room in the toolbar.
            tabLayout.setVisibility( isVisibleToUser ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both the platform home id and the app's own home id count as up navigation.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            // Up navigation goes to the activity's back handling, and the event is consumed.
            activity.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onReset() {
        super.onReset();
        // Uses the same "HELP" key as onDestroyView.
        AppBootstrap.unregisterView(getName(), this);
    }

    @Override
    public final String getName() {
        // This string is also the unregister key, the toolbar key and the current fragment tag.
        // Changing it changes all three.
        return "HELP";
    }

    /**
     * Calls selectPage, which dereferences viewPager, so this must run after onCreateView.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned first because onShow at the end needs activity.
        activity = (MainActivity) getActivity();
        // The strip is placed in the activity's toolbar, outside this fragment's own view.
        toolbar = activity.toolbar;

        // The toolbar is passed only as the parent for layout params (attach is false). Index 0
        // puts the tabs before any existing toolbar children.
        tabLayout = (SlidingTabLayout) activity.getLayoutInflater().inflate(R.layout.block_toolbar_tabs, toolbar, false);
        tabLayout.setId(R.id.subs_tabs);
        toolbar.addView(tabLayout, 0);

        // Ties the strip to the pager bound in onCreateView and colours its tabs from the
        // tab_color_list_main state list.
        pagerAdapter.setupTabLayout(tabLayout, ResourceHelper.getColorStateList(R.drawable.tab_color_list_main), true);
        // On a fresh start, the arguments must be non-null and may give "INDEX". A restored state
        // without "INDEX" falls back to page 0.
        if (savedInstanceState == null) {
            // For example, arguments holding "INDEX" 2 open the FAQ page; without the key, page 0,
            // the help page, opens.
            selectPage(getArguments().getInt("INDEX", 0));
        } else {
            selectPage(savedInstanceState.getInt("INDEX", 0));
        }

        // Runs last, once the strip exists, so setUserVisibleHint can set the strip's visibility.
        onShow();
    }

    /**
     * If the view was never created, nothing is saved, and the restore path then opens page 0.
     */
    @Override
    public final void onSaveInstanceState(final Bundle out) {
        if (viewPager != null) {
            // For example, with the FAQ page open, 2 is saved and onActivityCreated reopens that
            // page.
            out.putInt("INDEX", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(out);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Needs activity for the calls below, so onShow works only after onActivityCreated has
        // run.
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
    public final void onDestroyView() {
        AppBootstrap.unregisterView(getName(), this);
        super.onDestroyView();
    }

    /**
     * Builds page content by position. A recycled convertView keeps its old text for any position
     * outside 0..3.
     */
    public final class HelpPageFactory implements ViewFactory {

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // One frag_help layout serves all four pages, so a recycled view from any page
                // fits and only its text is replaced. Inflating needs activity, so pages can be
                // built only after onActivityCreated.
                convertView = activity.getLayoutInflater().inflate(R.layout.frag_help, parent, false);
            }

            final TextView helpView = convertView.findViewById(R.id.help_content);
            // The branches compare against the page index methods, so they follow the same 0..3
            // numbering as the tabs.
            if (position == HelpFragment.pageHelp()) {
                // The skeleton format gets 34 arguments: 17 title/text pairs in a fixed order. Its
                // placeholders must match that order. Image tags in the resulting HTML are
                // resolved by IconImageGetter. Unknown tags get no handler.
                helpView.setText(Html.fromHtml(ResourceHelper.formatString(R.string.app_help_skeleton,
                        ResourceHelper.getString(R.string.games_t), ResourceHelper.getString(R.string.games_help),
                        ResourceHelper.getString(R.string.color_game_t), ResourceHelper.getString(R.string.color_help),
                        ResourceHelper.getString(R.string.suit_game_t), ResourceHelper.getString(R.string.suit_help),
                        ResourceHelper.getString(R.string.sector_game_t), ResourceHelper.getString(R.string.sector_help),
                        ResourceHelper.getString(R.string.forex_game_t), ResourceHelper.getString(R.string.forex_help),
                        ResourceHelper.getString(R.string.dice_game_t), ResourceHelper.getString(R.string.dice_help),
                        ResourceHelper.getString(R.string.space_game_t), ResourceHelper.getString(R.string.space_help),
                        ResourceHelper.getString(R.string.zener_game_t), ResourceHelper.getString(R.string.zener_help),
                        ResourceHelper.getString(R.string.football_game), ResourceHelper.getString(R.string.football_help),
                        ResourceHelper.getString(R.string.profile_t), ResourceHelper.getString(R.string.profile_help),
                        ResourceHelper.getString(R.string.dignity_t), ResourceHelper.getString(R.string.dignity_help),
                        ResourceHelper.getString(R.string.name_title), ResourceHelper.getString(R.string.name_help),
                        ResourceHelper.getString(R.string.level_l), ResourceHelper.getString(R.string.exp_help),
                        ResourceHelper.getString(R.string.sloth), ResourceHelper.getString(R.string.sloth_help),
                        ResourceHelper.getString(R.string.coins), ResourceHelper.getString(R.string.money_help),
                        ResourceHelper.getString(R.string.statistics_t), ResourceHelper.getString(R.string.statistics_help),
                        ResourceHelper.getString(R.string.intuition), ResourceHelper.getString(R.string.intuition_help)
                ), new IconImageGetter(), null));
            }
            else if (position == HelpFragment.pageProbability()) {
                // A single HTML string resource, parsed by HtmlHelper instead of through
                // IconImageGetter.
                helpView.setText(HtmlHelper.fromHtml(ResourceHelper.getString(R.string.probability_help)));
            }
            else if (position == HelpFragment.pageFaq()) {
                // Seven title/body pairs. Each title is large bold, and each body ends with a
                // blank line.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_1))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_1)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_2))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_2)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_3))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_3)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_4))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_4)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_5))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_5)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_6))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_6)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.faq_t_7))).append('\n');
                builder.append(ResourceHelper.getString(R.string.faq_c_7)).append('\n')
                        .append('\n');

                // No link spans are built for this page, so plain setText is enough, unlike the
                // about page.
                helpView.setText(builder);
            }
            else if (position == HelpFragment.pageAbout()) {
                // This page holds links built by makeLink, so it is applied through
                // TextSpans.setLinkedText instead of setText.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // Sections alternate a large bold title with body text and blank lines, as on the
                // FAQ page.
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.my_goal_t))).append('\n');
                builder.append(ResourceHelper.getString(R.string.my_goal_c)).append('\n')
                        .append('\n');
                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.app_goal_t))).append('\n');
                builder.append(ResourceHelper.getString(R.string.app_goal_c)).append('\n')
                        .append('\n');

                // The version text is a literal in this line, not a resource, so it must be
                // updated here.
                builder.append(TextSpans.makeBold(ResourceHelper.getString(R.string.version))).append(' ').append("4.3.0_15").append('\n').append('\n');
                // Each link pairs a visible label resource with a target resource, both read
                // through ResourceHelper.
                builder.append(TextSpans.makeLink(ResourceHelper.getString(R.string.whats_new), ResourceHelper.getString(R.string.changelog_url), true, false)).append('\n').append('\n');
                builder.append(TextSpans.makeLink(ResourceHelper.getString(R.string.privacy_t), ResourceHelper.getString(R.string.privacy_url), true, false)).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.developer))).append('\n');
                builder.append(ResourceHelper.getString(R.string.my_name)).append('\n').append('\n');
                // A link whose target is the group_mail resource, built the same way as the web
                // links above.
                builder.append(TextSpans.makeLink(ResourceHelper.getString(R.string.write_to_author), ResourceHelper.getString(R.string.group_mail), true, false)).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.user_support))).append('\n');
                builder.append(ResourceHelper.getString(R.string.nadia_name)).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.designers))).append('\n');
                // The credit and licence strings hold HTML, which is parsed into spans before
                // being appended.
                builder.append(HtmlHelper.fromHtml(ResourceHelper.getString(R.string.help_designers_attrs))).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.sound_designer))).append('\n');
                builder.append(HtmlHelper.fromHtml(ResourceHelper.getString(R.string.andrey_moroz))).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.thanks_for))).append('\n');
                builder.append(HtmlHelper.fromHtml(ResourceHelper.getString(R.string.help_libs_attrs))).append('\n').append('\n');

                builder.append(TextSpans.makeLargeBold(ResourceHelper.getString(R.string.licensing))).append('\n');
                builder.append(HtmlHelper.fromHtml(ResourceHelper.getString(R.string.help_license_attrs))).append('\n').append('\n');
                builder.append(ResourceHelper.getString(R.string.copyright)).append('\n').append('\n');

                TextSpans.setLinkedText(builder, helpView);
            }

            return convertView;
        }
    }

    /**
     * Treats each HTML image source as a drawable resource name and tints it with the secondary
     * tint color.
     */
    static final class IconImageGetter implements Html.ImageGetter {

        IconImageGetter() { }

        @Override
        public final Drawable getDrawable(String source) {
            // Html.fromHtml calls this once for each img tag; source is the tag's src value,
            // looked up as a drawable resource name.
            return BitmapCache.getDrawable(ResourceHelper.getDrawableIdByName(source), ResourceHelper.secondaryTintColor);
        }
    }

}
