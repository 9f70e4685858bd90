/*
 * Shows a statistics graph with a time-unit spinner in its own layout and a game spinner placed in
 * the host activity's toolbar. Each spinner choice is saved to preferences and starts an async
 * stats reload for the graph's current date range, while the arrow buttons scroll the graph. The
 * graph's date offset is kept across recreation through the saved instance state. The fragment
 * registers with AppBootstrap when its view is built, reports once after the first layout pass,
 * and unregisters when its view is destroyed.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.IconSpinnerAdapter;
import com.prilaro.magicintuition.view.components.StatGraphView;
import com.galberen.collections.ArrayUtils;

public final class StatFragment
    extends DelayedHideFragment
    implements
    View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    AdapterView.OnItemSelectedListener,
    SharedBuffers,
    NameProvider
{
  /**
   * Null until onCreateView runs, which is why onSaveInstanceState checks it before reading the
   * offset.
   */
  public         StatGraphView statGraphView;
  /**
   * Built in onActivityCreated and attached to the activity toolbar only while the fragment is
   * active; while it is still null, setUserVisibleHint skips all toolbar work.
   */
  private        Spinner       gameSpinner;
  private        Toolbar       toolbar;
  private        MainActivity  activity;

  @Override
  public final View onCreateView (final LayoutInflater inflater,
                                  final ViewGroup container,
                                  final Bundle savedInstanceState)
  {
    final View fragView = inflater.inflate (R.layout.frag_stat, container, false);
    final int offset;

    statGraphView = fragView.findViewById (R.id.stat_graph_view);

    // Restores the scroll position that onSaveInstanceState wrote under the same OFFSET key.
    if (savedInstanceState != null) {
      offset = savedInstanceState.getInt ("OFFSET");
      statGraphView.setDateOffset (offset);
    }

    final Spinner timeUnitSpinner = fragView.findViewById (R.id.time_unit_spinner);

    final ArrayAdapter<CharSequence> adapter =
      ArrayAdapter.createFromResource (getContext (),
                                       R.array.time_units,
                                       R.layout.item_spinner_content);
    adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
    timeUnitSpinner.setAdapter (adapter);
    // Maps the stored time-unit value back to its spinner position in timeUnits. The selection is
    // made without animation and before the listener is attached.
    timeUnitSpinner.setSelection (
      ArrayUtils.lastIndexOf (ResourceHelper.timeUnits, Prefs.getStatTimeUnit ()), false);
    timeUnitSpinner.setOnItemSelectedListener (this);

    fragView.findViewById (R.id.left_arrow).setOnClickListener (this);
    fragView.findViewById (R.id.right_arrow).setOnClickListener (this);

    // Registration comes before the layout listener is added, so AppBootstrap already knows this
    // view when onGlobalLayout reports it as shown.
    AppBootstrap.registerView (this);

    // One-shot listener: onGlobalLayout removes itself, so AppBootstrap is told only after the
    // first layout pass.
    statGraphView.getViewTreeObserver ().addOnGlobalLayoutListener (this);

    return fragView;
  }

  @Override
  public final void onCreate (final Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setHasOptionsMenu (true);
  }

  @Override
  public final void setUserVisibleHint (final boolean isVisibleToUser) {
    // The passed flag is ignored; both the hint and the toolbar spinner follow isActive() as
    // DelayedHideFragment reports it.
    final boolean userHint = isActive ();
    super.setUserVisibleHint (userHint);

    // The game spinner lives in the activity toolbar only while this fragment is active
    if (gameSpinner != null) {
      if (userHint) {
        // The parent checks make repeated calls harmless: the spinner is added only when detached
        // and removed only when attached.
        if (gameSpinner.getParent () == null) {
          toolbar.addView (gameSpinner);
        }
      } else {
        if (gameSpinner.getParent () != null) {
          toolbar.removeView (gameSpinner);
        }
      }
    }
  }

  @Override
  public final String getName () {
    return "STAT_FRAG";
  }

  // Runs after the activity's onCreate, so its toolbar exists also for a restored fragment.
  @Override
  public final void onActivityCreated (Bundle savedInstanceState) {
    super.onActivityCreated (savedInstanceState);

    activity = (MainActivity) getActivity ();

    toolbar = activity.toolbar;

    // The toolbar is passed only for layout params (attachToRoot is false); setUserVisibleHint
    // does the actual attaching.
    gameSpinner =
      (Spinner) activity.getLayoutInflater ().inflate (
        R.layout.block_spinner_stat_primary, toolbar, false);

    final IconSpinnerAdapter adapter = new IconSpinnerAdapter (getContext ());
    adapter.setDropDownViewResource (R.layout.item_drop_down_bar_gleft);
    adapter.replaceItems (
      ResourceHelper.getStringArrayById (R.array.game_stat_entries),
      ResourceHelper.getTypedArray (R.array.game_stat_icons));
    gameSpinner.setAdapter (adapter);
    // Maps the stored game id back to its position in gameIds.
    gameSpinner.setSelection (
      ArrayUtils.lastIndexOf (ResourceHelper.gameIds, Prefs.getStatGameSpinner ()), false);
    gameSpinner.setOnItemSelectedListener (this);

    // Called here because onShow needs the activity reference and the spinner, which both exist
    // only from this point.
    onShow ();
  }

  @Override
  public final void onSaveInstanceState (Bundle outState) {
    if (statGraphView != null) {
      outState.putInt ("OFFSET", statGraphView.getDateOffset ());
    }
    super.onSaveInstanceState (outState);
  }

  @Override
  public final void onShow () {
    super.onShow ();

    setUserVisibleHint (true);
    // The toolbar and FAB updates use the same screen name that getName returns.
    activity.updateToolbarForScreen ("STAT_FRAG");

    activity.setToolbarLabel (ResourceHelper.getString (R.string.statistics_t));
    activity.updateFabForScreen ("STAT_FRAG");
  }

  @Override
  public final void onHide () {
    super.onHide ();
    setUserVisibleHint (false);
  }

  @Override
  public final void onClick (final View v) {
    // Clicks from any other id fall through and are ignored.
    switch (v.getId ()) {
      case R.id.left_arrow:
        statGraphView.scrollBackward ();
        break;
      case R.id.right_arrow:
        statGraphView.scrollForward ();
        break;
    }
  }

  @Override
  public final void onGlobalLayout () {
    // Before Jelly Bean the platform names this method removeGlobalOnLayoutListener.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      statGraphView.getViewTreeObserver ().removeGlobalOnLayoutListener (StatFragment.this);
    } else {
      statGraphView.getViewTreeObserver ().removeOnGlobalLayoutListener (StatFragment.this);
    }

    AppBootstrap.onViewShown (this);
  }

  @Override
  public final void onItemSelected (final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
    switch (parent.getId ()) {
      case R.id.time_unit_spinner:
        // Spinner positions index timeUnits directly, so the time_units array must list entries in
        // the same order. The same applies to game_stat_entries and gameIds.
        final int timeUnit = ResourceHelper.timeUnits[position];
        // The stored value is the time-unit code, not the spinner position; for example, position
        // 1 stores timeUnits[1].
        Prefs.preferences.edit ().putInt ("statTimeUnitSpinnerPref", timeUnit).apply ();
        // The unit is set before the start and end dates are read, so the reload uses the range
        // that applies after the change.
        statGraphView.setTimeUnit (timeUnit);
        AppRouter.loadStatsAsync (statGraphView.getStartDate (), statGraphView.getEndDate ());
        break;
      case R.id.game_spinner:
        final int gameId = ResourceHelper.gameIds[position];
        Prefs.preferences.edit ().putInt ("statGameSpinnerPref", gameId).apply ();
        // Only the stored game changes here; the graph keeps its range, so the reload reads the
        // same start and end dates as before.
        AppRouter.loadStatsAsync (statGraphView.getStartDate (), statGraphView.getEndDate ());
        break;
    }
  }

  @Override
  public final void onNothingSelected (AdapterView<?> parent) {
  }

  @Override
  public final void onDestroyView () {
    // Unregisters under the same name getName returns, before the base class tears down the view.
    AppBootstrap.unregisterView ("STAT_FRAG", this);
    super.onDestroyView ();
  }
}
