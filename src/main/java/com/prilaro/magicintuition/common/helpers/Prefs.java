/*
 * Static access to one SharedPreferences instance held in the preferences field, which must be
 * assigned before any accessor runs. Getters pair each key with its default. Setters write through
 * apply(), so values reach memory at once and disk asynchronously. reload caches the sound flag
 * and maps the theme name to themeIndex, which isLightTheme and isBlackTheme read.
 * isDiscountActive combines the stored code and its timestamp into a same-week check.
 */
package com.prilaro.magicintuition.common.helpers;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Set;

import org.joda.time.LocalDate;

import com.prilaro.magicintuition.common.base.SharedBuffers;

/**
 * Shared getters and setters for preferences.
 */
public final class Prefs implements SharedBuffers {

    public static boolean soundEnabled;
    public static int themeIndex;
    public static SharedPreferences preferences;

    /**
     * Must run again after the sound or theme preference changes, or soundEnabled and themeIndex
     * keep their old values.
     */
    public static void reload() {
        soundEnabled = isSoundEnabled();
        applyTheme();
    }

    /**
     * Both keys go through one editor, so the code and its timestamp are applied together.
     */
    public static void setDiscount(String keyCode, long timestamp) {
        preferences.edit()
                .putString("discountPref", keyCode)
                .putLong("discountTimeStampPref", timestamp)
                .apply();
    }

    /**
     * The stored code counts only if it ends with "pb" or "tp". The default string "null" fails
     * this check, so an unset discount is inactive.
     */
    public static boolean isDiscountActive() {
        final String discount = getDiscount();
        if (!(discount.endsWith("pb") || discount.endsWith("tp"))) {
            return false;
        }

        final long activationStamp = preferences.getLong("discountTimeStampPref", 0);

        // One Calendar is reused: first set to now to read its week, then to the stored stamp. A
        // missing stamp defaults to 0, the epoch.
        final Calendar truncCalendar = Calendar.getInstance();
        truncCalendar.setTimeInMillis(System.currentTimeMillis());
        final int currentWeek = truncCalendar.get(Calendar.WEEK_OF_YEAR);
        truncCalendar.setTimeInMillis(activationStamp);
        final int discountWeek = truncCalendar.get(Calendar.WEEK_OF_YEAR);

        return (currentWeek == discountWeek);
    }

    public static void setStringPref(String prefName, String value) {
        preferences.edit().putString(prefName, value).apply();
    }

    public static void setStringSetPref(String prefName, Set<String> value) {
        preferences.edit().putStringSet(prefName, value).apply();
    }

    public static void setIntPref(String prefName, int value) {
        preferences.edit().putInt(prefName, value).apply();
    }

    public static void setBooleanPref(String prefName, boolean value) {
        preferences.edit().putBoolean(prefName, value).apply();
    }

    public static void setUpdateDownloaded(boolean value) {
        preferences.edit().putBoolean("isUpdateDownloaded", value).apply();
    }

    public static void setLastBackupMillis(long value) {
        preferences.edit().putLong("lastBackupLdtMillis", value).apply();
    }

    public static boolean getBooleanPref(String prefName) {
        return preferences.getBoolean(prefName, false);
    }

    public static void setSloth(int value) {
        preferences.edit()
                .putInt("slothPref", value)
                .apply();
    }

    public static void setMoney(int value) {
        preferences.edit()
                .putInt("moneyPref", value)
                .apply();
    }

    /**
     * The key is the game name from ResourceHelper followed by "RR".
     */
    public static void setRated(int gameId) {
        final String ratePref = ResourceHelper.getGameName(gameId) + "RR";
        preferences.edit()
                .putBoolean(ratePref, true)
                .apply();
    }

    /**
     * Light themes get even indices and dark themes odd ones, with white at 10 and black at 11. An
     * unrecognised name leaves themeIndex unchanged.
     */
    public static void applyTheme() {
        switch (getTheme()) {
            case "light": themeIndex = 0; break;
            case "gray_light": themeIndex = 2; break;
            case "green_light": themeIndex = 4; break;
            case "dark": themeIndex = 1; break;
            case "gray_dark": themeIndex = 3; break;
            case "green_dark": themeIndex = 5; break;
            case "olive_light": themeIndex = 6; break;
            case "olive_dark": themeIndex = 7; break;
            case "cosmic_light": themeIndex = 8; break;
            case "cosmic_dark": themeIndex = 9; break;
            case "white": themeIndex = 10; break;
            case "black": themeIndex = 11; break;
        }
    }

    public static int getSloth() {
        return preferences.getInt("slothPref", 100);
    }

    /**
     * The key is built in the shared keyBuilder. For example, "dice" reads "diceGameCount", with a
     * default of 0.
     */
    public static int getGameCountFor(String gameKey) {
        keyBuilder.setLength(0);
        keyBuilder.append(gameKey).append("GameCount");
        return preferences.getInt(keyBuilder.toString(), 0);
    }

    public static int getMoney() {
        return preferences.getInt("moneyPref", 0);
    }

    public static int getExp() {
        return preferences.getInt("expPref", 0);
    }

    /**
     * Lists exactly the even indices that applyTheme assigns.
     */
    public static boolean isLightTheme() {
        return themeIndex == 0 || themeIndex == 2 ||
                themeIndex == 4 || themeIndex == 6 ||
                themeIndex == 8 || themeIndex == 10;
    }

    public static boolean isBlackTheme() {
        return themeIndex == 11;
    }

    /**
     * The default is the four-letter string "null", not a null reference, so callers can safely
     * call string methods on the result.
     */
    public static String getDiscount() {
        return preferences.getString("discountPref", "null");
    }

    public static int getChangelogVersionViewed() {
        return preferences.getInt("changelogVersionViewedPref", 1);
    }

    public static int getTrueColor() {
        return preferences.getInt("trueColorPref", -16738680);
    }

    public static int getFalseColor() {
        return preferences.getInt("falseColorPref", -4369549);
    }

    public static boolean isSoundEnabled() {
        return preferences.getBoolean("soundPref", true);
    }

    public static int getRemOrder() {
        return preferences.getInt("remOrder", 1);
    }

    public static String getSoundStyle() {
        return preferences.getString("soundStylePref", "hammers");
    }

    /**
     * Returns -1 when no backup time has been stored.
     */
    public static long getLastBackupMillis() {
        return preferences.getLong("lastBackupLdtMillis", -1);
    }

    public static String getTheme() {
        return preferences.getString("themePref", "light");
    }

    /**
     * Reads from the SharedPreferences passed in, not from the static preferences field.
     */
    public static String getLanguage(final SharedPreferences p) {
        return p.getString("langPref", "sys");
    }

    public static int getIntWithDefault(final String prefName, int defaultValue) {
        return preferences.getInt(prefName, defaultValue);
    }

    /**
     * The key is the decimal text of the resource int.
     */
    public static int getIntForKey(int resKey) {
        return preferences.getInt(String.valueOf(resKey), 0);
    }

    public static String getDeck() {
        return preferences.getString("deckPref", "36");
    }

    public static int getZenerDeck() {
        return preferences.getInt("zenerDeck", 25);
    }

    public static String getCardBack() {
        return preferences.getString("cardBackPref", "0");
    }

    public static int getCardSpeed() {
        return preferences.getInt("cardSpeedPref", 50);
    }

    /**
     * Returns a boxed Boolean, unboxed from the stored primitive.
     */
    public static Boolean isForexHistory() {
        return preferences.getBoolean("forexHistoryPref", false);
    }

    public static String getForexCurrency() {
        return preferences.getString("forexCurrencyPref", "eur_usd");
    }

    public static Boolean isTwoDice() {
        return preferences.getBoolean("twoDicePref", false);
    }

    public static int getDiceSpeed() {
        return preferences.getInt("diceSpeedPref", 50);
    }

    public static boolean isShowSpaceToast() {
        return preferences.getBoolean("showSpaceToastPref", true);
    }

    public static boolean isDailyBonus() {
        return preferences.getBoolean("dailyBonusPref", true);
    }

    public static int getGameSpinner() {
        return preferences.getInt("gameSpinnerPref", 151);
    }

    public static int getRecordsYear() {
        return preferences.getInt("recordsYearPref", 0);
    }

    /**
     * Subtracts the stored year from the current year. With the default of 0 the result equals the
     * current year.
     */
    public static int getYearsSinceRecords() {
        return LocalDate.now().getYear() -
                preferences.getInt("recordsYearPref", 0);
    }

    public static int getStatGameSpinner() {
        return preferences.getInt("statGameSpinnerPref", 49);
    }

    public static int getStatTimeUnit() {
        return preferences.getInt("statTimeUnitSpinnerPref", 5);
    }

    public static String getUserName() {
        return preferences.getString("userNamePref", "");
    }

    public static boolean isOnlineRecordsAllowed() {
        return preferences.getBoolean("allowOnlineRecords", true);
    }
}
