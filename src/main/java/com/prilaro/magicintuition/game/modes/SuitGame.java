/*
 * Suit guessing mode on the card base. Each answer pops the top card and wins when its suit char
 * equals the answer code. An empty deck hands the result to finishWith. Payouts per stake scale
 * with the deck size from Prefs.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

/**
 * Card game where the answer, a suit letter 'h', 'd', 's' or 'c', is compared with the top card's
 * suit.
 */
public final class SuitGame extends CardGame implements SharedBuffers {
  public final float rewardFactor = 2f;
  public final double chanceFactor = 0.25;
  public final int[] stepValues = {0, 2, 6};
  public final int[] percents = {0, 28, 31};

  public SuitGame() {
  }

  @Override
  public final void onUpdate() {
    GamePresenter.startRound(201, getCardCount(), score);
  }

  /**
   * Re-issues the current round for a recreated screen.
   */
  public final void resumeRound() {
    onUpdate();
  }

  @Override
  protected final void onDeckEmpty() {
    finishWith(201, stake, chanceFactor, boostFactor, rewardFactor, score);
  }

  /**
   * answer is the suit letter as a char code. The list must not be empty.
   */
  public final void onAnswer(final int answer) {
    final char suit = cards.remove(cards.size() - 1).suit;
    // The char is widened to int for the comparison, so answer must be the letter's code, for
    // example 'h'.
    finishRound(suit == answer);
  }

  /**
   * With a deck of 36, i = 1 gives 36*28/100 = 10, times 2 = 20.
   */
  public final int getPercentPayout(final int i) {
    return (Integer.parseInt(Prefs.getDeck()) * percents[i] / 100 * stepValues[i]);
  }

  public final int getFullPayout(final int i) {
    // A deck of 36 pays 72 for stake 1 and 216 for stake 2. Stake 2 at percent gives 36 * 31 / 100
    // = 11, times 6 = 66.
    return (stepValues[i] * Integer.parseInt(Prefs.getDeck()));
  }

  @Override
  protected final void setupStep() {
    // stake indexes stepValues, so it must be 0, 1 or 2.
    step = stepValues[stake];
  }
}
