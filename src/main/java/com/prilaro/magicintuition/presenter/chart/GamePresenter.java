/*
 * Everything here is static and works on the game stores and screen fragments held as static
 * fields of PresenterRegistry. A null fragment means that screen is not shown, so each view step
 * checks for it and skips. A game begins with startGame, which is called twice: once to open the
 * screen or ask for the bet, then again with the bet accepted. startRound, setSelectedIndex and
 * highlightOption are then the per-round entry points, and finishGame ends a game, with
 * onGameFinished closing it. footballPick carries the current pick from setSelectedIndex to
 * highlightOption within one match.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.stats.FootballMatch;
import com.prilaro.magicintuition.game.modes.ColorGame;
import com.prilaro.magicintuition.game.modes.DiceGame;
import com.prilaro.magicintuition.game.modes.FootballGame;
import com.prilaro.magicintuition.game.modes.ForexGame;
import com.prilaro.magicintuition.game.modes.SectorGame;
import com.prilaro.magicintuition.game.modes.SpaceGame;
import com.prilaro.magicintuition.game.modes.SuitGame;
import com.prilaro.magicintuition.game.modes.ZenerGame;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.components.SectorView;
import com.prilaro.magicintuition.view.dialogs.FinishGameDialog;
import com.prilaro.magicintuition.view.fragments.DiceGameFragment;
import com.prilaro.magicintuition.view.fragments.FootballGameFragment;

import java.text.DecimalFormat;

/**
 * Drives every game: opens its screen, asks for the bet, starts the game's store, feeds the
 * screen's views each round, hands the player's picks to the store and books the result. Game ids:
 * 50 sector, 101 forex, 151 color, 201 suit, 251 dice, 301 space, 351 zener, 401 football.
 */
public final class GamePresenter extends PresenterRegistry implements SharedBuffers {

    /**
     * Always two decimals with half-even rounding, so 1.0 prints as 1.00 and 3.456 as 3.46.
     */
    private static final DecimalFormat oddsFormat = new DecimalFormat("0.00");

    // The football pick of the current match, for highlightOption
    private static int footballPick = -1;

    /**
     * Without a bet the game screen is opened if it is not there yet (its onViewShown comes back
     * here), otherwise the bet dialog is shown, also for a level that costs nothing. With the bet
     * accepted, the stake is taken and the game starts at the level stored for the game.
     * restart tells a screen's own restart apart from a new launch; both ask for the bet again.
     */
    public static void startGame(final int id, final boolean betAccepted, final boolean restart) {
        // Without the activity no screen or dialog can be shown, so the call does nothing.
        if (mainActivity == null) return;
        // With no bet and no screen yet, only the screen is opened. With the screen already up,
        // control falls through to the bet dialog, both for a restart and for a new launch.
        if (!betAccepted && !isScreenRegistered(id)) {
            mainActivity.openScreen(ResourceHelper.getGameName(id), null, false, true);
            return;
        }
        // The level is read by game id and indexes the store arrays in getPayouts, so it must be a
        // valid index there.
        final int level = Prefs.getIntForKey(id);
        // {bet, prize per right answer, largest prize}
        final int[] payouts = getPayouts(id, level);
        if (!betAccepted) {
            // Nothing is taken yet; coins change only on the call with betAccepted true.
            DialogHelper.showGameBetDialog(id, payouts[0], payouts[1], payouts[2]);
            return;
        }

        // A negative amount takes the stake, so a bet of 30 lowers the coins by 30.
        AppRouter.addCoins(-payouts[0]);
        // The cases below call the static store fields directly, so the store for id must exist by
        // this point.
        AppPresenter.ensureStoreFor(id);
        switch (id) {
            case 151:
                // Card games run start, then updateViews, then refreshGame resets the deck view.
                // Only after that does onUpdate begin the first round on the cleared views.
                colorGame.start(level);
                if (colorGameFragment != null) colorGameFragment.updateViews();
                refreshGame(151);
                colorGame.onUpdate();
                break;
            case 201:
                suitGame.start(level);
                if (suitGameFragment != null) suitGameFragment.updateViews();
                refreshGame(201);
                suitGame.onUpdate();
                break;
            case 351:
                zenerGame.deal(level);
                if (zenerGameFragment != null) zenerGameFragment.updateViews();
                refreshGame(351);
                zenerGame.onUpdate();
                break;
            // The other games have no updateViews step. refreshGame binds the log and graph to the
            // started store, then nextRound or tick begins play.
            case 50:
                sectorGame.start(level);
                refreshGame(50);
                sectorGame.nextRound();
                break;
            case 301:
                spaceGame.start(level);
                refreshGame(301);
                spaceGame.nextRound();
                break;
            case 251:
                diceGame.start(level);
                refreshGame(251);
                // Dice and forex begin with tick rather than nextRound.
                diceGame.tick();
                break;
            case 401:
                footballGame.start(level);
                refreshGame(401);
                footballGame.nextRound();
                break;
            case 101:
                forexGame.start(level);
                refreshGame(101);
                forexGame.tick();
                break;
            default:
                break;
        }
    }

    /**
     * Play again from the finish dialog.
     */
    public static void startNewGame(final int id) {
        startGame(id, false, false);
    }

    /**
     * Maps a game id to whether its screen fragment exists. The default branch covers forex (101)
     * and also any unknown id.
     */
    private static boolean isScreenRegistered(final int id) {
        switch (id) {
            case 50:
                return sectorFragment != null;
            case 151:
                return colorGameFragment != null;
            case 201:
                return suitGameFragment != null;
            case 251:
                return diceGameFragment != null;
            case 301:
                return spaceFragment != null;
            case 351:
                return zenerGameFragment != null;
            case 401:
                return footballGameFragment != null;
            default:
                return forexGameFragment != null;
        }
    }

    /**
     * Read from a fresh store, so asking for the bet creates no game that a recreated screen
     * would take as one to resume.
     */
    private static int[] getPayouts(final int id, final int level) {
        // Each array holds bet, prize per right answer and largest prize, in that order. level
        // must be a valid index into the store's arrays, or the lookup throws.
        switch (id) {
            case 50: {
                final SectorGame game = new SectorGame();
                return new int[]{game.getPercentPayout(level), game.multipliers[level], game.getFullPayout(level)};
            }
            case 151: {
                final ColorGame game = new ColorGame();
                return new int[]{game.getPercentPayout(level), game.stepValues[level], game.getFullPayout(level)};
            }
            case 201: {
                final SuitGame game = new SuitGame();
                return new int[]{game.getPercentPayout(level), game.stepValues[level], game.getFullPayout(level)};
            }
            case 251: {
                final DiceGame game = new DiceGame();
                return new int[]{game.getPercentPayout(level), game.getMultiplier(level), game.getFullPayout(level)};
            }
            case 301: {
                final SpaceGame game = new SpaceGame();
                return new int[]{game.getPercentPayout(level), game.multipliers[level], game.getFullPayout(level)};
            }
            case 351: {
                final ZenerGame game = new ZenerGame();
                return new int[]{game.getPercentPayout(level), game.stepValues[level], game.getFullPayout(level)};
            }
            case 401: {
                final FootballGame game = new FootballGame();
                // Football fills the same three slots from its tier methods: the bet from
                // getTierPayout, the step from tierMultipliers and the largest prize from
                // getBaseReward.
                return new int[]{game.getTierPayout(level), game.tierMultipliers[level], game.getBaseReward(level)};
            }
            // Forex, and any id not matched above.
            default: {
                final ForexGame game = new ForexGame();
                return new int[]{game.getPercentPayout(level), game.multipliers[level], game.getFullPayout(level)};
            }
        }
    }

    /**
     * Binds the screen's views to the store that holds the game and clears what the last game
     * left on them. The card screens get their data through updateViews first.
     */
    public static void refreshGame(final int id) {
        // Each case returns if its fragment is null, before it touches the store, so with no
        // screen nothing is bound.
        switch (id) {
            case 151:
                if (colorGameFragment == null) return;
                colorGameFragment.resetGame();
                colorGameFragment.cardDeckView.newGame();
                break;
            case 201:
                if (suitGameFragment == null) return;
                suitGameFragment.resetGame();
                suitGameFragment.deckView.newGame();
                break;
            case 351:
                if (zenerGameFragment == null) return;
                zenerGameFragment.resetGame();
                zenerGameFragment.deckView.newGame();
                break;
            case 50:
                if (sectorFragment == null) return;
                // The log is bound only here. startRound and highlightOption just invalidate it
                // for later rounds.
                sectorFragment.logView.setAnswerLog(sectorGame.getResults());
                sectorFragment.logView.invalidate();
                break;
            case 301:
                if (spaceFragment == null) return;
                spaceFragment.logView.setAnswerLog(spaceGame.getResults());
                // The graph takes the store's data and planet count here. startRound then only
                // lays out and redraws the planets.
                spaceFragment.spaceGraph.setDataProvider(spaceGame.data);
                spaceFragment.spaceGraph.setNumPlanets(spaceGame.planetCount);
                spaceFragment.logView.invalidate();
                break;
            case 251: {
                final DiceGameFragment view = diceGameFragment;
                if (view == null) return;
                view.loggableView.setAnswerLog(diceGame.getResults());
                view.resetDice();
                // twoDice sets the count used by the visibility rule below.
                view.diceCount = diceGame.twoDice ? 2 : 1;
                // One die shows the sums 1 to 6, two dice 2 to 12.
                for (int i = view.diceButtons.size() - 1; i >= 0; i--) {
                    final View button = view.diceButtons.get(i);
                    // Button i stands for the sum i + 1. With two dice only i = 0 (sum 1) is
                    // hidden; with one die i = 6 and above are hidden, so i = 5 (sum 6) stays.
                    final boolean possible = view.diceCount == 2 ? i > 0 : i < 6;
                    button.setVisibility(possible ? View.VISIBLE : View.GONE);
                    // All buttons start disabled and without a listener. startRound enables the
                    // visible ones once the dice values are in place.
                    button.setOnClickListener(null);
                    button.setEnabled(false);
                }
                break;
            }
            case 401:
                if (footballGameFragment == null) return;
                footballGameFragment.loggableView.setAnswerLog(footballGame.getResults());
                footballGameFragment.loggableView.invalidate();
                // Shows the store's current score, and the buttons stay off until showMatch's fade
                // ends.
                footballGameFragment.showCoins(footballGame.getScore());
                footballGameFragment.disableButtons();
                break;
            case 101:
                if (forexGameFragment == null) return;
                forexGameFragment.loggableView.setAnswerLog(forexGame.getResults());
                forexGameFragment.graph.setTrendLog(forexGame.history);
                forexGameFragment.tertiaryLabel.setText(forexGame.label);
                // Coin flips have no rate to show.
                forexGameFragment.tertiaryLabel.setVisibility(forexGame.label.length() > 0 ? View.VISIBLE : View.GONE);
                // The value label follows the same rule as the rate label above.
                forexGameFragment.valueLabel.setVisibility(forexGame.label.length() > 0 ? View.VISIBLE : View.GONE);
                forexGameFragment.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a new round: remaining is what is left of the game (cards, rounds, matches), score the
     * coins won so far, -1 when unchanged.
     */
    public static void startRound(final int id, final int remaining, final int score) {
        switch (id) {
            case 151:
                if (colorGameFragment == null) return;
                colorGameFragment.showCardCount(remaining);
                colorGameFragment.showCoinCount(score);
                colorGameFragment.loggableView.invalidate();
                colorGameFragment.cardDeckView.newRound();
                break;
            case 201:
                if (suitGameFragment == null) return;
                suitGameFragment.showCardCount(remaining);
                suitGameFragment.showCoinCount(score);
                suitGameFragment.logView.invalidate();
                suitGameFragment.deckView.newRound();
                break;
            case 351:
                if (zenerGameFragment == null) return;
                zenerGameFragment.showCardCount(remaining);
                zenerGameFragment.showCoinCount(score);
                zenerGameFragment.logView.invalidate();
                zenerGameFragment.deckView.newRound();
                break;
            case 50:
                if (sectorFragment == null) return;
                // The wheel is split into sectorGame.sectors parts every round, before the counts
                // are shown.
                sectorFragment.sectorView.setNumParts(sectorGame.sectors);
                sectorFragment.showAttempts(remaining);
                // This screen's coin text is built here through the shared buffer, while the other
                // screens format their own.
                showCoins(sectorFragment.infoLabel, score);
                sectorFragment.logView.invalidate();
                break;
            case 301:
                if (spaceFragment == null) return;
                spaceFragment.spaceGraph.layoutPlanets();
                spaceFragment.showRound(remaining);
                spaceFragment.showCoins(score);
                spaceFragment.logView.invalidate();
                break;
            case 251: {
                final DiceGameFragment view = diceGameFragment;
                if (view == null) return;
                view.showRoundCount(remaining);
                view.showCoinCount(score);
                view.loggableView.invalidate();
                // Both dice values reach the view before computeAnimations is called.
                view.dice1Value = diceGame.firstDie;
                view.dice2Value = diceGame.secondDie;
                view.computeAnimations();
                // The game is over at 0; the fragment never enables its buttons itself.
                if (remaining > 0) {
                    for (int i = view.diceButtons.size() - 1; i >= 0; i--) {
                        final View button = view.diceButtons.get(i);
                        if (button.getVisibility() == View.VISIBLE) {
                            // Only the buttons left visible by refreshGame, the possible sums, get
                            // the fragment as listener; hidden ones stay disabled.
                            button.setOnClickListener(view);
                            button.setEnabled(true);
                        }
                    }
                }
                break;
            }
            case 401:
                // score may be -1, which showMatch passes over without changing the coins shown.
                if (footballGameFragment != null) showMatch(footballGameFragment, remaining, score);
                break;
            case 101:
                if (forexGameFragment == null) return;
                // The labels show rounds left, score and the store's current value, and the graph
                // is then redrawn.
                forexGameFragment.updateLabels(remaining, score, forexGame.getCurrentValue());
                forexGameFragment.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * keyBuilder is a buffer shared through SharedBuffers. It is cleared first so no earlier
     * contents end up in the label. For 120 coins the text is the coins string followed by ":
     * 120".
     */
    private static void showCoins(final TextView label, final int coins) {
        keyBuilder.setLength(0);
        label.setText(keyBuilder.append(ResourceHelper.getString(R.string.coins))
                .append(':').append(' ').append(coins).toString());
    }

    /**
     * The teams and their odds fade in; the fragment listens to the fade and enables its buttons
     * when it ends.
     */
    private static void showMatch(final FootballGameFragment view, final int remaining, final int score) {
        // The view gets a reference to the store's current match.
        final FootballMatch match = footballGame.match;
        view.gameState = match;
        view.showMatch(remaining);
        if (score >= 0) view.showCoins(score);
        view.loggableView.invalidate();

        view.leftTeamField.setText(match.nameA);
        view.leftTeamField.setCompoundDrawablesWithIntrinsicBounds(0, match.iconA, 0, 0);
        view.rightTeamField.setText(match.nameB);
        view.rightTeamField.setCompoundDrawablesWithIntrinsicBounds(0, match.iconB, 0, 0);

        final TextView[] labels = {view.leftLabel, view.drawLabel, view.rightLabel};
        // Slots line up with labels: valueA for the left team, valueB for the draw and valueC for
        // the right team. The football outcome and pick 0, 1 and 2 index the same order in
        // highlightOption.
        final int[] values = {match.valueA, match.valueB, match.valueC};
        for (int i = 0; i < labels.length; i++) {
            // A value of 250 reads as odds of 2.50.
            labels[i].setText(oddsFormat.format(values[i] / 100.0));
            // The colours are reset, which clears the highlight left from the previous match.
            labels[i].setTextColor(ResourceHelper.primaryTextColor);
        }
        // Cleared so that highlightOption marks no wrong pick until one is made in this match.
        footballPick = -1;

        // The buttons are disabled before the fade starts, so no pick can land while the teams are
        // fading in.
        view.disableButtons();
        final ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        fadeIn.setDuration(400);
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Alpha runs from 0 to 1 over 400 ms. Only the team fields fade; the odds labels
                // show at once.
                final float alpha = (Float) animation.getAnimatedValue();
                view.leftTeamField.setAlpha(alpha);
                view.rightTeamField.setAlpha(alpha);
            }
        });
        fadeIn.addListener(view);
        fadeIn.start();
    }

    /**
     * Hands a pick to the game: 0/1 colour, suit letter code, Zener symbol 1..5, sector 1..n,
     * planet index, dice sum, football 0/1/2, forex +1/-1. Picks without a running game are
     * dropped.
     */
    public static void setSelectedIndex(final int id, final int choice) {
        switch (id) {
            case 151:
                // A card count of 0 means the deck is used up, so a late tap does nothing.
                if (colorGame == null || colorGame.getCardCount() == 0) return;
                // The buttons come back when the next card is in place.
                if (colorGameFragment != null) colorGameFragment.disableButtons();
                colorGame.onAnswer(choice);
                break;
            case 201:
                if (suitGame == null || suitGame.getCardCount() == 0) return;
                if (suitGameFragment != null) suitGameFragment.disableButtons();
                suitGame.onAnswer(choice);
                break;
            case 351:
                if (zenerGame == null || zenerGame.getCardCount() == 0) return;
                if (zenerGameFragment != null) zenerGameFragment.disableButtons();
                zenerGame.onAnswer(choice);
                break;
            case 50:
                // Sector, space and dice check only that the store exists; the store's method
                // decides what the pick means.
                if (sectorGame != null) sectorGame.checkGuess(choice);
                break;
            case 301:
                if (spaceGame != null) spaceGame.checkGuess(choice);
                break;
            case 251:
                if (diceGame != null) diceGame.resolveRoll(choice);
                break;
            case 401:
                // One pick a match, also when a recreated screen shows a played match again.
                if (footballGame == null || footballGame.match == null || footballGame.match.outcome != -1) return;
                // Stored before checkGuess so that highlightOption, which reads it, sees this
                // match's pick.
                footballPick = choice;
                footballGame.checkGuess(choice);
                break;
            case 101: {
                final ForexGame game = forexGame;
                // roundsLeft at 0 or below means the game is over, so taps are ignored.
                if (game == null || game.roundsLeft <= 0) return;
                // The store keeps the hidden move; a right guess earns pointsPerRound.
                final boolean success = choice == game.lastMove;
                // The result is logged and the sound played before the score changes; then tick
                // moves to the next round. For example, with pointsPerRound 10 a score of 30
                // becomes 40 on a right guess and stays 30 on a wrong one.
                game.addResult(success);
                soundPlayer.onAnswer(success);
                if (success) {
                    game.score += game.pointsPerRound;
                }
                game.tick();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the answer of the round just played. For football the drawn outcome is marked (and a
     * wrong pick); for the sector the target and the tapped sector, a miss alone while tries are
     * left; for space the empty planets are dimmed for one draw.
     */
    public static void highlightOption(final int id, final int score, final int option) {
        switch (id) {
            case 401: {
                final FootballGameFragment view = footballGameFragment;
                if (view == null) return;
                final TextView[] labels = {view.leftLabel, view.drawLabel, view.rightLabel};
                // outcome indexes labels as 0 left, 1 draw, 2 right, so the match must already be
                // played when this runs.
                final int outcome = footballGame.match.outcome;
                // With footballPick at -1 only the outcome is marked. A right pick equals the
                // outcome and takes the outcome's colour.
                if (footballPick >= 0 && footballPick != outcome) {
                    labels[footballPick].setTextColor(ResourceHelper.spanColorB);
                }
                labels[outcome].setTextColor(ResourceHelper.spanColorA);
                view.showCoins(score);
                view.loggableView.invalidate();
                break;
            }
            case 50: {
                if (sectorFragment == null) return;
                final SectorView sectorView = sectorFragment.sectorView;
                final int target = sectorGame.target;
                // Example with target 3: tapping 3 sets firstPick to 3. Tapping 5 with tries left
                // sets only secondPick to 5. Tapping 5 with no tries left sets both, which reveals
                // the target.
                if (option == target) {
                    sectorView.firstPick = target;
                } else if (sectorGame.triesLeft > 0) {
                    sectorView.secondPick = option;
                } else {
                    sectorView.firstPick = target;
                    sectorView.secondPick = option;
                }
                sectorView.invalidate();
                showCoins(sectorFragment.infoLabel, score);
                sectorFragment.logView.invalidate();
                break;
            }
            case 301:
                if (spaceFragment == null) return;
                // Setting firstDraw before invalidate makes the next draw the one that dims the
                // empty planets.
                spaceFragment.spaceGraph.firstDraw = true;
                spaceFragment.spaceGraph.invalidate();
                spaceFragment.showCoins(score);
                spaceFragment.logView.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Books a finished game and goes on to the records check, which ends in onGameFinished.
     * percent is the share of right answers, talent the relative intuition (100 - chance * 100),
     * reward and streak the experience before the sloth scale, score the coins won.
     */
    public static void finishGame(final int id, final int level, final int wins, final int losses,
                                  final int percent, final double talent, final int streak,
                                  final int reward, final int score, final double chance,
                                  final boolean[] log) {
        // Experience is scaled by the sloth meter, which each game lowers and the daily bonus
        // refills.
        final int sloth = Prefs.getSloth();
        // Integer math. For example, reward 40, streak 10 and sloth 80 give 50 * 80 / 100 = 40; a
        // sloth of 0 gives no experience.
        final int exp = (reward + streak) * sloth / 100;
        // The meter drops by at most 10 a game and never by more than it holds, so a sloth of 6
        // gives 6.
        final int slothReduction = Math.min(sloth, 10);

        // The bundle carries the result through the records check to the finish dialog. The
        // IS_RECORD and IS_PERSONAL_RECORD keys that onGameFinished reads are not set here.
        final Bundle result = new Bundle();
        result.putInt("GAME_ID", id);
        result.putInt("GAME_LEVEL", level);
        result.putInt("ABS_INTUITION", percent);
        result.putDouble("REL_INTUITION", talent);
        result.putDouble("PROBABILITY", chance);
        result.putInt("TRUE_ANSWERS", wins);
        result.putInt("FALSE_ANSWERS", losses);
        result.putBooleanArray("LOG", log);
        result.putInt("EXP", exp);
        result.putInt("SLOTH_RED", slothReduction);
        result.putInt("MONEY_PRIZE", score);

        // Experience is added straight to the stored value, while coins go through AppRouter
        // below.
        Prefs.setIntPref("expPref", Prefs.getExp() + exp);
        AppRouter.updateSloth(slothReduction, Integer.MIN_VALUE);
        AppRouter.addCoins(score);
        // Views are refreshed after experience, sloth and coins change, so they show the new
        // totals.
        AppRouter.refreshAllViews();

        final String gameName = ResourceHelper.getGameName(id);
        // A per-game counter, stored under the game name followed by GameCount.
        Prefs.setIntPref(gameName + "GameCount", Prefs.getGameCountFor(gameName) + 1);

        statisticsStore.addStatistics(id, percent);

        // Runs last, once the bundle is complete and every stored total has been updated.
        AppRouter.routeGameLaunch(result);
    }

    /**
     * The end of the records check: plays the result sound and shows the finish dialog.
     */
    public static void onGameFinished(final Bundle result) {
        // A record of either kind selects the record sound, and the prize is passed along with it.
        soundPlayer.playResult(result.getBoolean("IS_RECORD") || result.getBoolean("IS_PERSONAL_RECORD"),
                result.getInt("MONEY_PRIZE"));
        // The sound plays even when the dialog is blocked.
        if (!AppRouter.isDialogBlocked("FINISH_GAME_DLG")) {
            DialogHelper.showDialog(new FinishGameDialog(), "FINISH_GAME_DLG", result);
        }
    }
}
