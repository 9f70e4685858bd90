/*
 * Central static access point for the app's Android Resources and for values that depend on the
 * theme. initResources stores the Resources handle that nearly every method reads, so it must run
 * before any lookup. reloadAll then fills the week-day names, the date settings and the color and
 * span fields from Prefs.themeIndex, and other classes read those public fields until the next
 * updateColors call. Lookups that build resource names at run time use the keyBuilder and
 * formatter buffers from SharedBuffers and resolve the names with getIdentifier in the app
 * package. The icon, title and name switches map a fixed set of game ids and return the forex
 * entry for any id not listed.
 */
package com.prilaro.magicintuition.common.helpers;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.galberen.common.MathUtils;

import java.util.Calendar;

/**
 * Implements SharedBuffers to reach the shared formatter and keyBuilder used by the
 * string-building lookups.
 */
public final class ResourceHelper implements SharedBuffers {

	/**
	 * gameIdsSubset is this list without 49, and gameIdsShort keeps the first four ids of the
	 * subset. Ids 49 and 101 have no case of their own in the icon, title and name switches, so
	 * they get the forex defaults.
	 */
	public static final int[] gameIds = {49, 151, 201, 50, 101, 251, 301, 351, 401};
	public static final int[] gameIdsSubset = {151, 201, 50, 101, 251, 301, 351, 401};
	public static final int[] gameIdsShort = {151, 201, 50, 101};

	/**
	 * Holds Calendar field constants, so an entry can be passed directly as the field argument of
	 * Calendar methods.
	 */
	public static final int[] timeUnits = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_MONTH, Calendar.MONTH};
	public static final int[] levelValues = {1, 5, 10, 15, 25, 35};

	public static final int[] diceDrawables = {R.drawable.dice1, R.drawable.dice2,
			R.drawable.dice3, R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};
	/**
	 * getCupDrawable indexes this array with cup numbers 0..9, and several slots repeat an image:
	 * indexes 4, 5 and 6 all give cup4, and 7 to 9 give cup5.
	 */
	public static final int[] cupDrawables = {R.drawable.cup1, R.drawable.cup2, R.drawable.cup3,
			R.drawable.cup3, R.drawable.cup4, R.drawable.cup4, R.drawable.cup4,
			R.drawable.cup5, R.drawable.cup5, R.drawable.cup5};
	public static final int[] backDrawables = {R.drawable.back0, R.drawable.back1, R.drawable.back2, R.drawable.back3};
	public static final int[] rankDrawables = {R.drawable.rank1, R.drawable.rank2, R.drawable.rank3, R.drawable.rank4,
			R.drawable.rank5, R.drawable.rank6};

	/**
	 * getFinishPhrase chooses a row. Row 0 is for a high score and row 1 for a zero score. Rows 2
	 * to 7 are the weighted-score bands: up to 15, 45, 60, 70 and 90, then above 90. The rows
	 * differ in length, so a pick must use the chosen row's own length.
	 */
	public static final int[][] resultStrings = {
			{R.string.finish_t_r_1, R.string.finish_t_r_2, R.string.finish_t_r_3, R.string.finish_t_r_4},
			{R.string.finish_t_or_1, R.string.finish_t_or_2, R.string.finish_t_or_3, R.string.finish_t_or_4},
			{R.string.finish_t_15_1, R.string.finish_t_15_2, R.string.finish_t_15_3, R.string.finish_t_15_4,
					R.string.finish_t_15_5, R.string.finish_t_15_6},
			{R.string.finish_t_45_1, R.string.finish_t_45_2, R.string.finish_t_45_3, R.string.finish_t_45_4},
			{R.string.finish_t_60_1, R.string.finish_t_60_2, R.string.finish_t_60_3, R.string.finish_t_60_4},
			{R.string.finish_t_70_1, R.string.finish_t_70_2},
			{R.string.finish_t_90_1, R.string.finish_t_90_2, R.string.finish_t_90_3},
			{R.string.finish_t_100_1, R.string.finish_t_100_2, R.string.finish_t_100_3, R.string.finish_t_100_4,
					R.string.finish_t_100_5}};

	/**
	 * getRandomGiftText picks from this array at random.
	 */
	public static final int[] giftStrings = {R.string.gift_t_1, R.string.gift_t_2, R.string.gift_t_3,
			R.string.gift_t_4, R.string.gift_t_5, R.string.gift_t_6, R.string.gift_t_7, R.string.gift_t_8, R.string.gift_t_9};

	/**
	 * getRankingString indexes this array with ranks 0..5, in parallel with rankDrawables.
	 */
	public static final int[] rankStrings = {R.string.rank_1, R.string.rank_2, R.string.rank_3, R.string.rank_4,
			R.string.rank_5, R.string.rank_6};

	/**
	 * loadWeekDays fills these from string arrays, so they stay null until reloadBase or reloadAll
	 * has run.
	 */
	public static String[] weekDays;
	public static String[] shortWeekDays;

	/**
	 * Every updateColors call rebuilds these spans. The first two carry the true and false colors
	 * from Prefs, and the other two carry the theme's text colors.
	 */
	public static ForegroundColorSpan firstColorSpan;
	public static ForegroundColorSpan secondColorSpan;
	public static ForegroundColorSpan primaryTextSpan;
	public static ForegroundColorSpan secondaryTextSpan;
	/**
	 * These spans are created once at class load and never rebuilt. smallSizeSpan scales text to a
	 * quarter of its size and largeSizeSpan enlarges it by 30%.
	 */
	public static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
	public static RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(1.3f);
	public static RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.25f);

	/**
	 * Only updateColors writes these theme colors, so they hold 0 until it first runs.
	 */
	public static int primaryColor, primaryDarkColor, primaryFadedColor, primaryBrightColor;
	public static int accentColor;
	public static int spanColorA, spanColorB;
	public static int primaryTintColor, secondaryTintColor;
	public static int primaryTextColor, secondaryTextColor;
	public static int secondaryLightColor, ternaryLightColor, primaryLightColor;
	public static int secondaryDividerColor;
	public static int quorumLineColor, topLineColor, warningTextColor, pickerAccentColor, pickerHighlightColor;

	/**
	 * These fields are public and non-final, so any class can replace the defaults.
	 */
	public static String amMarker = "AM";
	public static String pmMarker = "PM";

	/**
	 * initResources sets this field, and every lookup below dereferences it, so calling one of
	 * them first throws NullPointerException.
	 */
	private static Resources resources;

	/**
	 * The formatter's StringBuilder is cleared before formatting; without that, text from the
	 * previous call would lead the result. The cast depends on the formatter writing into a
	 * StringBuilder. toString returns a new String, so the result survives the next reuse of the
	 * buffer.
	 */
	public static String formatString(final int stringId, final Object ... objects) {
		((StringBuilder) formatter.out()).setLength(0);
		formatter.format(resources.getString(stringId), objects);
		return formatter.toString();
	}

	/**
	 * Builds a resource name such as "space_f_3" for ordinal 3 and looks it up in the app package.
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	public static String getSpaceFullText(final int ordinal) {
		keyBuilder.setLength(0);
		keyBuilder.append("space_f_").append(ordinal);
		return resources.getString(resources.getIdentifier(keyBuilder.toString(),
				"string", "com.prilaro.magicintuition"));
	}

	/**
	 * Performs the same lookup as getSpaceFullText with the "space_t_" prefix; for example,
	 * ordinal 3 gives "space_t_3".
	 */
	public static String getSpaceTitleText(final int ordinal) {
		keyBuilder.setLength(0);
		keyBuilder.append("space_t_").append(ordinal);
		return resources.getString(resources.getIdentifier(keyBuilder.toString(),
				"string", "com.prilaro.magicintuition"));
	}

	/**
	 * Must run before any other method here. It only swaps the handle, so the cached colors and
	 * week days stay unchanged until reloadBase or reloadAll runs.
	 */
	public static void initResources(final Resources _resources) {
		resources = _resources;
	}

	/**
	 * Themes 0 and 1 use primaryColor as the accent, and every other index, including unknown
	 * ones, uses accentColor. Both values come from the last updateColors call.
	 */
	public static int getAccent() {
		if (Prefs.themeIndex == 0 || Prefs.themeIndex == 1) {
			return primaryColor;
		}
		return accentColor;
	}

	/**
	 * Takes a number from MathUtils.randomInt(1, 16) and reads the string named "motivator_" plus
	 * that number, such as "motivator_7". A string with that name must exist for every value the
	 * call can return, or getString throws Resources.NotFoundException.
	 */
	public static String getMotivator() {
		final int randNum = MathUtils.randomInt(1,16);
		final int resId = resources.getIdentifier("motivator_".concat(String.valueOf(randNum)), "string", "com.prilaro.magicintuition");
		return resources.getString(resId);
	}

	/**
	 * Theme indexes come in pairs that share a base name, and the isDark flag, not the index,
	 * chooses the dark or light name. Indexes 10 and 11 give "black" or "white", and 0, 1 or any
	 * unknown index gives "dark" or "light".
	 */
	public static String getThemeName(final boolean isDark) {
		switch (Prefs.themeIndex) {
			case 2:
			case 3:
				return isDark ? "gray_dark" : "gray_light";
			case 4:
			case 5:
				return isDark ? "green_dark" : "green_light";
			case 6:
			case 7:
				return isDark ? "olive_dark" : "olive_light";
			case 8:
			case 9:
				return isDark ? "cosmic_dark" : "cosmic_light";
			case 10:
			case 11:
				return isDark ? "black" : "white";
			default:
				return isDark ? "dark" : "light";
		}
	}

	/**
	 * Returns 0 when no drawable has that name.
	 */
	public static int getDrawableIdByName(final String name) {
		return resources.getIdentifier(name, "drawable", "com.prilaro.magicintuition");
	}

	/**
	 * Joins the prefix and the code into a name; for example, prefix 'z' and code 12 give "z12". A
	 * result of 0 means no such drawable exists.
	 */
	public static int getDrawableIdFromCode(final int code, final char prefix) {
		return resources.getIdentifier(String.valueOf(prefix) + String.valueOf(code), "drawable", "com.prilaro.magicintuition");
	}

	/**
	 * The name is "level" plus the int that Prefs stores for this game type; for example, a stored
	 * 3 gives "level3".
	 */
	public static int getLevelDrawableId(final int gameType) {
		return resources.getIdentifier("level".concat(String.valueOf(Prefs.getIntForKey(gameType))),
				"drawable", "com.prilaro.magicintuition");
	}

	/**
	 * Returns only a drawable id. getGameIconDrawable uses a separate icb_game_ set and returns a
	 * tinted Drawable.
	 */
	public static int getGameIconId(final int gameId) {
		switch (gameId) {
			case 50:
				return R.drawable.icb_sector;
			case 151:
				return R.drawable.icb_color;
			case 201:
				return R.drawable.icb_suit;
			case 251:
				return R.drawable.icb_dice;
			case 301:
				return R.drawable.icb_space;
			case 351:
				return R.drawable.icb_zener;
			case 401:
				return R.drawable.icb_football;
			default:
				return R.drawable.icb_forex;
		}
	}

	/**
	 * The tint is the secondaryTintColor current at call time, so updateColors must have run
	 * first.
	 */
	public static Drawable getGameIconDrawable(final int gameId) {
		final int drawableId;
		switch (gameId) {
			case 50:
				drawableId = R.drawable.icb_game_sector;
				break;
			case 151:
				drawableId = R.drawable.icb_game_color;
				break;
			case 201:
				drawableId = R.drawable.icb_game_suit;
				break;
			case 251:
				drawableId = R.drawable.icb_game_dice;
				break;
			case 301:
				drawableId = R.drawable.icb_game_space;
				break;
			case 351:
				drawableId = R.drawable.icb_game_zener;
				break;
			case 401:
				drawableId = R.drawable.icb_game_football;
				break;
			default:
				drawableId = R.drawable.icb_game_forex;
				break;
		}
		return BitmapCache.getDrawable(drawableId, ResourceHelper.secondaryTintColor);
	}

	/**
	 * Uses the same id mapping as getGameIconId. Id 401 reads football_game, while the other ids
	 * read a key ending in _game_t.
	 */
	public static String getGameTitle(final int gameId) {
		switch (gameId) {
			case 50:
				return resources.getString(R.string.sector_game_t);
			case 151:
				return resources.getString(R.string.color_game_t);
			case 201:
				return resources.getString(R.string.suit_game_t);
			case 251:
				return resources.getString(R.string.dice_game_t);
			case 301:
				return resources.getString(R.string.space_game_t);
			case 351:
				return resources.getString(R.string.zener_game_t);
			case 401:
				return resources.getString(R.string.football_game);
			default:
				return resources.getString(R.string.forex_game_t);
		}
	}

	/**
	 * API 23 added the overload that takes a theme. Passing null applies no theme to any theme
	 * attributes in the list.
	 */
	public static ColorStateList getColorStateList(final int id) {
		if (Build.VERSION.SDK_INT < 23) {
			return resources.getColorStateList(id);
		} else {
			return resources.getColorStateList(id, null);
		}
	}

	/**
	 * The bands are: 0 gives sloth0, 1 to 39 (or any negative value) gives sloth1, 40 to 69 gives
	 * sloth2, and 70 or more gives sloth3. For example, 55 fails the first test and matches the
	 * second.
	 */
	public static Drawable getSlothLevel(final int sloth) {
		final int drawableId;
		if (sloth >= 70) {
			drawableId = R.drawable.ict_sloth3;
		} else if (sloth >= 40) {
			drawableId = R.drawable.ict_sloth2;
		} else {
			if (sloth == 0) {
				drawableId = R.drawable.ict_sloth0;
			} else {
				drawableId = R.drawable.ict_sloth1;
			}
		}

		return BitmapCache.getDrawable(drawableId, secondaryTintColor);
	}

	/**
	 * cup must be 0..9; see cupDrawables for the indexes that share an image.
	 */
	public static Drawable getCupDrawable(final int cup) {
		return BitmapCache.getDefaultDrawable(cupDrawables[cup]);
	}

	// Dice values start at 1
	public static Drawable getDiceDrawable(final int value) {
		// Value 1 reads index 0 and value 6 reads index 5. Any value outside 1..6 throws
		// ArrayIndexOutOfBoundsException.
		return BitmapCache.getDefaultDrawable(diceDrawables[value - 1]);
	}

	/**
	 * The card-back preference is stored as a string and parsed here. It must be "0" to "3", or
	 * parseInt or the array access throws.
	 */
	public static Drawable getBackDrawable() {
		return BitmapCache.getDefaultDrawable(backDrawables[Integer.parseInt(Prefs.getCardBack())]);
	}

	/**
	 * Appends the package name directly after the base URL, so the base string must already end
	 * with whatever separator precedes the package.
	 */
	public static String getStoreWebUrl(final String pack) {
		keyBuilder.setLength(0);
		return keyBuilder
				.append(resources.getString(R.string.store_web_url))
				.append(pack)
				.toString();
	}

	/**
	 * Works like getStoreWebUrl but uses the market URL base.
	 */
	public static String getStoreMarketUrl(final String pack) {
		keyBuilder.setLength(0);
		return keyBuilder
				.append(resources.getString(R.string.store_market_url))
				.append(pack)
				.toString();
	}

	public static String getBackupSuccessMessage(final String name) {
		return resources.getString(R.string.backup_success_toast)
				+ "\n" + name;
	}

	/**
	 * String.valueOf turns a null key into "null", so a null key yields a prefixed key instead of
	 * an exception.
	 */
	public static String getPrefixedKey(final String key) {
		return "//MagicIntuition//".concat(String.valueOf(key));
	}

	/**
	 * The name is 'z', then the number, then 'c'; for example, i = 7 gives "z7c". The method
	 * returns 0 when that drawable is missing.
	 */
	public static int getCardDrawableId(final int i) {
		keyBuilder.setLength(0);
		return resources.getIdentifier(
				keyBuilder.append('z').append(i).append('c').toString(),
				"drawable", "com.prilaro.magicintuition"
		);
	}

	/**
	 * Higher scores give lower cup numbers. For example, 70 passes the 45 and 65 tests and stops
	 * at 80, giving cup3, and any score above 90 gives cup1.
	 */
	public static Drawable getCupDrawableByScore(final int score) {
		if (score <= 45) {
			return BitmapCache.getDefaultDrawable(R.drawable.cup5);
		} else if (score <= 65) {
			return BitmapCache.getDefaultDrawable(R.drawable.cup4);
		} else if (score <= 80) {
			return BitmapCache.getDefaultDrawable(R.drawable.cup3);
		} else if (score <= 90) {
			return BitmapCache.getDefaultDrawable(R.drawable.cup2);
		} else {
			return BitmapCache.getDefaultDrawable(R.drawable.cup1);
		}
	}

	/**
	 * Odd indexes 1 to 9 are the dark variants and share one color, and 11 has its own color.
	 * Every other index, including 10, uses the default color.
	 */
	public static int getPlanetAtmosphereColor() {
		if (Prefs.themeIndex == 1 || Prefs.themeIndex == 3 || Prefs.themeIndex == 5
				|| Prefs.themeIndex == 7 || Prefs.themeIndex == 9) {
			return resources.getColor(R.color.planet_atmosphere_dark_theme);
		} else if (Prefs.themeIndex == 11) {
			return resources.getColor(R.color.planet_atmosphere_black_theme);
		} else {
			return resources.getColor(R.color.planet_atmosphere);
		}
	}

	/**
	 * Groups the themes the same way as getPlanetAtmosphereColor, except that the black theme
	 * reads a primary light color instead of a secondary one.
	 */
	public static int getSpaceLightTransColor() {
		if (Prefs.themeIndex == 1 || Prefs.themeIndex == 3 || Prefs.themeIndex == 5
				|| Prefs.themeIndex == 7 || Prefs.themeIndex == 9) {
			return resources.getColor(R.color.secondary_light_trans_dark_theme);
		} else if (Prefs.themeIndex == 11) {
			return resources.getColor(R.color.primary_light_trans_black_theme);
		} else {
			return resources.getColor(R.color.space_light_trans);
		}
	}

	/**
	 * Reloads only the week days and the date settings; reloadAll also refreshes the theme colors.
	 */
	public static void reloadBase() {
		loadWeekDays();
		DateUtils.initDateSettings();
	}

	/**
	 * Does the same as reloadBase and then rebuilds every theme color and span field through
	 * updateColors.
	 */
	public static void reloadAll() {
		loadWeekDays();
		DateUtils.initDateSettings();
		updateColors();
	}

	/**
	 * Assigns new arrays instead of filling the old ones, so callers that kept the old arrays keep
	 * the old names.
	 */
	private static void loadWeekDays() {
		shortWeekDays = resources.getStringArray(R.array.short_week_days);
		weekDays = resources.getStringArray(R.array.week_days);
	}

	/**
	 * Sets each theme color field from Prefs.themeIndex. In each pair, the odd index gets the
	 * dark-theme neutral colors. The default label shares the blue case, so an unknown index falls
	 * to the light branch and gets the blue light colors. The derived colors and spans are
	 * computed after the switch because they read the fields it has just set.
	 */
	public static void updateColors() {
		switch (Prefs.themeIndex) {
			case 0: //BLUE LIGHT
			case 1: //BLUE DARK
			default:
				if (Prefs.themeIndex == 1) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_dark_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_dark_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_dark_theme);
				} else if (Prefs.themeIndex == 11) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_black_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_black_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_black_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(R.color.accent_blue);
				primaryColor = resources.getColor(R.color.primary_blue);
				primaryDarkColor = resources.getColor(R.color.primary_blue_dark);
				primaryBrightColor = resources.getColor(R.color.primary_blue_bright);
				primaryFadedColor = resources.getColor(R.color.primary_blue_faded);
				break;
			case 2: //GRAY LIGHT
			case 3: //GRAY DARK
				if (Prefs.themeIndex == 3) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_dark_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_dark_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_dark_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(Prefs.themeIndex == 3 ? R.color.accent_gray_dt : R.color.accent_gray_lt);
				primaryColor = resources.getColor(Prefs.themeIndex == 3 ? R.color.primary_gray_dt : R.color.primary_gray_lt);
				primaryDarkColor = resources.getColor(Prefs.themeIndex == 3 ? R.color.primary_gray_dark_dt : R.color.primary_gray_dark_lt);
				primaryBrightColor = resources.getColor(R.color.primary_gray_bright);
				primaryFadedColor = resources.getColor(R.color.primary_gray_faded);
				break;
			case 4: //GREEN LIGHT
			case 5: //GREEN DARK
				if (Prefs.themeIndex == 5) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_dark_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_dark_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_dark_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(Prefs.themeIndex == 5 ? R.color.accent_green_dt : R.color.accent_green_lt);
				primaryColor = resources.getColor(R.color.primary_green);
				primaryDarkColor = resources.getColor(R.color.primary_green_dark);
				primaryBrightColor = resources.getColor(R.color.primary_green_bright);
				primaryFadedColor = resources.getColor(R.color.primary_green_faded);
				break;
			case 6: //OLIVE LIGHT
			case 7: //OLIVE DARK
				if (Prefs.themeIndex == 7) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_dark_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_dark_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_dark_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(Prefs.themeIndex == 7 ? R.color.accent_olive_dt : R.color.accent_olive_lt);
				primaryColor = resources.getColor(R.color.primary_olive);
				primaryDarkColor = resources.getColor(R.color.primary_olive_dark);
				primaryBrightColor = resources.getColor(R.color.primary_olive_bright);
				primaryFadedColor = resources.getColor(R.color.primary_olive_faded);
				break;
			case 8: //COSMIC LIGHT
			case 9: //COSMIC DARK
				if (Prefs.themeIndex == 9) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_dark_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_dark_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_dark_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(R.color.accent_cosmic);
				primaryColor = resources.getColor(R.color.primary_cosmic);
				primaryDarkColor = resources.getColor(R.color.primary_cosmic_dark);
				primaryBrightColor = resources.getColor(R.color.primary_cosmic_bright);
				primaryFadedColor = resources.getColor(R.color.primary_cosmic_faded);
				break;
			case 10: //WHITE
			case 11: //BLACK
				if (Prefs.themeIndex == 11) {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider_dark_theme);
					primaryTintColor = resources.getColor(R.color.primary_tint_dark_theme);
					secondaryTintColor = resources.getColor(R.color.secondary_tint_dark_theme);
					primaryTextColor = resources.getColor(R.color.primary_text_dark_theme);
					secondaryTextColor = resources.getColor(R.color.secondary_text_dark_theme);

					secondaryLightColor = resources.getColor(R.color.secondary_light_black_theme);
					primaryLightColor = resources.getColor(R.color.primary_light_black_theme);
					ternaryLightColor = resources.getColor(R.color.ternary_light_black_theme);
				} else {
					secondaryDividerColor = resources.getColor(R.color.secondary_divider);
					primaryTintColor = resources.getColor(R.color.primary_tint);
					secondaryTintColor = resources.getColor(R.color.secondary_tint);
					primaryTextColor = resources.getColor(R.color.primary_text);
					secondaryTextColor = resources.getColor(R.color.secondary_text);

					secondaryLightColor = resources.getColor(R.color.secondary_light);
					primaryLightColor = resources.getColor(R.color.primary_light);
					ternaryLightColor = resources.getColor(R.color.ternary_light);
				}

				accentColor = resources.getColor(R.color.accent_monochromatic);
				primaryColor = resources.getColor(R.color.primary_monochromatic);
				// The monochrome themes reuse the accent color as the dark primary instead of
				// reading a separate resource.
				primaryDarkColor = accentColor;
				primaryBrightColor = resources.getColor(R.color.primary_monochromatic_bright);
				primaryFadedColor = resources.getColor(R.color.primary_monochromatic_faded);
				break;
		}

		// Chart lines, warnings and the time picker follow the theme colors set above.
		quorumLineColor = getAccent();
		// The top line uses the divider color chosen in the switch.
		topLineColor = secondaryDividerColor;
		warningTextColor = resources.getColor(R.color.warning_text);
		pickerAccentColor = primaryColor;
		pickerHighlightColor = primaryFadedColor;

		// The true and false colors come from Prefs, not from the theme resources.
		spanColorA = Prefs.getTrueColor();
		spanColorB = Prefs.getFalseColor();

		// New span objects are built on each call because a ForegroundColorSpan keeps the color it
		// was created with. Spans already attached to text keep the old color.
		firstColorSpan = new ForegroundColorSpan(spanColorA);
		secondColorSpan = new ForegroundColorSpan(spanColorB);
		primaryTextSpan = new ForegroundColorSpan(primaryTextColor);
		secondaryTextSpan = new ForegroundColorSpan(secondaryTextColor);
	}

	public static String getString(final int id) {
		return resources.getString(id);
	}

	public static String[] getStringArrayById(final int id) {
		return resources.getStringArray(id);
	}

	public static int getDimensionById(final int id) {
		return resources.getDimensionPixelSize(id);
	}

	public static Resources getResources() {
		return resources;
	}

	public static int getColor(final int id) {
		return resources.getColor(id);
	}

	/**
	 * rank is a 0-based index from 0 to 5.
	 */
	public static int getRankingString(final int rank) {
		return rankStrings[rank];
	}

	/**
	 * Weights the score by game and then chooses a phrase row. isHigh wins over isZero, and the
	 * weighted score chooses a band only when both are false. For example, game 201 with score 40
	 * gives round(60) = 60, which falls in the band up to 60, row 4. Game 251 with score 50
	 * doubles to 100, which selects row 7.
	 */
	public static int getFinishPhrase(final int game, final int score, final boolean isHigh, final boolean isZero) {
		int texts[];
		int finalScore = score;

		// Weights the score by game before picking a phrase group
		switch (game) {
			case 50:
				finalScore = Math.round(finalScore * 1.2f);
				break;
			case 201:
				finalScore = Math.round(finalScore * 1.5f);
				break;
			case 251:
				finalScore *= 2;
				break;
			case 301:
				finalScore = Math.round(finalScore * 1.3f);
				break;
			case 351:
				finalScore = Math.round(finalScore * 1.8f);
				break;
			case 401:
				finalScore = Math.round(finalScore * 1.2f);
				break;
			default:
				// Game ids without a case, such as 151, keep the raw score.
				break;
		}

		if (isHigh) {
			texts = resultStrings[0];
		} else if (isZero) {
			texts = resultStrings[1];
		} else {
			if (finalScore <= 15) {
				texts = resultStrings[2];
			} else if (finalScore <= 45) {
				texts = resultStrings[3];
			} else if (finalScore <= 60) {
				texts = resultStrings[4];
			} else if (finalScore <= 70) {
				texts = resultStrings[5];
			} else if (finalScore <= 90) {
				texts = resultStrings[6];
			} else {
				texts = resultStrings[7];
			}
		}

		// Draws a random index with MathUtils.randomInt, bounded by the last index of the chosen
		// row, so rows of 2 to 6 phrases all work.
		return texts[MathUtils.randomInt(0, texts.length - 1)];
	}

	public static int getRandomGiftText() {
		// Picks a random index in the same way, over the gift strings.
		return giftStrings[MathUtils.randomInt(0, giftStrings.length - 1)];
	}

	/**
	 * rank must be 0..5, matching rankStrings.
	 */
	public static int getRankDrawable(final int rank) {
		return rankDrawables[rank];
	}

	public static int getThemeGridColumns() {
		// Because this is an integer resource, it can vary with the screen configuration
		// qualifiers.
		return resources.getInteger(R.integer.theme_grid_num_cols);
	}

	/**
	 * The default label shares the blue light case, so any unknown index gets that style.
	 */
	public static int getThemeStyle() {
		switch (Prefs.themeIndex) {
			case 0:
			default:
				return R.style.AppThemeBlueLight;
			case 1:
				return R.style.AppThemeBlueDark;
			case 2:
				return R.style.AppThemeGrayLight;
			case 3:
				return R.style.AppThemeGrayDark;
			case 4:
				return R.style.AppThemeGreenLight;
			case 5:
				return R.style.AppThemeGreenDark;
			case 6:
				return R.style.AppThemeOliveLight;
			case 7:
				return R.style.AppThemeOliveDark;
			case 8:
				return R.style.AppThemeCosmicLight;
			case 9:
				return R.style.AppThemeCosmicDark;
			case 10:
				return R.style.AppThemeWhite;
			case 11:
				return R.style.AppThemeBlack;
		}
	}

	/**
	 * Only the exact values 0, 25, 50 and 75 have their own labels. Any other value, such as 60 or
	 * 100, is labelled very fast.
	 */
	public static int getSpeedLabel(final int speed) {
		switch (speed) {
			case 0:
				return R.string.very_slow_v;
			case 25:
				return R.string.slow_v;
			case 50:
				return R.string.medium_v;
			case 75:
				return R.string.fast_v;
			default:
				return R.string.very_fast_v;
		}
	}

	public static boolean isLargeScreen() {
		// The mask keeps only the size bits of screenLayout, so the other flags packed into it
		// cannot affect the comparison.
		final int screenLayout = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static boolean isPortrait() {
		// Landscape, square or undefined orientation all count as not portrait.
		return (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public static int getStripSize() {
		// Dark themes read a separate strip dimension.
		return Prefs.isLightTheme()
				? resources.getDimensionPixelSize(R.dimen.strip_size)
				: resources.getDimensionPixelSize(R.dimen.strip_size_dark_theme);
	}

	/**
	 * The caller must call recycle on the returned TypedArray once it is done with it.
	 */
	public static TypedArray getTypedArray(final int id) {
		return resources.obtainTypedArray(id);
	}

	/**
	 * Uses the same id mapping as getGameIconId and returns plain lowercase names.
	 */
	public static String getGameName(final int gameType) {
		switch (gameType) {
			case 50:
				return "sector";
			case 151:
				return "color";
			case 201:
				return "suit";
			case 251:
				return "dice";
			case 301:
				return "space";
			case 351:
				return "zener";
			case 401:
				return "football";
			default:
				return "forex";
		}
	}

	public static int[] getFootballCoefficients() {
		return resources.getIntArray(R.array.football_teams_coefficient);
	}

	public static int getMaxMemoryKb() {
		// maxMemory is in bytes; dividing by 1024 gives kilobytes before the narrowing cast.
		return (int) (Runtime.getRuntime().maxMemory() / 1024L);
	}
}
