package com.galberen.slidingtablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

import com.galberen.util.Utils;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 */
public class SlidingTabLayout extends HorizontalScrollView implements View.OnClickListener {

  /**
   * Space in dp left before a tab when scrolling to it, so some content to its left stays in view.
   */
  private static final int TITLE_OFFSET_DIPS = 24;

  private final int tabScrollOffset;

  public int customTabView;
  public boolean distributeEvenly;
  public ColorStateList tintList;

  public ViewPager viewPager;
  private ViewPager.OnPageChangeListener onPageChangeListener;

  public final SlidingTabStrip tabStrip;
  private TabSelectionInterceptor tabSelectionInterceptor;

  public SlidingTabLayout(Context context) {
    this(context, null);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Disable the Scroll Bar
    setHorizontalScrollBarEnabled(false);
    // Make sure that the Tab Strips fills this View
    setFillViewport(true);

    // Converted once here; at a density of 2.0, 24dp becomes 48 px.
    tabScrollOffset = (int) Utils.dpToPx(TITLE_OFFSET_DIPS, context.getResources());

    tabStrip = new SlidingTabStrip(context);
    // The strip is the only child. Fill viewport lets it stretch to the full width when the tabs
    // are narrower.
    addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

  }

  /**
   * Set the custom {@link TabColorizer} to be used.
   * <p>
   * If you only require simple custmisation then you can use
   * {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
   */
  public final void setCustomTabColorizer(TabColorizer tabColorizer) {
    tabStrip.setCustomTabColorizer(tabColorizer);
  }

  public final void setCustomTabView(int customTabView) {
    this.customTabView = customTabView;
  }

  /**
   * Sets the colors to be used for indicating the selected tab. These colors are treated as a
   * circular array. Providing one color as an array will lead to the color being used for all
   * tabs. Providing more than one color will cause that color to be used for every nth tab,
   * where N is the number of colors.
   *
   * @param colors the colors used in the indicator
   */
  public final void setSelectedIndicatorColors(int... colors) {
    tabStrip.setSelectedIndicatorColors(colors);
  }

  /**
   * Whether the Tabs should fill the view evenly.
   *
   * @param distributeEvenly true indicating that the Tabs should be evenly distributed.
   */
  public final void setDistributeEvenly(boolean distributeEvenly) {
    this.distributeEvenly = distributeEvenly;
  }

  /**
   * Sets the tint list of the tabs.
   */
  public final void setTintList(ColorStateList tintList) {
    this.tintList = tintList;
  }

  /**
   * Sets the interceptor that is asked before a clicked tab gets selected.
   */
  public final void setTabSelectionInterceptor(final TabSelectionInterceptor listener) {
    tabSelectionInterceptor = listener;
  }

  public final void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
    this.onPageChangeListener = onPageChangeListener;
  }

  /* ********************************************************************************************/
  /* Methods */
  /* ********************************************************************************************/

  public final void scrollToTab(int tabIndex, int positionOffset) {
    // Out-of-range indexes are ignored, so callers may pass any page index.
    final int tabStripChildCount = tabStrip.getChildCount();
    if (tabStripChildCount == 0 || tabIndex < 0 ||
        tabIndex >= tabStripChildCount) {
      return;
    }

    final View selectedChild = tabStrip.getChildAt(tabIndex);
    if (selectedChild != null) {
      int targetScrollX = selectedChild.getLeft() + positionOffset;

      // The offset is skipped only for the first tab at rest, so tab 0 lines up with the left
      // edge.
      if (tabIndex > 0 || positionOffset > 0) {
        // If we're not at the first child and are mid-scroll, make sure we obey the offset
        targetScrollX -= tabScrollOffset;
      }

      scrollTo(targetScrollX, 0);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Scrolls to the pager's current page with no mid-scroll offset. Nothing happens when no pager
    // is set.
    if (viewPager != null) {
      scrollToTab(viewPager.getCurrentItem(), 0);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void onClick(View v) {
    // An interceptor returning true cancels the click entirely, and the pager is not touched.
    if (tabSelectionInterceptor != null && tabSelectionInterceptor.shouldInterceptSelection()) {
      return;
    }
    // Finds the clicked view's index by identity. viewPager must be set before any tab is clicked,
    // and clicks on views outside the strip do nothing.
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      if (v == tabStrip.getChildAt(i)) {
        viewPager.setCurrentItem(i);
        return;
      }
    }
  }

  /**
   * Allows complete control over the colors drawn in the tab layout. Set with
   * {@link #setCustomTabColorizer(TabColorizer)}.
   */
  public interface TabColorizer {

    int getIndicatorColor(int position);

  }

  public interface TabSelectionInterceptor {

    /**
     * Called when a tab is clicked, before it gets selected.
     *
     * @return true if the selection action should be intercepted or false if allowed.
     */
    boolean shouldInterceptSelection();
  }

  /**
   * Updates the strip first, then forwards every pager callback to the optional user listener.
   */
  public final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

    private int scrollState;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      final int tabStripChildCount = tabStrip.getChildCount();
      // Make sure we are always in the boundaries
      if (tabStripChildCount == 0 || position < 0 ||
          position >= tabStripChildCount) {
        return;
      }

      // Positions outside the strip return before this line, so neither the indicator nor the user
      // listener sees them.
      tabStrip.setIndicatorPosition(position, positionOffset);

      final View selectedChild = tabStrip.getChildAt(position);
      // Turns the fraction into pixels of the current tab: 0.5 of a 200 px tab scrolls 100 px
      // further.
      final int extraOffset = selectedChild != null
          ? (int) (positionOffset * selectedChild.getWidth())
          : 0;

      scrollToTab(position, extraOffset);

      if (onPageChangeListener != null) {
        onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public final void onPageSelected(final int position) {
      // Jumps only when idle. During drag or settle, onPageScrolled already moves the indicator
      // and the scroll, and a jump would fight it.
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
        tabStrip.setIndicatorPosition(position, 0f);
        scrollToTab(position, 0);
      }

      // At most one tab is marked selected. A position outside the strip clears them all.
      for (int i = 0; i < tabStrip.getChildCount(); i++) {
        tabStrip.getChildAt(i).setSelected(position == i);
      }

      if (onPageChangeListener != null) {
        onPageChangeListener.onPageSelected(position);
      }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
      // Stored before forwarding, so a later onPageSelected sees the newest state.
      scrollState = state;

      if (onPageChangeListener != null) {
        onPageChangeListener.onPageScrollStateChanged(state);
      }
    }
  }
}
