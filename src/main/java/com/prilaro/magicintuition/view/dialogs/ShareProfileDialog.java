/*
 * Shows the player's image, rank, level and money from the argument bundle, and Share sends them
 * to another app. Share builds an ACTION_SEND intent with the image saved to cache, a subject and
 * an HTML body, then opens a chooser through PresenterRegistry.mainActivity. IS_ACHIEVEMENT
 * switches the title, the negative label, the subject and the body caption. While open, the
 * fragment is registered with AppBootstrap as "SHARE_DLG", and the activity's floating button is
 * set for this dialog by the posted run(). onDismiss sets the button back for "PROFILE_FRAG".
 * Auto-dismiss is off, so both buttons close the dialog themselves.
 */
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
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.common.HtmlHelper;
import com.galberen.materialdialogs.MaterialDialog;

import java.io.File;

public final class ShareProfileDialog extends DialogFragment
        implements SharedBuffers, NameProvider, MaterialDialog.ButtonCallback, Runnable
{
    @Override
    public void onNeutral() {
    }

    /**
     * With auto-dismiss off, the button must close the dialog itself.
     */
    @Override
    public void onNegative(@NonNull final MaterialDialog dialog) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onPositive(@NonNull final MaterialDialog dialog) {
        final Bundle b = getArguments();

        // With no main activity there is nothing to start the chooser from, so the share is
        // skipped, but the dialog still closes below.
        if (PresenterRegistry.mainActivity != null) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A wildcard type, since the intent carries both text and an image.
            shareIntent.setType("*/*");

            final boolean inAchievement = b.getBoolean("IS_ACHIEVEMENT");
            // The image resource from the arguments is written under a fixed file name, and that
            // file is attached.
            final File imgFile = MiscUtils.saveBitmapToCache(b.getInt("IMG_RES"), "my_dignity.png");
            final Uri shareUri;

            // From Android N, file URIs passed in intents throw, so a FileProvider content URI is
            // used with read permission granted to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                shareUri = FileProvider.getUriForFile(
                        presenter.context,
                        "com.prilaro.magicintuition.fileprovider",
                        imgFile
                );
            } else {
                // Before N, a plain file URI is accepted.
                shareUri = Uri.fromFile(imgFile);
            }

            // The argument order must match the placeholders of share_profile_body. The arguments
            // are the caption, a link to the store page, then label and value pairs for rank,
            // level and money.
            final String bodyText =
                    ResourceHelper.formatString(R.string.share_profile_body,
                            ResourceHelper.getString(inAchievement ? R.string.share_achieve_c : R.string.share_profile_c),
                            TextSpans.makeLink(
                                    ResourceHelper.getString(R.string.app_name),
                                    ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.app_id)),
                                    false,
                                    true
                            ),
                            ResourceHelper.getString(R.string.my_rank),
                            b.getString("RANK"),
                            ResourceHelper.getString(R.string.my_level),
                            Integer.toString(b.getInt("GAME_LEVEL")),
                            ResourceHelper.getString(R.string.my_money),
                            Integer.toString(b.getInt("MONEY"))
                    );

            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    ResourceHelper.getString(inAchievement ? R.string.new_accomplishment : R.string.my_current_profile)
            );
            // Passes the HTML as a Spanned so the store link stays a link in apps that keep
            // formatting.
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    HtmlHelper.fromHtml(bodyText)
            );
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    shareUri
            );

            // The chooser makes the user pick the target app every time.
            PresenterRegistry.mainActivity.startActivity(
                    Intent.createChooser(
                            shareIntent,
                            ResourceHelper.getString(R.string.share)
                    )
            );
        }

        // Reached on both paths, so Share always closes the dialog.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Registered under getName() so that onDestroy can unregister by the same key.
        AppBootstrap.registerView(this);

        final Bundle b = getArguments();
        // The same flag is read again in onPositive for the subject and caption.
        final boolean inAchievement = b.getBoolean("IS_ACHIEVEMENT");

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(inAchievement ? R.string.new_accomplishment : R.string.my_current_profile)
                .customView(R.layout.dialog_share_profile, true)
                .positiveText(R.string.share)
                .positiveColor(ResourceHelper.getAccent())
                .negativeText(inAchievement ? R.string.ok : R.string.cancel)
                .noAutoDismiss();
        // The fragment itself gets the dialog's dismiss event, which drives the
        // profile FAB's return in onDismiss.
        builder.dismissListener = this;

        // Routes the three buttons to onPositive, onNegative and onNeutral above.
        final MaterialDialog d = builder
                .callback(this)
                .build();

        final View dialogView = d.getCustomView();
        // Each label shows its text from ResourceHelper with the value from the bundle; level and
        // money are ints turned into text.
        if (dialogView != null) {
            ((ImageView) dialogView.findViewById(R.id.level_image_view))
                    .setImageDrawable(BitmapCache.getDefaultDrawable(b.getInt("IMG_RES")));

            final TextView rankLabel = dialogView.findViewById(R.id.rank_label);
            final TextView levelLabel = dialogView.findViewById(R.id.level_label);
            final TextView moneyLabel = dialogView.findViewById(R.id.money_label);

            rankLabel.setText(TextSpans.makeLabeledValue(ResourceHelper.getString(R.string.my_rank), b.getString("RANK")));
            levelLabel.setText(TextSpans.makeLabeledValue(ResourceHelper.getString(R.string.my_level), Integer.toString(b.getInt("GAME_LEVEL"))));
            moneyLabel.setText(TextSpans.makeLabeledValue(ResourceHelper.getString(R.string.my_money), Integer.toString(b.getInt("MONEY"))));
        }

        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        // Runs run() later, once the dialog has been created
        presenter.post(this);

        return d;
    }

    /**
     * The superclass call lets DialogFragment finish its own dismissal before the screen's button
     * is restored.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The profile screen gets its share button back; with no activity there is none to show.
        if (PresenterRegistry.mainActivity != null) {
            PresenterRegistry.mainActivity.updateFabForScreen("PROFILE_FRAG");
        }
    }

    /**
     * Posted from onCreateDialog, so it can run after the fragment has detached; getActivity() is
     * then null and nothing happens. It sets the floating button for "SHARE_DLG", which onDismiss
     * later undoes.
     */
    @Override
    public void run() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateFabForScreen(this.getName());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same name used in onCreateDialog, before the superclass teardown.
        AppBootstrap.unregisterView(getName(), this);

        super.onDestroy();
    }

    /**
     * The same name is both the AppBootstrap registry key and the screen key passed to
     * updateFabForScreen.
     */
    @Override
    public String getName() {
        return "SHARE_DLG";
    }
}
