package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.c;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.materialdialogs.e;

/**
 * Confirms the coin cost of a game. MONEY_ENOUGH decides both the buttons and the body text, and
 * it is read twice, so both reads see the same value.
 */
public final class GameBetDialog extends c implements SharedBuffers,  e.d {

    MainActivity mainActivity;

    @Override
    public final void a(final e dialog) {
        GamePresenter.startGame(p.getInt("GAME_ID"), true, false);
    }

    @Override
    public final void b(final e dialog) {
        DialogHelper.dismissDialogs();
    }

    @Override
    public final void f_() {
    }

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        final Bundle arguments = p;
        // The host must be a MainActivity, otherwise this cast throws.
        mainActivity = (MainActivity) k();
        final e.a_2 games_builder = new e.a_2(k())
                .a(R.string.game_bet)
                .a(R.layout.dialog_game_bet, true);
        games_builder.V = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Back navigation runs only while the activity reports isStateReady().
                if (mainActivity.isStateReady()) mainActivity.onBackPressed();
            }
        };
        final e.a_2 games_btn_builder = games_builder.a(this);
        // Without enough money only a single OK button appears, so the start-game callback a() is
        // never offered.
        if (arguments.getBoolean("MONEY_ENOUGH")) {
            games_btn_builder.c(R.string.accept);
            games_btn_builder.f(R.string.cancel);
        } else {
            games_btn_builder.f(R.string.ok);
        }
        final e games_dialog = games_btn_builder.f();

        final View dlg_view = games_dialog.g();
        if (dlg_view != null) {
            final TextView bet_label = (TextView) dlg_view.findViewById(R.id.bet_label);
            bet_label.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapCache.getDrawable(R.drawable.icb_coins, -4217294), null);
            STRING_BUILDER.setLength(0);
            STRING_BUILDER.append(ResourceHelper.getStringById(R.string.game_costs))
                    .append(' ').append(arguments.getInt("MONEY_BET"));
            bet_label.setText(STRING_BUILDER.toString());

            final TextView prize_view = (TextView) dlg_view.findViewById(R.id.prize_later_label);
            final TextView balance_view = (TextView) dlg_view.findViewById(R.id.max_balance_label);
            balance_view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    BitmapCache.getDrawable(R.drawable.icb_coins, -4217294), null);

            // Enough money: show the maximum win and the per-answer prize, e.g. "+5 per correct
            // answer". Otherwise use the warning colour, show the current balance, and clear the
            // prize drawable and its padding.
            if (arguments.getBoolean("MONEY_ENOUGH")) {
                balance_view.setTextColor(ResourceHelper.primaryTextColor);
                STRING_BUILDER.setLength(0);
                STRING_BUILDER.append(ResourceHelper.getStringById(R.string.you_can_win)).append(' ')
                        .append(arguments.getInt("MONEY_MAX_PRIZE"));
                balance_view.setText(STRING_BUILDER.toString());

                prize_view.setCompoundDrawablePadding(
                        ResourceHelper.getDimensionById(R.dimen.dlg_drawable_padding));
                prize_view.setCompoundDrawablesWithIntrinsicBounds(
                        BitmapCache.getDrawable(R.drawable.icb_coin, -4217294),
                        null, null, null);
                STRING_BUILDER.setLength(0);
                STRING_BUILDER.append('+')
                        .append(arguments.getInt("MONEY_PRIZE")).append(' ')
                        .append(ResourceHelper.getStringById(R.string.per_correct_answer));
                prize_view.setText(STRING_BUILDER.toString());
            } else {
                balance_view.setTextColor(ResourceHelper.warningTextColor);
                STRING_BUILDER.setLength(0);
                STRING_BUILDER.append(ResourceHelper.getStringById(R.string.you_have)).append(' ')
                        .append(Prefs.getMoney());
                balance_view.setText(STRING_BUILDER.toString());

                prize_view.setCompoundDrawablePadding(0);
                prize_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                prize_view.setText(ResourceHelper.getStringById(R.string.try_later));
            }
        }

        games_dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return games_dialog;
    }

    /**
     * Cancelling dismisses all dialogs, the same as the negative button.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogHelper.dismissDialogs();
    }
}
