/*
 * Runs a card guessing game on a shuffled deck. start rebuilds the deck from the deck preference
 * and resets stake and score. Each finishRound records the answer, adds step to score when it is
 * right, plays a sound and refreshes, and once the card list is empty it schedules onDeckEmpty.
 * Subclasses supply setupStep, onUpdate and onDeckEmpty, and the deck empties only as cards leave
 * the list returned by getCards.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.Card;
import com.prilaro.magicintuition.view.components.CardDeckView;
import com.prilaro.magicintuition.view.components.FlipImageView;
import com.galberen.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Random;

public abstract class CardGame extends GameBase implements SharedBuffers {

  protected Random random;
  protected final ArrayList<Card> cards;
  protected int stake;
  protected int step;
  protected int score;

  public final int shortDeckStart = 6;
  public final int fullDeckStart = 2;
  public final int shortDeckSize = 36;
  public final int fullDeckSize = 52;
  public final int maxRank = 14;
  public final double boostFactor = 1.1;

  /**
   * Kept as one instance so that start can cancel a pending end-of-deck call before a new game.
   */
  protected final Runnable deckEmptyTask = new Runnable() {
    @Override
    public final void run() {
      onDeckEmpty();
    }
  };

  public CardGame() {
    cards = new ArrayList<>(fullDeckSize);
  }


  /**
   * Spades and clubs get colorIndex 0, hearts and diamonds get 1. ColorGame compares answers
   * against this value.
   */
  private void addSpades () {
    for (int i = getStartRank(); i <= maxRank; i++) {
      cards.add(new Card(ResourceHelper.getDrawableIdFromCode(i, 's' ), 's', 0));
    }
  }

  private void addHearts () {
    for (int i = getStartRank(); i <= maxRank; i++) {
      cards.add(new Card(ResourceHelper.getDrawableIdFromCode(i, 'h' ), 'h', 1));
    }
  }

  private void addClubs () {
    for (int i = getStartRank(); i <= maxRank; i++) {
      cards.add(new Card(ResourceHelper.getDrawableIdFromCode(i, 'c' ), 'c', 0));
    }
  }

  private void addDiamonds () {
    for (int i = getStartRank(); i <= maxRank; i++) {
      cards.add(new Card(ResourceHelper.getDrawableIdFromCode(i, 'd' ), 'd', 1));
    }
  }

  /**
   * A preference of "36" starts ranks at 6, giving 9 ranks up to 14 in each of 4 suits, 36 cards;
   * any other number starts at 2, giving 13 per suit, 52 cards. A non-numeric preference makes
   * parseInt throw.
   */
  private static int getStartRank () {
    final int deckSize = Integer.parseInt(Prefs.getDeck());
    return (deckSize == 36) ? 6 : 2;
  }

  protected final Runnable updateTask = new Runnable() {
    @Override
    public final void run() {
      onUpdate();
    }
  };
  protected abstract void onUpdate();

  public final void start(final int stake) {
    clearResults();
    // A restart drops the end of the game before.
    presenter.removeCallbacks(deckEmptyTask);

    random = new Random();
    cards.clear();

    this.stake = stake;
    this.score = 0;
    // setupStep runs before any card is added, so it sees an empty deck.
    setupStep();

    addSpades();
    addHearts();
    addClubs();
    addDiamonds();

    // The deck is built in suit order, so shuffling follows, and each pass reuses this game's
    // Random.
    ArrayUtils.shuffle(cards, random);
    ArrayUtils.shuffle(cards, random);
    ArrayUtils.shuffle(cards, random);
    ArrayUtils.shuffle(cards, random);
  }

  public final void finishRound(final boolean result) {
    addResult(result);

    if (result) {
      score += step;
    }
    soundPlayer.onAnswer(result);
    onUpdate();

    // The end-of-deck call waits for one card flip and one move to finish.
    if (cards.size() == 0) {
      presenter.postDelayed(deckEmptyTask,
                      FlipImageView.getFlipDuration() + CardDeckView.getMoveDuration());
    }
  }

  protected abstract void onDeckEmpty();

  public final int getStake() {
    return stake;
  }

  protected abstract void setupStep();

  public final int getCardCount() {
    return cards.size();
  }

  public final int getScore() {
    return score;
  }

  /**
   * Removing first collapses calls made within 300 ms into one onUpdate, run 300 ms after the last
   * call.
   */
  public final void scheduleUpdate() {
    presenter.removeCallbacks(updateTask);
    presenter.postDelayed(updateTask, 300L);
  }

  /**
   * Returns the live list, so removals by callers change getCardCount and drive the end-of-deck
   * check in finishRound.
   */
  public final ArrayList<Card> getCards() {
    return cards;
  }
}
