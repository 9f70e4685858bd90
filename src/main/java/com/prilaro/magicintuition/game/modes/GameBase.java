/*
 * Keeps the ordered win/loss record that each game mode shares and derives the end-of-game figures
 * from it. A game calls clearResults when it starts and addResult once per answered round; the
 * other methods read the list to give win count, round count, streak bonus and a boolean array for
 * the presenter. finishWith bundles those figures into one GamePresenter.finishGame call.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.galberen.collections.ArrayUtils;

import java.util.ArrayList;

public class GameBase extends PresenterRegistry {
    protected ArrayList<Boolean> results = new ArrayList<>();

    public final void addResult(boolean success) {
        results.add(success);
    }

    /**
     * Only a run of two or more wins that ends in a loss adds squareCapped of its length. A run
     * still open at the end adds nothing, so W W L W W W scores only the first run of 2.
     */
    public int streakBonus() {
        int bonus = 0, streak = 0;
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i)) {
                streak++;
            } else {
                if (streak >= 2) {
                    bonus += MiscUtils.squareCapped(streak);
                }
                streak = 0;
            }
        }
        return bonus;
    }

    /**
     * Returns the list itself, not a copy, so callers see later changes and their own edits change
     * the record.
     */
    public final ArrayList<Boolean> getResults() {
        return results;
    }

    public final boolean[] toBooleanArray() {
        return ArrayUtils.toBooleanArray(results);
    }

    public final int countWins() {
        int wins = 0;
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i)) {
                wins++;
            }
        }
        return wins;
    }

    public final int getRoundCount() {
        return results.size();
    }

    public final void clearResults() {
        results.clear();
    }

    /**
     * Reports the finished game: the chance of at least this many wins at win probability p, scaled
     * by boost and clamped to 0..1, gives its probability and intuition; the wins pay rewardFactor at
     * level.
     */
    protected final void finishWith(int gameId, int level, double p, double boost, float rewardFactor, int score) {
        final int wins = countWins();
        final int rounds = getRoundCount();
        final double chance = Math.max(Math.min(1.0, MiscUtils.binomialChance(wins, rounds, p) * boost), 0);
        GamePresenter.finishGame(gameId, level, wins, rounds - wins, MiscUtils.percentOf(wins, rounds),
                MiscUtils.complementPercent(chance), streakBonus(), MiscUtils.rewardAmount(wins, level, rewardFactor),
                score, chance, toBooleanArray());
    }
}
