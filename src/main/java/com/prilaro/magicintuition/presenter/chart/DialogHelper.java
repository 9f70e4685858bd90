/*
 * Builds argument bundles for the app's dialog fragments, shows them, and applies what those
 * dialogs return: saved settings, a deleted reminder, reset defaults or a cleared update flag.
 * Each show method first checks AppRouter for a blocked tag. It then either goes through
 * showDialog, which takes the main activity's fragment manager, or passes a caller's manager
 * straight to showFragment. showFragment uses a state-loss-tolerant commit when the activity says
 * its state is not ready. The methods read and refresh fragments, the activity and the sound
 * player through shared references declared outside this class.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.game.modes.SoundPlayer;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.dialogs.GameBetDialog;
import com.prilaro.magicintuition.view.dialogs.LevelsDialog;
import com.prilaro.magicintuition.view.dialogs.InfoDialog;
import com.prilaro.magicintuition.view.dialogs.ProDialog;
import com.prilaro.magicintuition.view.dialogs.ShareProfileDialog;
import com.prilaro.magicintuition.view.dialogs.NameInputDialog;
import com.prilaro.magicintuition.view.dialogs.PromoCodeDialog;
import com.prilaro.magicintuition.view.dialogs.PromoCodeInputDialog;

public final class DialogHelper extends PresenterRegistry implements SharedBuffers
{
    /**
     * Refreshes the games list if that fragment exists, then closes an overlay screen by
     * simulating a back press. mainActivity must already be set, since it is used without a null
     * check.
     */
    public static void dismissDialogs()
    {
        if(gamesFragment != null) gamesFragment.adapter.notifyDataSetChanged();
        if(mainActivity.isOverlayScreen()) mainActivity.onBackPressed();
    }

    /**
     * Only mode 0 does anything, and only while the reminders fragment exists.
     */
    public static void updateForMode(int mode)
    {
        if(mode == 0 && remindersFragment != null) remindersFragment.refreshContent();
    }

    public static void saveIntByKey(int value, int key)
    {
        // The int is stored under the decimal text of key, so key 101 becomes "101", as read back
        // in PreferencesRestorer. apply updates memory at once and disk later, so the refreshes that follow
        // see the new value.
        Prefs.preferences.edit().putInt(String.valueOf(key),value).apply(); if(finishGameDialog != null)
            finishGameDialog.updateLevelIcon() ;  if(gamesFragment != null) gamesFragment.adapter.notifyDataSetChanged() ;
    }

    public static void showGameBetDialog(int gameId,int betMoney,int winMoney,int maxWinMoney)
    {
        if(AppRouter.isDialogBlocked("GAME_BET_DLG"))  return;

        Bundle args = new Bundle();
        // A bet equal to the balance is allowed: bet 50 with 50 coins gives true, bet 50 with 40
        // gives false. The same flag picks the sound below.
        boolean canBet = betMoney <= Prefs.getMoney();

        args.putInt("GAME_ID",gameId);
        args.putInt("MONEY_BET",betMoney);
        args.putInt("MONEY_PRIZE",winMoney);
        args.putInt("MONEY_MAX_PRIZE",maxWinMoney);
        args.putBoolean("MONEY_ENOUGH",canBet);

        DialogHelper.showDialog(new GameBetDialog(), "GAME_BET_DLG", args);

        SoundPlayer player = soundPlayer;

        if (Prefs.soundEnabled)
        {
            // Both sounds play once at half volume on each side, with priority 1, no loop and
            // normal rate. The returned stream id is kept in the player.
            if (canBet)
                player.streamId = player.soundPool.play(player.coinsSoundId, 0.5f, 0.5f, 1, 0, 1f);
            else
                player.streamId = player.soundPool.play(player.noMoneySoundId, 0.5f, 0.5f, 1, 0, 1f);

        }
    }

    /**
     * Dispatches on mode: 2 resets settings, 1 deletes a reminder, 3 clears the downloaded-update
     * flag. Any other mode is ignored.
     */
    public static void onDialogResult(int mode, Bundle result)
    {
        switch (mode)
        {
            case 2:

                SharedPreferences.Editor editor = SettingsPresenter.resetToDefaults();

                // The editor returned by resetToDefaults is handed to SoundStyleResetTask, which
                // post queues to run later rather than now.
                SettingsPresenter.presenter.post(new SoundStyleResetTask(editor));

                break;
            case 1:

                // A result without ID yields -1, which skips the deletion and the list refresh.
                boolean retToFrag = false; final int id = result.getInt("ID", -1);
                ReminderManager manager = ReminderPresenter.reminderStore;

                if (id != -1)
                {
                    manager.reminders.remove(manager.findById(id));

                    // Ids above the removed one drop by one so memory matches the table after the
                    // UPDATE below: deleting 3 from 1..5 turns 4 and 5 into 3 and 4.
                    for (int i = manager.reminders.size() - 1; i >= 0; i--)
                    {
                        final Reminder item = manager.reminders.get(i);
                        if (item.id > id) --item.id;
                    }

                    // Remove the row and shift the ids above it down by one
                    DatabaseHelper dbHelper = manager.dbHelper;
                    long rowId = id;
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The DELETE must run before the UPDATE. Otherwise the row above would be
                    // renumbered onto the id the deleted row still holds.
                    db.execSQL("DELETE FROM reminders WHERE _id = " + rowId);
                    db.execSQL("UPDATE reminders SET _id = (_id - 1) WHERE _id > " + rowId);

                    // Sorting and rescheduling come after the renumbering so both work on the
                    // final ids.
                    manager.sortReminders(); manager.reschedule(); retToFrag = true;
                }

                if (retToFrag && ReminderPresenter.remindersFragment != null)
                {
                    ReminderPresenter.remindersFragment.reminderAdapter.notifyDataSetChanged();
                    AppRouter.updateCardList();
                }

                break;
            case 3: Prefs.setUpdateDownloaded(false);
                break ;
        }
    }

    /**
     * The keys differ from the parameter names: symNum goes under GAME_LEVEL, today under MONEY
     * and cheated under IS_ACHIEVEMENT.
     */
    public static void showShareDialog(int gameImg, String title, int symNum, int today, boolean cheated)
    {
        if(AppRouter.isDialogBlocked("SHARE_DLG")) return;

        Bundle args = new Bundle() ;
        args.putInt("IMG_RES", gameImg);
        args.putString("RANK", title);
        args.putInt("GAME_LEVEL", symNum);
        args.putInt("MONEY",today);
        args.putBoolean("IS_ACHIEVEMENT",cheated);

        DialogHelper.showDialog(new ShareProfileDialog(),"SHARE_DLG",args) ;
    }

    public static void saveSettings(Bundle data)
    {

        String oldName = Prefs.getUserName();
        String newName = data.getString("userNamePref");

        if(!oldName.equals(newName))
        {
            // commit writes synchronously before refreshAllViews, so the refreshed views read the
            // new name. A null newName differs from any set name, and putString with null removes
            // the key.
            Prefs.preferences.edit().putString("userNamePref", newName).commit(); AppRouter.refreshAllViews() ;
        }


        // A bundle without this key counts as false.
        boolean allow = data.getBoolean("allowOnlineRecords",false);

        Prefs.preferences.edit().putBoolean("allowOnlineRecords",allow).apply();

        // Only mode 1 forwards the whole bundle to checkRecord.
        if(data.getInt("MODE") == 1)
        {
            recordsLoader.checkRecord(data.getInt("GAME_ID"), data);

        }

    }

    public static void showUserNameDialog(Bundle args,int mode)
    {
        if(AppRouter.isDialogBlocked("USER_NAME_DLG")) return;

        // MODE is written into the caller's bundle, so the passed Bundle itself is changed.
        args.putInt("MODE",mode); showDialog(new NameInputDialog(), "USER_NAME_DLG", args);
    }

    public static void showDialog(DialogFragment dialog, String tag, Bundle args)
    {
        // Nothing is shown while mainActivity is null.
        if (mainActivity != null) showFragment(mainActivity.getSupportFragmentManager(),dialog, tag,args) ;
    }

    public static void showExpInfoDialog(FragmentManager fm)
    {
        if(AppRouter.isFragmentBlocked(fm,"INFO_DLG")) return;

        Bundle args = new Bundle() ;
        args.putInt("TITLE_RES", R.string.experience);
        args.putInt("INFO_RES", R.string.exp_help);
        args.putInt("ICON_RES", R.drawable.icb_exp);

        showFragment(fm,new InfoDialog(),"INFO_DLG",args) ;
    }

    public static void showGameLevelDialog(FragmentManager fm,int gameId)
    {
        if(AppRouter.isFragmentBlocked(fm,"GAME_LEVEL_DLG")) return;

        Bundle args = new Bundle() ;

        args.putStringArray("LIST" ,ResourceHelper.getStringArrayById(R.array.game_levels));
        // The value stored for gameId goes in as CHECKED, beside the game_levels names passed as
        // LIST.
        args.putInt("CHECKED",Prefs.getIntForKey(gameId));
        args.putInt("GAME_ID",gameId);

        showFragment(fm,new LevelsDialog(),"GAME_LEVEL_DLG",args) ;
    }

    public static void showFragment(FragmentManager fm, DialogFragment dialog, String tag, Bundle args)
    {
        // A null args leaves the dialog's arguments as they were.
        if(args != null) dialog.setArguments(args);

        // When the activity says its state is not ready, the dialog is added with
        // commitAllowingStateLoss, which does not throw after the state has been saved. show
        // commits normally, which would throw IllegalStateException at that point.
        if (!mainActivity.isStateReady())
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, tag);
            ft.commitAllowingStateLoss();
        }
        else
        {
            dialog.show(fm, tag);
        }

    }

    public static void showProVersionDialog(boolean cancelable)
    {
        if(AppRouter.isDialogBlocked("PRO_VERSION_DLG")) return;

        Bundle args = new Bundle();
        args.putBoolean("CANCELABLE", cancelable);

        showDialog(new ProDialog(), "PRO_VERSION_DLG", args) ;
    }

    public static void showWhatsNewDialog()
    {
        // This shares the INFO_DLG tag with the experience, sloth and coins info dialogs.
        if(AppRouter.isDialogBlocked("INFO_DLG")) return;

        Bundle args = new Bundle() ;
        args.putInt("TITLE_RES", R.string.whats_new) ;
        args.putBoolean("INDEX",true) ;
        args.putInt("INFO_RES", R.string.changelog_dlg_content) ;

        showDialog(new InfoDialog(),"INFO_DLG",args) ;
    }

    public static void showSlothInfoDialog(FragmentManager fm)
    {
        if(AppRouter.isFragmentBlocked(fm,"INFO_DLG")) return;

        Bundle args = new Bundle() ;
        args.putInt("TITLE_RES", R.string.sloth);
        args.putInt("INFO_RES", R.string.sloth_help);
        args.putInt("ICON_RES", R.drawable.icb_sloth3);

        showFragment(fm,new InfoDialog(),"INFO_DLG",args) ;
    }

    public static void showInputPromoDialog()
    {
        // No arguments are set, since showFragment skips setArguments for null.
        if(AppRouter.isDialogBlocked("INPUT_PROMO_DLG")) return; showDialog(new PromoCodeInputDialog(),"INPUT_PROMO_DLG",null) ;
    }

    public static void showCoinsInfoDialog(FragmentManager fm)
    {
        if(AppRouter.isFragmentBlocked(fm,"INFO_DLG")) return;

        Bundle args = new Bundle() ;
        args.putInt("TITLE_RES", R.string.coins);
        args.putInt("INFO_RES", R.string.money_help);
        args.putInt("ICON_RES", R.drawable.icb_coins);

        showFragment(fm,new InfoDialog(),"INFO_DLG",args) ;
    }

    /**
     * A picked document that cannot be used for the backup only gets the error toast.
     */
    public static void showImportError(boolean unsupportedSource)
    {
        if(unsupportedSource) Toasts.showErrorToast();
    }

    public static void showCopyPromoDialog()
    {
        if(AppRouter.isDialogBlocked("COPY_PROMO_DLG")) return;

        showDialog(new PromoCodeDialog(),"COPY_PROMO_DLG",null) ;
    }

}
