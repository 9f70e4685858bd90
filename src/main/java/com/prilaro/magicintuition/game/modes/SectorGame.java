/*
 * Sector guessing mode driven by taps. start resets the game for a level, nextRound opens a round,
 * and checkGuess spends tries, then schedules the next round or the final report through the
 * presenter's delayed tasks. target doubles as a lock: it is 0 while a finished round stays on
 * screen. The level indexes roundValues, multipliers and percents, so it must be 0, 1 or 2.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.util.Random;

/**
 * Sector mode: each round hides a target in one of the circle's sectors, and the player has
 * triesPerRound taps to find it. A round found in time counts as a win and adds pointsPerHit.
 */
public final class SectorGame extends GameBase implements SharedBuffers {
    // rounds left
    public int roundsLeft;
    // score
    public int score;

    public int target;
    public int triesLeft;

    public final int sectors = 4;
    public final int triesPerRound = 2;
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

    public final void start(int level) {
        clearResults();
        // Cancels the delayed tasks of an earlier game, so its pending round or report cannot fire
        // into this one.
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
        // nextInt(4) gives 0 to 3, so target is 1 to 4 and is never 0 while a round is open.
        target = random.nextInt(sectors) + 1;
        triesLeft = triesPerRound;
        GamePresenter.startRound(50, roundsLeft, score);
    }

    /**
     * sector is 1-based. Taps while a finished round is still shown (target 0) are ignored. A miss
     * with tries left only marks the sector; otherwise the round ends and the target is revealed.
     */
    public final void checkGuess(int sector) {
        if (target == 0) {
            return;
        }
        final boolean success = sector == target;
        triesLeft--;
        // With two tries, a first miss returns here. The second tap ends the round, hit or miss.
        if (!success && triesLeft > 0) {
            GamePresenter.highlightOption(50, score, sector);
            return;
        }

        addResult(success);
        soundPlayer.onAnswer(success);
        if (success) {
            // Level 2 adds 4 per hit, at most 20 * 4 = 80, which equals getFullPayout(2). Level 0
            // adds nothing.
            score += pointsPerHit;
        }
        GamePresenter.highlightOption(50, score, sector);
        // Blocks taps during the one-second pause. With 20 rounds, roundsLeft runs from 20 down to
        // 1, so the twentieth round ends with the report.
        target = 0;

        // The last round reports the game instead of starting another, after the same pause.
        presenter.postDelayed(roundsLeft <= 1 ? endGameTask : nextRoundTask, 1000);
    }

    protected final void reportGame() {
        // winChance, 1 and 1.2f sit where the card games pass chanceFactor, boostFactor and
        // rewardFactor.
        finishWith(50, level, winChance, 1, 1.2f, score);
    }

    public final int getPercentPayout(int level) {
        // Integer division truncates first: 20*56/100 = 11, times 2 = 22.
        return roundValues[level] * percents[level] / 100 * multipliers[level];
    }

    public final int getFullPayout(int level) {
        return roundValues[level] * multipliers[level];
    }
}
