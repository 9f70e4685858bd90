/*
 * Runs a dice-guessing screen: tapping one of twelve number buttons rolls one or two dice across
 * the board, then reports the pick. onCreate reads sizes and speed from resources and builds two
 * ValueAnimators whose listeners map progress 0 to 1 onto position, rotation and lift.
 * computeAnimations fills in the starts, spans and durations those listeners read. The first
 * global layout parks the dice and reports the view shown. finishedAnimations counts ends against
 * diceCount, so GamePresenter hears the tapped number under game id 251 only after every die has
 * stopped.
 */
package com.prilaro.magicintuition.view.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.LoggableView;
import com.galberen.common.MathUtils;

import java.util.ArrayList;

public final class DiceGameFragment extends BaseFragment implements
    ViewTreeObserver.OnGlobalLayoutListener,
    Animator.AnimatorListener,
    View.OnClickListener,
    NameProvider,
    SharedBuffers {

  public TextView secondaryInfoLabel;

  public LoggableView loggableView;

  private ImageView dice1View;
  private ImageView dice2View;
  private View rootView;

  /**
   * The capacity matches the twelve buttons. onCreateView clears the list first, so recreating the
   * view does not append duplicates.
   */
  public final ArrayList<View> diceButtons = new ArrayList<View>(12);
  public LinearLayout buttonsLayout;

  private ValueAnimator dice1Animator;
  private ValueAnimator dice2Animator;
  /**
   * One interpolator is shared, so both dice slow down along the same curve.
   */
  private DecelerateInterpolator interpolator = new DecelerateInterpolator();

  /**
   * Filled from the root view's bounds on global layout; getTravelWidth reads only its right edge.
   */
  private final Rect boardRect = new Rect();

  private TextView infoLabel;
  private MainActivity activity;

  /**
   * Set in onCreate from dimensions; diceRadius is half the die's diagonal, about 0.707 of
   * diceSize.
   */
  public int diceSize;
  public int halfDiceSize;
  public float diceRadius;

  /**
   * Added to half a die as the lower bound of both stopping margins in computeAnimations.
   */
  public int minHalfMargin;

  public float defaultSpeed;

  /**
   * The per-die starts, spans and offsets below are written by computeAnimations and read by the
   * update listeners and onClick.
   */
  private int dice1StartX;
  private int dice2StartX;

  private int dice1TravelSpan;
  private int dice2TravelSpan;

  private int dice1RotationSpan;
  private int dice2RotationSpan;

  private int dice1RotationOffset;
  private int dice2RotationOffset;

  private boolean layoutReady;

  /**
   * Counts animator ends in the current roll and is compared with diceCount.
   */
  private int finishedAnimations;

  public int dice1Value;
  public int dice2Value;

  public int diceCount;

  /**
   * Holds the tapped button's number until the last die stops.
   */
  private int buttonResult;

  /**
   * Scales defaultSpeed by the speed preference as a percent, with a floor of one fifth. With
   * defaultSpeed 20, a setting of 50 gives 10, while 10 gives 2 and is raised to 4.
   */
  private float getMinSpeed() {
    return Math.max(defaultSpeed * (Prefs.getDiceSpeed() / 100.0f),
        defaultSpeed / 5);
  }

  /**
   * Half of what remains of the board's right edge after one die. A right edge of 1080 with
   * diceSize 100 gives 490.
   */
  private int getTravelWidth() {
    return (boardRect.right - diceSize) / 2;
  }

  public void resetDice() {
    loggableView.invalidate();

    if (dice1Animator != null) {
      dice1Animator.cancel();
    }
    if (dice2Animator != null) {
      dice2Animator.cancel();
    }

    // -2 * diceSize is left of every start computeAnimations can pick, which lies between
    // -diceSize and -diceSize/2.
    dice1View.setTranslationX(-2 * diceSize);
    dice2View.setTranslationX(-2 * diceSize);
  }

  public void computeAnimations() {
    int margin = 0;
    // With one die the margin is 0, so it stops at the end of the travel width. With two dice, die
    // 1 runs further by the margin to leave room for die 2.
    if (diceCount != 1) {
      margin = MathUtils.randomInt(diceSize / 2 + minHalfMargin,
          Math.round(diceSize * 1.2f));
    }

    // Travel width over the minimum speed, times 100. A width of 490 at speed 10 gives 4900 ms,
    // and up to 50 ms of random jitter is then added.
    final int baseDuration = (int) ((getTravelWidth() / getMinSpeed()) * 100);
    dice1Animator.setDuration(baseDuration + MathUtils.randomInt(0, 50));

    dice1StartX = -MathUtils.randomInt(diceSize / 2, diceSize);
    dice1TravelSpan = Math.abs(dice1StartX) + getTravelWidth() + margin;

    // The offset is subtracted back out of the span, so offset plus span lands on a multiple of
    // 90. A travel span of 640 with diceSize 100 gives 640/100*90 = 540, plus 90 is 630, minus an
    // offset of 30 gives a span of 600, which ends at 630.
    dice1RotationOffset = MathUtils.randomInt(0, 90);
    // whole quarter turns, so the die comes to rest on a flat side
    dice1RotationSpan = dice1TravelSpan / diceSize * 90 + 90 - dice1RotationOffset;

    if (diceCount == 2) {
      // Die 2 starts two to three die sizes further left than die 1 and stops short of the travel
      // width by a margin, so it rests behind die 1.
      final int basedOnDice1X = dice1StartX - MathUtils.randomInt(2 * diceSize, 3 * diceSize);

      dice2StartX = basedOnDice1X;
      dice2TravelSpan = Math.abs(dice2StartX) + getTravelWidth() -
          MathUtils.randomInt(diceSize / 2 + minHalfMargin, Math.round(diceSize * 1.2f));

      final long duration = dice1Animator.getDuration();
      // The duration scales by the ratio of the spans, keeping both dice at the same pace. A
      // duration of 4920 with spans 640 and 720 gives 4920 + 4920*80/640 = 5535.
      dice2Animator.setDuration(
          duration + duration * (dice2TravelSpan - dice1TravelSpan) / dice1TravelSpan);

      dice2RotationOffset = MathUtils.randomInt(0, 90);
      dice2RotationSpan = dice2TravelSpan / diceSize * 90 + 90 - dice2RotationOffset;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    layoutReady = false;
    // Resetting the flag per view makes the first layout of each new view park the dice and report
    // the view shown.
    rootView = inflater.inflate(R.layout.game_dice, container, false);

    dice1View = rootView.findViewById(R.id.dice_1);
    dice2View = rootView.findViewById(R.id.dice_2);

    diceButtons.clear();
    diceButtons.add(rootView.findViewById(R.id.dice_button_1));
    diceButtons.add(rootView.findViewById(R.id.dice_button_2));
    diceButtons.add(rootView.findViewById(R.id.dice_button_3));
    diceButtons.add(rootView.findViewById(R.id.dice_button_4));
    diceButtons.add(rootView.findViewById(R.id.dice_button_5));
    diceButtons.add(rootView.findViewById(R.id.dice_button_6));
    diceButtons.add(rootView.findViewById(R.id.dice_button_7));
    diceButtons.add(rootView.findViewById(R.id.dice_button_8));
    diceButtons.add(rootView.findViewById(R.id.dice_button_9));
    diceButtons.add(rootView.findViewById(R.id.dice_button_10));
    diceButtons.add(rootView.findViewById(R.id.dice_button_11));
    diceButtons.add(rootView.findViewById(R.id.dice_button_12));

    buttonsLayout = rootView.findViewById(R.id.dice_buttons_layout);
    loggableView = rootView.findViewById(R.id.loggable_view);
    infoLabel = rootView.findViewById(R.id.info_label);
    secondaryInfoLabel = rootView.findViewById(R.id.secondary_info_label);

    AppBootstrap.registerView(this);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    return rootView;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    diceSize = ResourceHelper.getDimensionById(R.dimen.dice_size);
    halfDiceSize = diceSize / 2;
    // Half the diagonal of a square die: the distance from its centre to a corner.
    diceRadius = (float) Math.sqrt(2) * diceSize / 2;

    minHalfMargin = ResourceHelper.getDimensionById(R.dimen.dice_min_half_margin);

    defaultSpeed = ResourceHelper.getDimensionById(R.dimen.dice_def_speed);

    dice1Animator = ValueAnimator.ofFloat(0f, 1f);
    dice1Animator.setStartDelay(0);
    dice1Animator.setInterpolator(interpolator);
    dice1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {
        // The lift keeps a rotating square resting on a corner. With diceSize 100 at a flat 0
        // degrees, 50 - 70.7*sin45 gives 0. At 45 degrees, 50 - 70.7 gives about -21, lifting the
        // die.
        final float value = (Float) animation.getAnimatedValue();
        final int x = (int) (dice1TravelSpan * value + dice1StartX);
        final int angular = (int) (value * dice1RotationSpan + dice1RotationOffset);
        dice1View.setTranslationX(x);
        dice1View.setRotation(angular);

        final int moduloAngle = angular % 90;
        dice1View.setTranslationY(halfDiceSize - diceRadius *
            (float) Math.sin((Math.min(moduloAngle, 90 - moduloAngle) + 45.0f) * (float) Math.PI / 180.0f));
      }
    });
    // The fragment hears start, end and cancel from each die, so per-roll counting happens in its
    // own callbacks.
    dice1Animator.addListener(this);

    // Mirrors die 1 but reads die 2's fields.
    dice2Animator = ValueAnimator.ofFloat(0f, 1f);
    dice2Animator.setStartDelay(0);
    dice2Animator.setInterpolator(interpolator);
    dice2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        final int x = (int) (dice2TravelSpan * value + dice2StartX);
        final int angular = (int) (value * dice2RotationSpan + dice2RotationOffset);
        dice2View.setTranslationX(x);
        dice2View.setRotation(angular);

        final int moduloAngle = angular % 90;
        dice2View.setTranslationY(halfDiceSize - diceRadius *
            (float) Math.sin((Math.min(moduloAngle, 90 - moduloAngle) + 45.0f) * (float) Math.PI / 180.0f));
      }
    });
    dice2Animator.addListener(this);

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_game, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    super.setMenuVisibility(isActive());
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
      case R.id.home:
        activity.onBackPressed();
        return true;

      case R.id.restart_menu_item:
        // Restart uses this game's id, 251, which is also used when a roll finishes.
        GamePresenter.startGame(251, false,
            true);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onReset() {
    super.onReset();
    AppBootstrap.clearGame("dice");
  }

  @Override
  public String getName() {
    return "dice";
  }

  public void showRoundCount(final int count) {
    // keyBuilder is emptied before reuse. A count of 3 yields the round text followed by ": 3".
    keyBuilder.setLength(0);
    keyBuilder.append(ResourceHelper.getString(R.string.round))
        .append(':').append(' ').append(count);
    infoLabel.setText(keyBuilder.toString());
  }

  @Override
  public void onActivityCreated(final Bundle arguments) {
    super.onActivityCreated(arguments);
    activity = (MainActivity) getActivity();
    onShow();
  }

  public void showCoinCount(final int count) {
    keyBuilder.setLength(0);
    keyBuilder.append(ResourceHelper.getString(R.string.coins))
        .append(':').append(' ').append(count);
    secondaryInfoLabel.setText(keyBuilder.toString());
  }

  @Override
  public void onShow() {
    super.onShow();
    setMenuVisibility(true);
    // The activity is used unguarded, so onShow relies on onActivityCreated having run.
    activity.updateToolbarForScreen("dice");
    activity.setToolbarLabel(ResourceHelper.getString(R.string.dice_game_t));
    activity.updateFabForScreen("dice");
  }

  @Override
  public void onHide() {
    super.onHide();
    setMenuVisibility(false);
  }

  @Override
  public void onAnimationCancel(final Animator animation) {
    // A cancelled roll (resetDice) reports no pick: the end that follows cannot reach diceCount.
    finishedAnimations = Integer.MIN_VALUE;
  }

  @Override
  public void onAnimationEnd(final Animator animation) {
    // With two dice the ends count 1 and then 2, and the report fires on the second; with one die
    // it fires on the first.
    finishedAnimations++;
    if (finishedAnimations == diceCount) {
      GamePresenter.setSelectedIndex(251, buttonResult);
    }
  }

  @Override
  public void onAnimationRepeat(final Animator animation) {

  }

  @Override
  public void onAnimationStart(final Animator animation) {
    // Each start resets the count. Both dice start in the same onClick, before either can end.
    finishedAnimations = 0;
  }

  @Override
  public void onClick(final View v) {
    final Button button = (Button) v;
    if (button != null) {
      // Every number button loses its listener and is disabled before the roll, so no second pick
      // can start during it.
      for (int i = diceButtons.size() - 1; i >= 0; i--) {
        final View diceButton = diceButtons.get(i);
        diceButton.setOnClickListener(null);
        diceButton.setEnabled(false);
      }

      // The face drawn comes from dice1Value, and the die is set to its start pose, which matches
      // the animator's first frame.
      dice1View.setImageDrawable(ResourceHelper.getDiceDrawable(dice1Value));
      dice1View.setTranslationX(dice1StartX);
      dice1View.setRotation(dice1RotationOffset);
      dice1Animator.start();

      if (diceCount == 2) {
        dice2View.setImageDrawable(ResourceHelper.getDiceDrawable(dice2Value));
        dice2View.setTranslationX(dice2StartX);
        dice2View.setRotation(dice2RotationOffset);
        dice2Animator.start();
      }

      // The button text must parse as an integer, or parseInt throws. The value is read only in
      // onAnimationEnd.
      buttonResult = Integer.parseInt(button.getText().toString());
    }
  }

  @Override
  public void onGlobalLayout() {
    // The method name for removing the listener depends on API level; the listener is removed
    // after each call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    // The root's bounds are relative to its parent, and only the right edge feeds getTravelWidth.
    boardRect.set(rootView.getLeft(), rootView.getTop(), rootView.getRight(),
        rootView.getBottom());

    if (!layoutReady) {
      layoutReady = true;
      dice1View.setTranslationX(-2 * diceSize);
      dice2View.setTranslationX(-2 * diceSize);
      AppBootstrap.onViewShown(this);

    } else {
      // Reached only if this listener is called again while layoutReady is already set.
      computeAnimations();
    }
  }

  @Override
  public void onDestroyView() {
    // Unregistering under the "dice" key happens before super tears down the views.
    AppBootstrap.unregisterView("dice", this);
    super.onDestroyView();
  }
}
