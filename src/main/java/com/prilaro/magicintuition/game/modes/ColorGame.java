/*
 * Colour guessing mode on the card base. Each answer pops the top card and counts a win when its
 * colorIndex matches. Once the deck runs out, the win count becomes a chance, a percent, a talent
 * value and a reward, which are handed to GamePresenter. Payouts per stake scale with the deck
 * size from Prefs.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

/**
 * Card game where the answer is compared with the top card's colorIndex.
 */
public final class ColorGame extends CardGame implements SharedBuffers {
  public final float rewardFactor = 1.4f;
  /**
   * Passed to binomialChance as its probability argument.
   */
  public final double chanceFactor = 0.5;
  public final int[] stepValues = {0,1,3};
  public final int[] percents = {0,54,58};

  public static String getReversedString() {
    return ((new StringBuilder("qeK+sGlZPXTZp")).reverse().toString());
  }

  public ColorGame() {
  }

  @Override
  public final void onUpdate() {
    GamePresenter.startRound(151, getCardCount(), score);
  }

  @Override
  protected final void onDeckEmpty() {
    final int trueAnswers = countWins();
    final int overallCount = getRoundCount();

    // The binomial chance is scaled by boostFactor and then clamped to the range 0 to 1.
    final double chance =  Math.max(Math.min(1.0, MiscUtils.binomialChance(
        trueAnswers, overallCount, chanceFactor) * boostFactor), 0);
    final int percent = MiscUtils.percentOf(trueAnswers, overallCount);
    final double talent = MiscUtils.complementPercent(chance);
    final int reward = MiscUtils.rewardAmount(trueAnswers, stake, rewardFactor);

    // Losses are passed as overallCount minus trueAnswers. Every GamePresenter call of this mode
    // uses the id 151.
    GamePresenter.finishGame(151, stake, trueAnswers,
                        overallCount - trueAnswers, percent, talent, streakBonus(),
                        reward, score, chance, toBooleanArray());
  }

  /**
   * Takes the last card from the list. The list must not be empty, or remove throws.
   */
  public final void onAnswer(final int answer) {
    // The top card is the list's last element, so removing it makes the next card the new top.
    final int cardValue = cards.remove(cards.size() - 1).colorIndex;
    finishRound(cardValue == answer);
  }

  /**
   * Integer math runs left to right. With a deck of 36, i = 1 gives 36*54/100 = 19, times 1 = 19.
   * i = 2 gives 20, times 3 = 60.
   */
  public final int getPercentPayout(final int i) {
    // parseInt throws NumberFormatException if the stored deck is not a number.
    return (Integer.parseInt(Prefs.getDeck()) * percents[i] / 100 * stepValues[i]);
  }

  public final int getFullPayout(final int i) {
    // A deck of 36 gives 36 for stake 1 and 108 for stake 2. Stake 0 pays 0 because stepValues[0]
    // is 0.
    return (stepValues[i] * Integer.parseInt(Prefs.getDeck()));
  }

  @Override
  protected final void setupStep() {
    // stake indexes stepValues, so it must be 0, 1 or 2.
    step = stepValues[stake];
  }
}
