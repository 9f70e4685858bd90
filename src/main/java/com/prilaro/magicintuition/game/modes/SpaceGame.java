/*
 * Planet picking mode. start resets the game for a level, nextRound builds and shuffles the planet
 * list, and checkGuess accepts one pick per round, then schedules the next round or the report a
 * second later. Three of the six planets are inhabited, so a random pick wins one time in two,
 * matching winChance. The level must be 0, 1 or 2.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Space mode: each round lays out planetCount planets, half of them inhabited. data holds one
 * value per planet, -1 for an empty one. Picking an inhabited planet wins pointsPerHit.
 */
public final class SpaceGame extends GameBase implements SharedBuffers {
    // rounds left
    public int roundsLeft;
    private int score;

    public final ArrayList<Integer> data = new ArrayList<>();
    public boolean answered;

    public final int planetCount = 6;
    public final double winChance = 0.5;

    public final int[] roundValues = {10, 20, 20};
    public final int[] multipliers = {0, 2, 4};
    public final int[] percents = {0, 56, 60};

    private int level;
    private int pointsPerHit;
    private Random random;

    private final Runnable nextRoundTask = new Runnable() {
        @Override
        public final void run() {
            nextRound();
        }
    };

    private final Runnable endGameTask = new Runnable() {
        @Override
        public final void run() {
            reportGame();
        }
    };

    public final int getScore() {
        return score;
    }

    public final void start(int level) {
        clearResults();
        // Cancels the delayed tasks of an earlier game, so they cannot run into this one.
        presenter.removeCallbacks(nextRoundTask);
        presenter.removeCallbacks(endGameTask);
        this.level = level;
        // One past the base because nextRound() decrements first.
        roundsLeft = roundValues[this.level] + 1;
        score = 0;
        pointsPerHit = multipliers[this.level];
        random = new Random();
    }

    public final void nextRound() {
        roundsLeft--;
        // At level 1 the first round gives 20 - 20 = 0 and the fifth gives 20 - 16 = 4. While
        // presenter.ready is false, the dialog therefore appears from the fifth round on, every
        // round.
        if (!presenter.ready && roundValues[level] - roundsLeft > 3) {
            DialogHelper.showProVersionDialog(false);
        }

        data.clear();
        for (int i = 0; i < planetCount; i++) {
            // planetCount / 2 is 3, so slots 0 to 2 hold the values 0, 1 and 2, and slots 3 to 5
            // hold -1 before shuffling.
            data.add(i < planetCount / 2 ? i : -1);
        }
        Collections.shuffle(data, random);
        answered = false;

        GamePresenter.startRound(301, roundsLeft, score);
    }

    /**
     * Only the first pick of a round counts; the next round comes a second later.
     */
    public final void checkGuess(int planet) {
        if (answered) {
            return;
        }
        answered = true;

        // planet indexes data and must be 0 to 5, or get throws IndexOutOfBoundsException.
        final boolean success = data.get(planet) != -1;
        addResult(success);
        soundPlayer.onAnswer(success);
        if (success) {
            score += pointsPerHit;
        }
        GamePresenter.highlightOption(301, score, planet);

        // With 20 rounds, roundsLeft runs from 20 down to 1, so the pick in the twentieth round
        // triggers the report.
        presenter.postDelayed(roundsLeft <= 1 ? endGameTask : nextRoundTask, 1000);
    }

    protected final void reportGame() {
        finishWith(301, level, winChance, 1, 1.3f, score);
    }

    public final int getPercentPayout(int level) {
        // Level 1: 20 * 56 / 100 = 11, times 2 = 22. The full payout is 40.
        return roundValues[level] * percents[level] / 100 * multipliers[level];
    }

    public final int getFullPayout(int level) {
        return roundValues[level] * multipliers[level];
    }
}
