package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.DrawableHelper;
import com.prilaro.magicintuition.common.helpers.FileHelper;
import com.prilaro.magicintuition.common.helpers.ResHelper;
import com.prilaro.magicintuition.common.helpers.TextHelper;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.core.MainPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.common.HtmlHelper;
import com.galberen.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Shows rank, level, money and a picture, and shares them through the system chooser. It is its
 * own button callback and dismiss listener, and it is posted as a Runnable to report readiness to
 * MainActivity.
 */
public final class ShareProfileDialog extends DialogFragment
        implements SharedBuffers, NameProvider, MaterialDialog.ButtonCallback, Runnable
{
    /**
     * No neutral button is set, so there is nothing to handle.
     */
    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative(@NonNull final MaterialDialog dialog) {
        // noAutoDismiss is on, so each button must close the dialog itself.
        a(true, false);
    }

    @Override
    public void onPositive(@NonNull final MaterialDialog dialog) {
        final Bundle b = p;

        // With no activity nothing is shared, but the dialog still closes below.
        if (MainPresenter.activity != null) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("*/*");

            final boolean inAchievement = b.getBoolean("IS_ACHIEVEMENT");
            // Fixed cache file name: each share overwrites the previous image.
            final File imgFile = FileHelper.saveBitmapToCache(b.getInt("IMG_RES"), "my_dignity.png");
            final Uri shareUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces every flag, including NEW_TASK added above. On this branch
                // only the read grant remains.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match the FileProvider authority declared for the app.
                shareUri = FileProvider.a(
                        FileHelper.app.context,
                        "com.prilaro.magicintuition.fileprovider",
                        imgFile
                );
            } else {
                shareUri = Uri.fromFile(imgFile);
            }

            // HTML body with a store link, then rank, level and money. The argument order must
            // follow the placeholders in share_profile_body.
            final String bodyText =
                    ResHelper.formatString(R.string.share_profile_body,
                            ResHelper.getStringById(inAchievement ? R.string.share_achieve_c : R.string.share_profile_c),
                            TextHelper.makeLink(
                                    ResHelper.getStringById(R.string.app_name),
                                    ResHelper.getStoreWebUrl(ResHelper.getStringById(R.string.app_id)),
                                    false,
                                    true
                            ),
                            ResHelper.getStringById(R.string.my_rank),
                            b.getString("RANK"),
                            ResHelper.getStringById(R.string.my_level),
                            Integer.toString(b.getInt("GAME_LEVEL")),
                            ResHelper.getStringById(R.string.my_money),
                            Integer.toString(b.getInt("MONEY"))
                    );

            // The subject follows the same achievement/profile choice as the title.
            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    ResHelper.getStringById(inAchievement ? R.string.new_accomplishment : R.string.my_current_profile)
            );
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    HtmlHelper.fromHtml(bodyText)
            );
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    shareUri
            );

            MainPresenter.activity.startActivity(
                    Intent.createChooser(
                            shareIntent,
                            ResHelper.getStringById(R.string.share)
                    )
            );
        }

        // Closes whether or not the chooser was started.
        a(true, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        AppBootstrap.registerView(this);

        final Bundle b = p;
        // IS_ACHIEVEMENT switches the title, the share subject and the negative label (OK instead
        // of Cancel).
        final boolean inAchievement = b.getBoolean("IS_ACHIEVEMENT");

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(k())
                .title(inAchievement ? R.string.new_accomplishment : R.string.my_current_profile)
                .customView(R.layout.dialog_share_profile, true)
                .positiveText(R.string.share)
                .positiveColor(ResHelper.getAccentColor())
                .negativeText(inAchievement ? R.string.ok : R.string.cancel)
                .noAutoDismiss();
        // The fragment itself gets the dialog's dismiss event, which drives the
        // shareDismissHandler notice in onDismiss.
        builder.dismissListener = this;

        final MaterialDialog d = builder
                .callback(this)
                .build();

        final View dialogView = d.getCustomView();
        if (dialogView != null) {
            ((ImageView) dialogView.findViewById(R.id.level_image_view))
                    .setImageDrawable(DrawableHelper.getDefaultDrawable(b.getInt("IMG_RES")));

            final TextView rankLabel = dialogView.findViewById(R.id.rank_label);
            final TextView levelLabel = dialogView.findViewById(R.id.level_label);
            final TextView moneyLabel = dialogView.findViewById(R.id.money_label);

            rankLabel.setText(TextHelper.makeLabeledValue(ResHelper.getStringById(R.string.my_rank), b.getString("RANK")));
            levelLabel.setText(TextHelper.makeLabeledValue(ResHelper.getStringById(R.string.my_level), Integer.toString(b.getInt("GAME_LEVEL"))));
            moneyLabel.setText(TextHelper.makeLabeledValue(ResHelper.getStringById(R.string.my_money), Integer.toString(b.getInt("MONEY"))));
        }

        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        // Runs run() later, once the dialog has been created
        FileHelper.app.post(this);

        return d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler is optional; with none set, dismissal goes unreported.
        if (MainPresenter.shareDismissHandler != null) {
            MainPresenter.shareDismissHandler.onShareDismissed();
        }
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) k();
        // Readiness is reported only when a MainActivity is actually available at the time the
        // post runs.
        if (activity != null) {
            activity.onDialogReady(this.getTitle());
        }
    }

    @Override
    public void u() {
        // Releases the registration made in onCreateDialog, under the same "SHARE_DLG" key.
        AppBootstrap.unregisterView(getTitle(), this);

        super.u();
    }

    @Override
    public String getTitle() {
        return "SHARE_DLG";
    }
}
