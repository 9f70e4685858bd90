/*
 * Runs a dice game in which the player guesses the sum of the dice. start clears the shared
 * results, reads the two-dice preference, sets the countdown and rolls. Each resolveRoll compares
 * the guess with the dice, records it, adds stepValue on a hit and calls tick while rounds remain.
 * tick counts down, reports the finished game to GamePresenter once the countdown hits zero, then
 * rolls again and starts the next round. The payout tables are indexed by mode 0..2.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.util.Random;

public final class DiceGame extends GameBase implements SharedBuffers {
    public static String getToken() {
        return "BAQEFAAOCAQ";
    }

    private Random random;

    public int mode;
    public boolean twoDice;
    public final float lowFactor = 6F;
    public final float highFactor = 10F;
    public final int sides = 6;
    public final double winChance = 0.166666667;

    public final int[] baseValues = {5, 10, 10};
    public final int[] percentages = {0, 33, 39};
    public final int[] normalMultipliers = {0, 5, 8};
    public final int[] boostedMultipliers = {0, 10, 16};

    public int firstDie;
    public int secondDie;

    public int remaining;
    public int score;
    private int stepValue;

    /**
     * secondDie keeps its old value when twoDice is false, which is why start zeroes it for
     * single-die games.
     */
    private void rollDice() {
        firstDie = random.nextInt(sides) + 1;
        if (twoDice) {
            secondDie = random.nextInt(sides) + 1;
        }
    }

    private int getScaledBase(int modeIndex) {
        // With one die the base doubles, so mode 1 gives 20 rounds with one die and 10 with two.
        // Prefs is read on every call, so the result can differ from the twoDice captured in
        // start.
        return baseValues[modeIndex] * (Prefs.isTwoDice() ? 1 : 2);
    }

    public final void start(int mode) {
        clearResults();
        random = new Random();
        this.mode = mode;
        twoDice = Prefs.isTwoDice();
        // One above the scaled base; each tick takes one, and the tick that reaches zero reports
        // the game.
        remaining = getScaledBase(this.mode) + 1;
        score = 0;
        stepValue = getMultiplier(this.mode);

        if (!twoDice) {
            secondDie = 0;
        }

        rollDice();
    }

    public final void tick() {
        remaining--;
        // With presenter.ready false, the dialog appears once more than three rounds have passed,
        // e.g. base 10 and remaining 6 gives 4 > 3.
        if (!presenter.ready && getScaledBase(mode) - remaining > 3) {
            DialogHelper.showProVersionDialog(false);
        }

        if (remaining == 0) {
            final int wins = countWins();
            final int rounds = getRoundCount();
            final double realWinChance = MiscUtils.binomialChance(wins, rounds, winChance);
            final int winPercent = MiscUtils.percentOf(wins, rounds);
            final double payoutPercent = MiscUtils.complementPercent(realWinChance);
            final int streak = streakBonus();
            final int payoutCoins = MiscUtils.rewardAmount(wins, mode, twoDice ? highFactor : lowFactor);

            GamePresenter.finishGame(251, mode, wins, rounds - wins, winPercent, payoutPercent, streak, payoutCoins, score, realWinChance, toBooleanArray());
        }

        rollDice();
        GamePresenter.startRound(251, remaining, score);
    }

    public final void resolveRoll(int proposedSum) {
        // In a single-die game secondDie is 0, so the guess is compared with firstDie alone.
        final boolean success = proposedSum == firstDie + secondDie;
        addResult(success);
        soundPlayer.onAnswer(success);
        if (success) {
            score += stepValue;
        }

        // At zero the game has already been reported, so no further tick runs.
        if (remaining != 0) {
            tick();
        }
    }

    @Override
    public final int streakBonus() {
        // Doubles the base streak bonus with two dice and adds 8 per win, e.g. base 4 and 5 wins
        // with two dice gives 4*2+5*8 = 48.
        return super.streakBonus() * (twoDice ? 2 : 1) + countWins() * 8;
    }

    public final int getPercentPayout(int modeIndex) {
        // Integer math runs left to right: mode 1 with two dice gives 10*33/100 = 3, times 10 =
        // 30.
        return getScaledBase(modeIndex) * percentages[modeIndex] / 100 * getMultiplier(modeIndex);
    }

    public final int getFullPayout(int modeIndex) {
        return getScaledBase(modeIndex) * getMultiplier(modeIndex);
    }

    public final int getMultiplier(int modeIndex) {
        return Prefs.isTwoDice() ? boostedMultipliers[modeIndex] : normalMultipliers[modeIndex];
    }
}
