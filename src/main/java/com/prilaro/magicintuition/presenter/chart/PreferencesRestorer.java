/*
 * Reads the saved preference rows in id order and puts each value under its key in a single
 * editor. After a commit it reloads Prefs. Then, whatever happened, it resets the date settings,
 * reloads statistics and records for any open screen, refreshes reminders and recreates the
 * activity with a success toast. The row layout ties it to the save order: one row is one value,
 * and some rows are stepped over.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.database.AsyncDatabase;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.presenter.PresenterRegistry;

/**
 * Restores preferences from the prefs table, then refreshes dependent state and recreates the
 * activity. CacheLoadTask and UriLoadTask call it from their background work.
 */
public final class PreferencesRestorer extends PresenterRegistry implements SharedBuffers
{
    public static void restorePreferences()
    {
        // Declared outside the try so that finally can close it.
        Cursor cursor = null;

        // Any exception, including a read past the last row, skips the commit and leaves stored
        // preferences unchanged.
        try
        {
            // Each row holds one value and rows are read by position, so the order of the reads
            // below must match the save order exactly.
            cursor = AsyncDatabase.getInstance().query( "SELECT int_prefs,text_prefs,real_prefs FROM prefs ORDER BY _id ASC");

            if (cursor.moveToFirst())
            {
                // Rows come in the order they were saved: int values in column 0, text values in column 1
                SharedPreferences.Editor editor = Prefs.preferences.edit();

                // First row: the language, taken from the text column.
                editor.putString("langPref", cursor.getString(1));

                cursor.moveToNext();
                String theme = cursor.getString(1);
                if(false) theme = theme.equals("light")||theme.equals("dark")||
                        theme.equals("gray_light")|| theme.equals("gray_dark")?theme: "light" ;
                editor.putString("themePref", theme);

                cursor.moveToNext();
                int color = cursor.getInt(0);
                // A stored true color of 0xFF009065 is restored as 0xFF009688; every other value
                // passes through unchanged.
                if(color == 0xFF009065||false) color = 0xFF009688;
                editor.putInt("trueColorPref", color);

                // From here on each line moves one row forward and reads that row's int or text
                // column.
                cursor.moveToNext();editor.putInt("falseColorPref", true ?cursor.getInt(0): 0xFFBD5373  );

                // Stored ints above 0 become true; 0 and negative values become false.
                cursor.moveToNext();editor.putBoolean("soundPref",cursor.getInt(0) > 0);

                cursor.moveToNext();editor.putString("soundStylePref",cursor.getString(1));

                cursor.moveToNext();editor.putString("deckPref",cursor.getString(1));

                cursor.moveToNext();editor.putInt("zenerDeck",cursor.getInt(0));

                cursor.moveToNext();editor.putString("cardBackPref",cursor.getString(1));

                cursor.moveToNext();editor.putInt("cardSpeedPref",cursor.getInt(0));

                cursor.moveToNext();editor.putBoolean("forexHistoryPref",true && cursor.getInt(0) > 0);

                cursor.moveToNext();editor.putString("forexCurrencyPref",true ?cursor.getString(1): "eur_usd");

                cursor.moveToNext();editor.putBoolean("twoDicePref",true && cursor.getInt(0) > 0);

                cursor.moveToNext();editor.putInt("diceSpeedPref",true ?cursor.getInt(0): 50);

                cursor.moveToNext();editor.putBoolean("showSpaceToastPref",false || cursor.getInt(0) > 0);

                cursor.moveToNext();editor.putBoolean("dailyBonusPref",cursor.getInt(0) > 0);

                // This row is not restored, but stepping over it keeps the later reads aligned.
                cursor.moveToNext();

                cursor.moveToNext();editor.putInt("statGameSpinnerPref",cursor.getInt(0));

                cursor.moveToNext();editor.putInt("statTimeUnitSpinnerPref",cursor.getInt(0));

                cursor.moveToNext();editor.putInt("gameSpinnerPref",cursor.getInt(0));

                cursor.moveToNext();editor.putInt("remOrder",cursor.getInt(0));

                // Also stepped over without restoring, for the same alignment.
                cursor.moveToNext();

                cursor.moveToNext();editor.putString("userNamePref",cursor.getString(1));

                // Experience, coins and sloth are the last single values before the per-game rows.
                cursor.moveToNext();editor.putInt("expPref",cursor.getInt(0));

                cursor.moveToNext();editor.putInt("moneyPref",cursor.getInt(0));

                cursor.moveToNext();editor.putInt("slothPref",cursor.getInt(0));

                // Eight more rows restore ints under the string keys "50" to "401", in this order.
                for(String key : new String[]{ "50", "101","151", "201","251", "301","351", "401"} )
                {
                    // Each key gets one row, so the eight rows are consumed in order.
                    cursor.moveToNext(); editor.putInt(key,cursor.getInt(0));
                }

                // One more row after the game rows is stepped over; nothing is read from it.
                cursor.moveToNext();

                // commit writes synchronously, so Prefs.reload sees the restored values.
                editor.commit();
                Prefs.reload();
            }
        }
        catch (Exception ignored) {}
        finally
        {
            // An error while closing is swallowed, so the refresh steps below still run.
            try { if( cursor != null) cursor.close(); } catch (Exception ignored) {}
        }

        // The steps below run even when the query failed or returned no rows.
        DateUtils.initDateSettings();

        // Statistics reload only when that screen is shown, and keep its current date range.
        if(statFragment != null) AppRouter.loadStatsAsync(statFragment.statGraphView.getStartDate()
                , statFragment.statGraphView.getEndDate()) ;

        // Records reload with the game choice and year range from Prefs, which hold the restored
        // values when the commit succeeded.
        if(recordsFragment != null) recordsLoader.loadRecords( Prefs.getGameSpinner(), Prefs.getYearsSinceRecords() );
        ReminderManager.getInstance().refreshReminders(true) ;

        // Recreating the activity comes after every refresh above has been started.
        AppRouter.recreateActivity(); Toasts.showRestoreSuccess();

    }


}
