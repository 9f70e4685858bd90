/*
 * Builds and shows the end-of-game result dialog entirely from its arguments Bundle: a title, an
 * optional cup image, a correct/wrong chart, the answer log, and labels for intuition,
 * probability, experience, sloth, coins and level. onCreateDialog() registers the fragment with
 * AppBootstrap, builds a MaterialDialog around R.layout.dialog_finish_game and fills every view;
 * onDestroy() unregisters it under the same name. The positive button starts a new game with the
 * same GAME_ID; the negative button and cancelling both go back through the activity. Clicks on
 * the labels and the level button reach onClick(), which opens matching info or level dialogs
 * through DialogHelper.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.components.LoggableScrollableView;
import com.prilaro.magicintuition.view.components.ResultCircleChartView;
import com.galberen.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;

/**
 * End-of-game result dialog. Every value it shows comes from the arguments bundle, so a rebuild
 * from the same bundle shows the same result. It registers with AppBootstrap while it exists and
 * uses the name returned by getName().
 */
public final class FinishGameDialog extends DialogFragment implements View.OnClickListener, SharedBuffers, NameProvider {

    private ImageButton levelButton;

    /**
     * Only level0 gets the secondary tint; every other level uses its default drawable. This needs
     * levelButton, which is assigned only in onCreateDialog() when the dialog view is non-null; before that
     * this throws a NullPointerException.
     */
    public final void updateLevelIcon() {
        final int level_drawable_id = ResourceHelper.getLevelDrawableId(getArguments().getInt("GAME_ID"));
        levelButton.setImageDrawable(level_drawable_id == R.drawable.level0 ?
                BitmapCache.getDrawable(level_drawable_id, ResourceHelper.secondaryTintColor) :
                BitmapCache.getDefaultDrawable(level_drawable_id));
    }

    /**
     * Reads all result values from the arguments and then fills the custom view; the title is
     * written back into the arguments so the Bundle stays the single source for later rebuilds.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Matched by unregisterView in onDestroy(), which uses the same name that getName() returns.
        AppBootstrap.registerView(this);
        final Bundle arguments = getArguments();
        final int game_id = arguments.getInt("GAME_ID");
        final int abs_intu = arguments.getInt("ABS_INTUITION");
        final boolean is_record = arguments.getBoolean("IS_RECORD");
        final boolean is_pb = arguments.getBoolean("IS_PERSONAL_RECORD");
        // The title is computed only when the arguments do not already hold one, then saved under
        // TITLE, so a rebuild from the same Bundle reuses that text and does not call
        // getFinishPhrase again.
        String title = arguments.getString("TITLE", null);
        if (title == null) {
            final int phrase_id = ResourceHelper.getFinishPhrase(game_id, abs_intu, is_record, is_pb);
            title = ResourceHelper.getString(phrase_id);
            arguments.putString("TITLE", title);
        }

        final MaterialDialog.Builder finish_game_builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .customView(R.layout.dialog_finish_game, true)
                .positiveText(R.string.play_again)
                .negativeText(R.string.main_menu)
                .cancelable(false);
        // Cancelling is routed to the activity's back press, the same action as the negative (main
        // menu) button.
        finish_game_builder.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        };
        final MaterialDialog finish_game_dlg = finish_game_builder
                .callback(new MaterialDialog.SimpleButtonCallback() {

                    @Override
                    public final void onPositive(final MaterialDialog dialog) {
                        // game_id is captured from the arguments, so "play again" restarts the
                        // same game.
                        GamePresenter.startNewGame(game_id);
                    }

                    @Override
                    public final void onNegative(final MaterialDialog dialog) {
                        getActivity().onBackPressed();
                    }
                })
                .build();

        final View dlg_view = finish_game_dlg.getCustomView();
        // When the dialog has no custom view, none of the labels are filled and levelButton stays
        // unassigned, so updateLevelIcon() must not run on that path.
        if (dlg_view != null) {
            final ImageView record_image = dlg_view.findViewById(R.id.record_image);
            // A record takes precedence over a personal best: with both flags true, the cup comes
            // from PRIZE, not from the score. PRIZE is passed minus one, so PRIZE 1 becomes
            // argument 0. With neither flag the image is removed from layout.
            if (is_record || is_pb) {
                record_image.setVisibility(View.VISIBLE);
                if (is_record) {
                    record_image.setImageDrawable(ResourceHelper
                            .getCupDrawable(arguments.getInt("PRIZE") - 1));
                } else {
                    record_image.setImageDrawable(ResourceHelper
                            .getCupDrawableByScore(abs_intu));
                }
            } else {
                record_image.setVisibility(View.GONE);
            }

            final ResultCircleChartView result_chart =
                    dlg_view.findViewById(R.id.result_chart);
            // The chart's counts are plain fields, so invalidate() is needed for the new values to
            // be drawn; its centre text is then built from the same two counts.
            result_chart.correctCount = arguments.getInt("TRUE_ANSWERS");
            result_chart.wrongCount = arguments.getInt("FALSE_ANSWERS");
            result_chart.invalidate();
            ((ResultCircleChartView) dlg_view.findViewById(R.id.result_chart))
                    .setText(TextSpans.makeFraction(
                            arguments.getInt("TRUE_ANSWERS"),
                            arguments.getInt("FALSE_ANSWERS")));

            final LoggableScrollableView logged_view =
                    dlg_view.findViewById(R.id.loggable_view);
            // The answer log is handed over as is and the view is invalidated so it redraws with
            // it.
            logged_view.setAnswerLog(arguments.getBooleanArray("LOG"));
            logged_view.invalidate();

            // keyBuilder is a shared buffer. Reset its length before each use and call
            // toString() before reusing it.
            keyBuilder.setLength(0);
            keyBuilder.append(ResourceHelper.getString(R.string.intuition))
                    .append(':').append(' ')
                    .append(ResourceHelper.getString(R.string.absolute_sh)).append(' ');
            // end1 marks the end of the "intuition: absolute " prefix, which gets the secondary
            // text span; the absolute value that follows stays unstyled.
            final int end1 = keyBuilder.length();
            keyBuilder.append(abs_intu).append('%').append(' ');
            // start2 sits just before the "|" separator, so the coloured range is "| <relative
            // label>"; for abs_intu 75 the text between end1 and start2 is "75% ".
            final int start2 = keyBuilder.length();
            keyBuilder.append('|').append(' ')
                    .append(ResourceHelper.getString(R.string.relative_sh));
            final int end2 = keyBuilder.length();
            // "#.##" keeps at most two decimals and drops trailing zeros, so a REL_INTUITION of
            // 3.0 shows as "3%" and 12.5 as "12.5%".
            keyBuilder.append(' ')
                    .append(new DecimalFormat("#.##")
                            .format(arguments.getDouble("REL_INTUITION")))
                    .append('%');
            // toString() copies the text out before keyBuilder is cleared again for the experience
            // and sloth labels below.
            final String intuition_str = keyBuilder.toString();
            final SpannableString intuition_label = new SpannableString(intuition_str);
            intuition_label.setSpan(ResourceHelper.secondaryTextSpan,
                    0, end1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            intuition_label.setSpan(new ForegroundColorSpan(ResourceHelper.secondaryTextColor),
                    start2,
                    end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final TextView intuition_text_view = dlg_view.findViewById(R.id.intuition_label);
            // Each info label gets this fragment as click listener; onClick() picks the help
            // dialog by view id.
            intuition_text_view.setOnClickListener(this);
            intuition_text_view.setText(intuition_label);
            intuition_text_view.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapCache.getDrawable(R.drawable.icb_brain, ResourceHelper.secondaryTintColor),
                    null, null, null);

            final TextView prob_text_view = dlg_view.findViewById(R.id.probability_label);
            prob_text_view.setOnClickListener(this);
            // "#.####" keeps up to four decimals, so a PROBABILITY of 0.05 shows as "0.05" and a
            // value below 0.00005 shows as "0".
            prob_text_view.setText(TextSpans.makeLabeledValue(
                    ResourceHelper.getString(R.string.probability),
                    new DecimalFormat("#.####").format(arguments.getDouble("PROBABILITY"))));
            prob_text_view.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapCache.getDrawable(R.drawable.icb_probability, ResourceHelper.secondaryTintColor),
                    null, null, null);

            final TextView exp_text_view = dlg_view.findViewById(R.id.exp_label);
            exp_text_view.setOnClickListener(this);
            keyBuilder.setLength(0);
            // The builder is cleared first, so an EXP of 40 yields exactly "+40".
            exp_text_view.setText(TextSpans.makeLabeledValue(
                    ResourceHelper.getString(R.string.experience),
                    keyBuilder.append('+')
                            .append(arguments.getInt("EXP")).toString()));
            exp_text_view.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapCache.getDrawable(R.drawable.icb_exp, ResourceHelper.secondaryTintColor),
                    null, null, null);

            final TextView sloth_text_view = dlg_view.findViewById(R.id.sloth_label);
            sloth_text_view.setOnClickListener(this);
            keyBuilder.setLength(0);
            // Same pattern with a minus sign and percent: a SLOTH_RED of 15 yields "-15%".
            sloth_text_view.setText(TextSpans.makeLabeledValue(
                    ResourceHelper.getString(R.string.sloth),
                    keyBuilder.append('-')
                            .append(arguments.getInt("SLOTH_RED")).append('%').toString()));
            sloth_text_view.setCompoundDrawablesWithIntrinsicBounds(
                    BitmapCache.getDrawable(R.drawable.icb_sloth3, ResourceHelper.secondaryTintColor),
                    null, null, null);

            final int money_prize = arguments.getInt("MONEY_PRIZE");
            final TextView money_label_view = dlg_view.findViewById(R.id.money_label);
            // The coin label appears only for a positive MONEY_PRIZE; for 0 or less it is removed
            // from layout and gets no click listener, so it can never reach the money_label case
            // in onClick().
            if (money_prize > 0) {
                money_label_view.setVisibility(View.VISIBLE);
                keyBuilder.setLength(0);
                // A MONEY_PRIZE of 25 yields " +25", with a leading space.
                keyBuilder.append(' ').append('+').append(money_prize);
                money_label_view.setText(keyBuilder.toString());
                money_label_view.setCompoundDrawablesWithIntrinsicBounds(
                        BitmapCache.getDrawable(R.drawable.icb_coin, -4217294),
                        null, null, null);
                money_label_view.setOnClickListener(this);
            } else {
                money_label_view.setVisibility(View.GONE);
            }

            // levelButton must be assigned before updateLevelIcon(), which reads it.
            levelButton = dlg_view.findViewById(R.id.game_level);
            levelButton.setOnClickListener(this);
            updateLevelIcon();
        }

        finish_game_dlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return finish_game_dlg;
    }

    @Override
    public final String getName() {
        return "FINISH_GAME_DLG";
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        getActivity().onBackPressed();
    }

    /**
     * Dispatches by view id; each case opens a dialog on the parent fragment manager, and unknown
     * ids are ignored.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_level:
                DialogHelper.showGameLevelDialog(getParentFragmentManager(), getArguments().getInt("GAME_ID"));
                break;
            case R.id.intuition_label: {
                final FragmentManager activity = getParentFragmentManager();
                // An info dialog is added only when AppRouter.isFragmentBlocked reports false for
                // the INFO_DLG tag.
                if (!AppRouter.isFragmentBlocked(activity, "INFO_DLG")) {
                    final Bundle args = new Bundle();
                    // InfoDialog falls back to TITLE_RES and INFO_RES because no TITLE or INFO
                    // string is set here, and ICON_RES replaces its no-icon default.
                    args.putInt("TITLE_RES", R.string.intuition);
                    args.putInt("INFO_RES", R.string.intuition_help);
                    args.putInt("ICON_RES", R.drawable.icb_brain);
                    DialogHelper.showFragment(activity, new InfoDialog(), "INFO_DLG", args);
                }
                break;
            }
            case R.id.probability_label: {
                final FragmentManager activity2 = getParentFragmentManager();
                if (!AppRouter.isFragmentBlocked(activity2, "INFO_DLG")) {
                    final Bundle args = new Bundle();
                    args.putInt("TITLE_RES", R.string.probability);
                    args.putInt("INFO_RES", R.string.probability_help);
                    args.putInt("ICON_RES", R.drawable.icb_probability);
                    DialogHelper.showFragment(activity2, new InfoDialog(), "INFO_DLG", args);
                }
                break;
            }
            case R.id.exp_label:
                DialogHelper.showExpInfoDialog(getParentFragmentManager());
                break;
            case R.id.sloth_label:
                DialogHelper.showSlothInfoDialog(getParentFragmentManager());
                break;
            case R.id.money_label:
                DialogHelper.showCoinsInfoDialog(getParentFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {
        // Undoes the registerView() call made in onCreateDialog(), using the same name that
        // getName() returns.
        AppBootstrap.unregisterView("FINISH_GAME_DLG", this);
        super.onDestroy();
    }
}
