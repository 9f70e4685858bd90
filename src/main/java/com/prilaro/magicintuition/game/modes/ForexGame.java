/*
 * Runs a game in which the player guesses whether a rate goes up (+1) or down (-1). Moves come
 * from a fair coin, or, when the history preference is set and presenter.ready, from consecutive
 * rates of a stored currency-pair series. start resets state, picks and slices a series and
 * formats its values. It then fills history with the first visible moves and holds one hidden move
 * in lastMove. Each tick moves that hidden move into history, draws the next one and starts a
 * round; when roundsLeft reaches zero it first reports the game to GamePresenter.
 */
package com.prilaro.magicintuition.game.modes;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public final class ForexGame extends GameBase implements SharedBuffers {
    public static String getToken() {
        return "u6oPGaKyg1edmSeJzaKatVxW+";
    }

    private Random random;

    public int mode;
    public final float rewardFactor = 1;
    public final double winChance = 0.5f;

    public final int[] baseValues = {25, 50, 50};
    /**
     * Share of the full payout, in percent, used by {@link #getPercentPayout(int)}.
     */
    public final int[] percents = {0, 52, 58};
    public final int[] multipliers = {0, 1, 2};

    public int roundsLeft;
    public int score;
    public int pointsPerRound;
    public int lastMove;
    private int rateIndex;
    private float[] rates;
    private boolean useHistory;

    public final String[] pairs = new String[]{
            "aud_usd", "cad_usd", "chf_usd", "cny_usd", "eur_usd", "gbp_usd", "nzd_usd", "rub_usd", "xau_usd"
    };

    /**
     * Each pair maps to three yearly series; labels uses the same keys and order, so the index
     * that picks a series also picks its label.
     */
    public final HashMap<String, int[]> valueResources = new HashMap<String, int[]>() {{
        put("aud_usd", new int[]{R.array.aud_usd_2012_values, R.array.aud_usd_2013_values, R.array.aud_usd_2014_values});
        put("cad_usd", new int[]{R.array.cad_usd_2004_values, R.array.cad_usd_2005_values, R.array.cad_usd_2006_values});
        put("chf_usd", new int[]{R.array.chf_usd_2011_values, R.array.chf_usd_2012_values, R.array.chf_usd_2013_values});
        put("cny_usd", new int[]{R.array.cny_usd_2011_values, R.array.cny_usd_2012_values, R.array.cny_usd_2013_values});
        put("eur_usd", new int[]{R.array.eur_usd_2009_values, R.array.eur_usd_2012_values, R.array.eur_usd_2014_values});
        put("gbp_usd", new int[]{R.array.gbp_usd_2012_values, R.array.gbp_usd_2013_values, R.array.gbp_usd_2014_values});
        put("nzd_usd", new int[]{R.array.nzd_usd_2010_values, R.array.nzd_usd_2011_values, R.array.nzd_usd_2012_values});
        put("rub_usd", new int[]{R.array.rub_usd_2009_values, R.array.rub_usd_2010_values, R.array.rub_usd_2011_values});
        put("xau_usd", new int[]{R.array.xau_usd_2009_values, R.array.xau_usd_2010_values, R.array.xau_usd_2011_values});
    }};

    public final HashMap<String, String[]> labels = new HashMap<String, String[]>() {{
        put("aud_usd", new String[]{"AUD/USD 2012   ", "AUD/USD 2013   ", "AUD/USD 2014   "});
        put("cad_usd", new String[]{"CAD/USD 2004   ", "CAD/USD 2005   ", "CAD/USD 2006   "});
        put("chf_usd", new String[]{"CHF/USD 2011   ", "CHF/USD 2012   ", "CHF/USD 2013   "});
        put("cny_usd", new String[]{"CNY/USD 2011   ", "CNY/USD 2012   ", "CNY/USD 2013   "});
        put("eur_usd", new String[]{"EUR/USD 2009   ", "EUR/USD 2012   ", "EUR/USD 2014   "});
        put("gbp_usd", new String[]{"GBP/USD 2012   ", "GBP/USD 2013   ", "GBP/USD 2014   "});
        put("nzd_usd", new String[]{"NZD/USD 2010   ", "NZD/USD 2011   ", "NZD/USD 2012   "});
        put("rub_usd", new String[]{"RUB/USD 2009   ", "RUB/USD 2010   ", "RUB/USD 2011   "});
        put("xau_usd", new String[]{"XAU/USD 2009        ", "XAU/USD 2010        ", "XAU/USD 2011        "});
    }};

    private String[] values;
    public final ArrayList<Integer> history = new ArrayList<>();

    // Returns 1 when the rate goes up, -1 otherwise
    private int nextMove() {
        // rateIndex starts at -1, so the first call compares rates[0] with rates[1]; equal
        // neighbours count as -1.
        if (useHistory) {
            rateIndex++;
            lastMove = rates[rateIndex] >= rates[rateIndex + 1] ? -1 : 1;
        } else {
            lastMove = random.nextBoolean() ? 1 : -1;
        }
        return lastMove;
    }

    private void fillHistory() {
        // Five visible moves, or ten on large screens.
        int limit = 5;
        if (ResourceHelper.isLargeScreen()) {
            limit = 10;
        }

        for (int i = 0; i < limit; i++) {
            history.add(nextMove());
        }
        // The move to guess stays hidden; the first tick() adds it to history.
        nextMove();
    }

    public final void start(int mode) {
        clearResults();
        this.mode = mode;
        roundsLeft = baseValues[this.mode] + 1;
        history.clear();
        random = new Random();
        score = 0;
        pointsPerRound = multipliers[this.mode];

        // History mode needs both the preference and presenter.ready; otherwise moves are random.
        useHistory = Prefs.isForexHistory() && presenter.ready;
        if (useHistory) {
            String pair = Prefs.getForexCurrency();
            // The value "all" picks one of the nine pairs at random.
            if (pair.equals("all")) {
                pair = pairs[random.nextInt(pairs.length)];
            }
            // Both keys and series index come from the tables above, so the lookups find an entry
            // for each listed pair.
            int[] pairRes = valueResources.get(pair);
            int challenge = random.nextInt(pairRes.length);
            int res = pairRes[challenge];
            values = ResourceHelper.getStringArrayById(res);
            // Take a random run of roundsLeft + 12 consecutive rates
            final int start = random.nextInt(values.length - roundsLeft - 13);
            values = Arrays.copyOfRange(values, start, start + roundsLeft + 12);

            rates = new float[values.length];
            // Each string is parsed and then replaced with a display form of at most four
            // decimals.
            for (int i = values.length - 1; i >= 0; i--) {
                rates[i] = Float.parseFloat(values[i]);
                values[i] = format.format(rates[i]);
            }
            label = labels.get(pair)[challenge];

            // Set to -1 so the first nextMove reads from index 0.
            rateIndex = -1;
        } else {
            // Clears the series so getCurrentValue returns an empty string in random mode.
            label = "";
            rates = null;
            values = null;
        }

        // Runs after random is set, since random mode draws from it.
        fillHistory();
    }

    public final int getPercentPayout(int modeIndex) {
        // Integer math left to right: mode 1 gives 50*52/100 = 26, times 1 = 26; mode 2 gives 29*2
        // = 58.
        return baseValues[modeIndex] * percents[modeIndex] / 100 * multipliers[modeIndex];
    }

    public final int getFullPayout(int modeIndex) {
        return baseValues[modeIndex] * multipliers[modeIndex];
    }

    public final String getCurrentValue() {
        // The shown rate is rates[rateIndex], the starting point of the hidden move, which
        // compares it with the next rate.
        return values != null ? values[rateIndex] : "";
    }

    public final void tick() {
        roundsLeft--;

        if (roundsLeft == 0) {
            final int wins = countWins();
            final int rounds = getRoundCount();
            final double realWinChance = MiscUtils.binomialChance(wins, rounds, winChance);
            final int winPercent = MiscUtils.percentOf(wins, rounds);
            final double payoutPercent = MiscUtils.complementPercent(realWinChance);
            final int streak = streakBonus();
            final int payoutCoins = MiscUtils.rewardAmount(wins, mode, rewardFactor);

            GamePresenter.finishGame(101, mode, wins, rounds - wins, winPercent, payoutPercent, streak, payoutCoins, score, realWinChance, toBooleanArray());
        }

        // The move of the round just answered becomes visible before the next hidden move is
        // drawn.
        history.add(lastMove);
        nextMove();
        GamePresenter.startRound(101, roundsLeft, score);
    }

    public String label = "";
    private DecimalFormat format = new DecimalFormat("####.####");
}
