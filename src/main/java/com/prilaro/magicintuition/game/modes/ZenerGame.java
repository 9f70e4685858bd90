/*
 * Zener symbol mode on the card base. deal starts a game and swaps its cards for a Zener deck.
 * Each answer pops the top card and compares the symbol's drawable id with the card's value. An
 * empty deck hands the result to finishWith. Payouts scale with the Zener deck size from Prefs.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.Card;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.galberen.collections.ArrayUtils;

/**
 * Zener card game: a deck of Prefs.getZenerDeck() cards, an equal share of each of the five
 * symbols (1 circle, 2 cross, 3 waves, 4 square, 5 star). A card's value is its z{symbol}c
 * drawable id, which the answer is compared with.
 */
public final class ZenerGame extends CardGame implements SharedBuffers {
  public final float rewardFactor = 2.5f;
  public final double chanceFactor = 0.2;
  public final int symbols = 5;
  public final int[] stepValues = {0, 3, 8};
  public final int[] percents = {0, 23, 25};

  public ZenerGame() {
  }

  /**
   * Starts as CardGame does, then replaces its playing cards with the Zener deck.
   */
  public final void deal(final int stake) {
    start(stake);
    // The playing cards filled by start are dropped here.
    cards.clear();
    final int deckSize = Prefs.getZenerDeck();
    for (int i = 0; i < deckSize; i++) {
      // i % 5 + 1 cycles 1 to 5, so 25 cards give five of each symbol. A deck not divisible by 5
      // gives the first symbols an extra card: 27 cards give six circles and six crosses.
      cards.add(new Card(ResourceHelper.getCardDrawableId(i % symbols + 1), 'z', 0));
    }
    // Both shuffles use the game's random on the freshly built deck.
    ArrayUtils.shuffle(cards, random);
    ArrayUtils.shuffle(cards, random);
  }

  @Override
  public final void onUpdate() {
    // As in the other pro games, the pro dialog shows once more than 3 rounds are played.
    if (!presenter.ready && getRoundCount() > 3) {
      DialogHelper.showProVersionDialog(false);
    }
    GamePresenter.startRound(351, getCardCount(), score);
  }

  /**
   * Re-issues the current round for a recreated screen.
   */
  public final void restoreRound() {
    onUpdate();
  }

  @Override
  protected final void onDeckEmpty() {
    finishWith(351, stake, chanceFactor, boostFactor, rewardFactor, score);
  }

  /**
   * symbol is 1..5. The list must not be empty.
   */
  public final void onAnswer(final int symbol) {
    final int cardValue = cards.remove(cards.size() - 1).getValue();
    // The symbol is mapped to its drawable id before comparing, because cards hold the id.
    finishRound(cardValue == ResourceHelper.getCardDrawableId(symbol));
  }

  /**
   * With a deck of 25, i = 1 gives 25*23/100 = 5, times 3 = 15.
   */
  public final int getPercentPayout(final int i) {
    // Level 2: 25 * 25 / 100 = 6, times 8 = 48. The full payout is 200.
    return (Prefs.getZenerDeck() * percents[i] / 100 * stepValues[i]);
  }

  public final int getFullPayout(final int i) {
    return (stepValues[i] * Prefs.getZenerDeck());
  }

  @Override
  protected final void setupStep() {
    // stake indexes stepValues, so it must be 0, 1 or 2.
    step = stepValues[stake];
  }
}
