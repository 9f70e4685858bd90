/*
 * Shows a bet prompt before a paid game: the game's cost, and then either what can be won or, when
 * MONEY_ENOUGH is false, the current balance and a try-later note. The MONEY_ENOUGH flag decides
 * both the buttons and the text, so it is read twice during onCreateDialog(). Accept starts the
 * game through GamePresenter; the negative button and the fragment's onCancel() close everything
 * through DialogHelper.dismissDialogs(). The activity is cached in mainActivity during
 * onCreateDialog() for the builder's cancel listener.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.materialdialogs.MaterialDialog;

public final class GameBetDialog extends DialogFragment implements SharedBuffers,  MaterialDialog.ButtonCallback {

    MainActivity mainActivity;

    /**
     * Reached only from the accept button, which exists only when MONEY_ENOUGH is true.
     */
    @Override
    public final void onPositive(final MaterialDialog dialog) {
        GamePresenter.startGame(getArguments().getInt("GAME_ID"), true, false);
    }

    @Override
    public final void onNegative(final MaterialDialog dialog) {
        DialogHelper.dismissDialogs();
    }

    /**
     * No neutral button text is set, so this callback has nothing to do.
     */
    @Override
    public final void onNeutral() {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Cached for the cancel listener below; the cast assumes the host activity is a
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        final MaterialDialog.Builder games_builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.game_bet)
                .customView(R.layout.dialog_game_bet, true);
        games_builder.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Back is pressed only when isStateReady() reports true.
                if (mainActivity.isStateReady()) mainActivity.onBackPressed();
            }
        };
        final MaterialDialog.Builder games_btn_builder = games_builder.callback(this);
        // Without enough money only a single OK button appears, so the start-game callback onPositive() is
        // never offered.
        if (arguments.getBoolean("MONEY_ENOUGH")) {
            games_btn_builder.positiveText(R.string.accept);
            games_btn_builder.negativeText(R.string.cancel);
        } else {
            games_btn_builder.negativeText(R.string.ok);
        }
        final MaterialDialog games_dialog = games_btn_builder.build();

        final View dlg_view = games_dialog.getCustomView();
        // Without a custom view the labels stay unfilled, but the dialog is still returned with
        // its buttons.
        if (dlg_view != null) {
            final TextView bet_label = dlg_view.findViewById(R.id.bet_label);
            bet_label.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapCache.getDrawable(R.drawable.icb_coins, -4217294), null);
            keyBuilder.setLength(0);
            // The cost line is "<game costs> <MONEY_BET>", e.g. a bet of 50 ends in " 50".
            keyBuilder.append(ResourceHelper.getString(R.string.game_costs))
                    .append(' ').append(arguments.getInt("MONEY_BET"));
            bet_label.setText(keyBuilder.toString());

            final TextView prize_view = dlg_view.findViewById(R.id.prize_later_label);
            final TextView balance_view = dlg_view.findViewById(R.id.max_balance_label);
            balance_view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapCache.getDrawable(R.drawable.icb_coins, -4217294), null);

            if (arguments.getBoolean("MONEY_ENOUGH")) {
                // With enough money the balance view shows the largest possible win in the primary
                // text colour and the prize view shows the per-answer reward.
                balance_view.setTextColor(ResourceHelper.primaryTextColor);
                keyBuilder.setLength(0);
                keyBuilder.append(ResourceHelper.getString(R.string.you_can_win)).append(' ')
                        .append(arguments.getInt("MONEY_MAX_PRIZE"));
                balance_view.setText(keyBuilder.toString());

                prize_view.setCompoundDrawablePadding(
                        ResourceHelper.getDimensionById(R.dimen.dlg_drawable_padding));
                prize_view.setCompoundDrawablesWithIntrinsicBounds(
                        BitmapCache.getDrawable(R.drawable.icb_coin, -4217294),
                        null, null, null);
                keyBuilder.setLength(0);
                // A MONEY_PRIZE of 5 yields "+5 " followed by the per-correct-answer text.
                keyBuilder.append('+')
                        .append(arguments.getInt("MONEY_PRIZE")).append(' ')
                        .append(ResourceHelper.getString(R.string.per_correct_answer));
                prize_view.setText(keyBuilder.toString());
            } else {
                // Without enough money the same view shows the current balance from Prefs in the
                // warning colour.
                balance_view.setTextColor(ResourceHelper.warningTextColor);
                keyBuilder.setLength(0);
                keyBuilder.append(ResourceHelper.getString(R.string.you_have)).append(' ')
                        .append(Prefs.getMoney());
                balance_view.setText(keyBuilder.toString());

                // Padding and all compound drawables are cleared so the try-later text sits
                // without the coin icon.
                prize_view.setCompoundDrawablePadding(0);
                prize_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                prize_view.setText(ResourceHelper.getString(R.string.try_later));
            }
        }

        games_dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return games_dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogHelper.dismissDialogs();
    }
}
