/*
 * Runs a football game in which the player guesses the outcome of a generated match, with rounds
 * spaced by delayed presenter callbacks. start resets results, tier, score and points per hit, and
 * cancels callbacks still queued. start does not open a round: nextRound must run before
 * checkGuess, because checkGuess reads the match that nextRound builds. nextRound picks two
 * different teams and derives three values from their coefficients. checkGuess draws the outcome
 * from those values, scores the guess and posts the next round or the final report one second
 * later.
 */
package com.prilaro.magicintuition.game.modes;

import android.content.res.TypedArray;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.FootballMatch;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.util.Random;

public final class FootballGame extends GameBase implements SharedBuffers {
    public int roundsLeft;
    protected int score;

    public FootballMatch match;

    protected int pointsPerHit;
    protected int tier;

    public final int[] tierValues = {15, 20, 20};
    public final int[] tierMultipliers = {0, 4, 6};
    public final int[] tierPercents = {0, 58, 60};
    public final float maxSpeed = 2f;
    public final double targetRate = 0.33;

    private Random random;

    /**
     * Kept in fields so that removeCallbacks in start cancels the same instances that checkGuess
     * posted.
     */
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

    /**
     * Names, icons and coefficients share one team index; teamCount comes from the names array, so
     * the coefficient array needs at least that many entries.
     */
    private final TypedArray teamNames = ResourceHelper.getTypedArray(R.array.football_teams_entries);
    private final TypedArray teamIcons = ResourceHelper.getTypedArray(R.array.football_teams_icons);
    private final int[] teamCoefficients = ResourceHelper.getFootballCoefficients();
    private final int teamCount = teamNames.length();

    public final int getTier() {
        return tier;
    }

    public final int getScore() {
        return score;
    }

    public final int getBaseReward(int tier) {
        return tierValues[tier] * tierMultipliers[tier];
    }

    public final int getTierPayout(int tier) {
        // Integer math left to right, e.g. tier 1: 20*58/100 = 11, times 4 = 44.
        return tierValues[tier] * tierPercents[tier] / 100 * tierMultipliers[tier];
    }

    public final void start(int tier) {
        clearResults();
        // A restart drops the rounds the game before still had queued.
        presenter.removeCallbacks(nextRoundTask);
        presenter.removeCallbacks(endGameTask);
        this.tier = tier;
        // From tier 0 at 16, fifteen nextRound calls bring it to 1, and the answer to that round
        // posts endGameTask, giving 15 rounds.
        roundsLeft = tierValues[this.tier] + 1;
        random = new Random();
        score = 0;
        pointsPerHit = tierMultipliers[this.tier];
    }

    public final void nextRound() {
        roundsLeft--;
        // With presenter.ready false, the dialog appears once the tier value minus roundsLeft
        // exceeds 3.
        if (!presenter.ready && tierValues[tier] - roundsLeft > 3) {
            DialogHelper.showProVersionDialog(false);
        }

        int teamA, teamB;
        // Needs at least two teams, or the loop never ends.
        do {
            teamA = random.nextInt(teamCount);
            teamB = random.nextInt(teamCount);
        } while (teamA == teamB);

        final int win1 = teamCoefficients[teamA];
        final int win2 = teamCoefficients[teamB];

        // A higher coefficient gives a smaller range: coefficient 0 gives 1700 and 15 gives 850. A
        // coefficient of 30 or more gives a bound nextInt rejects, so coefficients must stay at or
        // below 29.
        final int range1 = 1700 * (30 - win1) / 30;
        final int range2 = 1700 * (30 - win2) / 30;
        final int middleRange = (range1 + range2) / 2;
        // At least 1, so the gap test below never divides by zero.
        final int bias = Math.max(Math.abs(win1 - win2), 1);

        int val1, val2, val3;

        // Retry until the three values are distinct and consistent with the team coefficients
        do {
            // Each value lies in 100..99+range. The retry rejects both sides over 300, and a
            // middle value below both sides or more than 100 above both. It also rejects a side
            // gap whose integer quotient by bias exceeds 110, e.g. with bias 2 a gap of 222 fails
            // while 221 passes. Finally it rejects a higher value on the side of the team with the
            // larger coefficient.
            val1 = 100 + random.nextInt(range1);
            val2 = 100 + random.nextInt(middleRange);
            val3 = 100 + random.nextInt(range2);
        } while (val1 == val2 || val2 == val3 || val1 == val3 || val1 > 300 && val3 > 300
                || val2 < val1 && val2 < val3 || val2 - val1 > 100 && val2 - val3 > 100
                || (Math.abs(val1 - val3) / bias) > 110 || (win1 > win2 && val1 > val3)
                || (win2 > win1 && val3 > val1));

        // getResourceId falls back to 0 for team A and 1 for team B when an entry has no resource.
        match = new FootballMatch(
                teamIcons.getResourceId(teamA, 0), teamNames.getResourceId(teamA, 0),
                teamIcons.getResourceId(teamB, 1), teamNames.getResourceId(teamB, 1)
        );
        match.valueA = val1;
        match.valueB = val2;
        match.valueC = val3;

        GamePresenter.startRound(401, roundsLeft, -1);
    }

    public final void checkGuess(int gameResult) {
        // The roll is below the smaller side value plus the middle value. Each flag marks a value
        // the roll exceeds, and exactly one flag picks that outcome, e.g. A 150, B 200, C 250 and
        // roll 160 exceed only A and give 0.
        int rollBound = Math.min(match.valueA, match.valueC) + match.valueB;
        final int roll = random.nextInt(rollBound);

        final boolean overA = roll > match.valueA, overB = roll > match.valueB, overC = roll > match.valueC;
        int actualResult;

        if (overA && !overB && !overC) {
            actualResult = 0;
        } else if (!overA && overB && !overC) {
            actualResult = 1;
        } else if (!overA && !overB && overC) {
            actualResult = 2;
        } else {
            // Any other mix, such as a roll above two values or none, picks 0, 1 or 2 uniformly.
            actualResult = random.nextInt(3);
        }

        match.outcome = actualResult;

        final boolean success = gameResult == actualResult;
        addResult(success);
        soundPlayer.onAnswer(success);
        if (success) {
            score += pointsPerHit;
        }

        GamePresenter.highlightOption(401, score, -1);
        // At one round left the report follows the delay instead of another round.
        if (roundsLeft <= 1) {
            presenter.postDelayed(endGameTask, 1000);
        } else {
            presenter.postDelayed(nextRoundTask, 1000);
        }
    }

    protected final void reportGame() {
        final int wins = countWins();
        final int rounds = getRoundCount();

        // Clamped to 0..1 before it feeds the percentage and the presenter.
        final double realWinChance = Math.max(Math.min(1D, MiscUtils.binomialChance(wins, rounds, targetRate)), 0);
        final int winPercent = MiscUtils.percentOf(wins, rounds);
        final double payoutPercent = MiscUtils.complementPercent(realWinChance);
        final int streak = this.streakBonus();
        // Uses a fixed reward factor of 2 with the tier as level.
        final int payoutCoins = MiscUtils.rewardAmount(wins, tier, 2f);

        GamePresenter.finishGame(401, tier, wins, rounds - wins, winPercent, payoutPercent, streak, payoutCoins, score, realWinChance, toBooleanArray());
    }
}
