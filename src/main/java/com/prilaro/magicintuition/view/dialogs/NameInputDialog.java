/*
 * Shows a name prompt with a records checkbox and privacy text, then saves the name and checkbox
 * state with DialogHelper.saveSettings. The name field starts with the stored name and the
 * checkbox with the stored online-records setting. The OK button and the keyboard's Done or Enter
 * key both go through onPositive. The builder uses noAutoDismiss, so buttons never close the
 * dialog by themselves: validateName or onNegative must call dismiss. nameField and
 * recordsCheckbox are set in onCreateDialog, and every callback reads them afterwards.
 */
package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.common.HtmlHelper;
import com.galberen.materialdialogs.MaterialDialog;

/**
 * Asks for a user name and the online-records choice, then sends both to
 * DialogHelper.saveSettings. MODE 1 makes it mandatory: no Cancel button and not cancelable.
 */
public final class NameInputDialog
        extends DialogFragment
        implements TextView.OnEditorActionListener, SharedBuffers, MaterialDialog.ButtonCallback
{
    /**
     * Names longer than 50 characters are cut off as they are typed. The one static array is
     * shared by every instance.
     */
    public static final InputFilter nameFilters[] = new InputFilter[]{
            new InputFilter.LengthFilter(50)
    };

    /**
     * Cast from getActivity() in onCreateDialog, so this dialog must be hosted by MainActivity.
     */
    private MainActivity activity;
    private EditText nameField;
    private CompoundButton recordsCheckbox;

    /**
     * Succeeds on any non-empty text; on success it hides the keyboard and dismisses as side
     * effects, so onPositive saves only after the dialog has closed. On empty text it shows a
     * toast and returns false, and the dialog stays open because auto-dismiss is off.
     */
    private boolean validateName() {
        if (!TextSpans.isEmpty(nameField.getText())) {
            activity.hideKeyboard(nameField);
            dismiss();
            return true;
        } else {
            Toasts.showResource(R.string.should_type_name);
            return false;
        }
    }

    /**
     * Posting runs focus and select-all after the current UI work, once the field is attached.
     * Selecting the whole prefilled name lets the first keystroke replace it.
     */
    private void setOnNameFieldAction() {
        nameField.post(new Runnable() {
            @Override
            public void run() {
                nameField.requestFocus();
                nameField.selectAll();
            }
        });
    }

    @Override
    public void onPositive(final MaterialDialog dialog) {
        if (validateName()) {
            // Reuses the argument bundle, adding the two keys to whatever the caller put there, so
            // arguments must have been set before showing.
            final Bundle b = getArguments();
            b.putString("userNamePref", nameField.getText().toString());
            b.putBoolean("allowOnlineRecords", recordsCheckbox.isChecked());
            DialogHelper.saveSettings(b);
        }
    }

    /**
     * No neutral button is configured, so nothing calls this with effect.
     */
    @Override
    public void onNeutral() {
    }

    /**
     * Only reachable when a Cancel button exists, that is when MODE is not 1.
     */
    @Override
    public void onNegative(@NonNull final MaterialDialog dialog) {
        activity.hideKeyboard(nameField);
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        final Bundle b = getArguments();

        final MaterialDialog.Builder baseBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.enter_name)
                .positiveText(R.string.ok)
                .customView(R.layout.dialog_input_name, true);
        // Runs on every dismissal, including back press and outside touch, so the keyboard never
        // outlives the dialog.
        baseBuilder.dismissListener = dialog -> activity.hideKeyboard(nameField);

        final MaterialDialog.Builder builder = baseBuilder
                .noAutoDismiss()
                .callback(this);

        // A missing MODE reads as -1, which takes the cancelable branch with a Cancel button.
        if (b.getInt("MODE", -1) == 1) {
            builder.cancelable(false);
        } else {
            builder.cancelable(true);
            builder.negativeText(R.string.cancel);
        }

        final MaterialDialog d = builder.build();
        final View dialogView = d.getCustomView();

        // The fields are wired only when the custom view was inflated.
        if (dialogView != null) {
            nameField = dialogView.findViewById(R.id.input_field);
            // Order matters: setSingleLine sets the line limit and scrolling itself. The two calls
            // after it let a long name wrap to three lines while the field stays single-line for
            // the keyboard action.
            nameField.setSingleLine(true);
            nameField.setMaxLines(3);
            nameField.setHorizontallyScrolling(false);
            nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            nameField.setOnEditorActionListener(this);
            nameField.setFilters(nameFilters);
            nameField.setText(Prefs.getUserName());
            setOnNameFieldAction();

            recordsCheckbox = dialogView.findViewById(R.id.records_checkbox);
            recordsCheckbox.setChecked(Prefs.isOnlineRecordsAllowed());

            final TextView textField = dialogView.findViewById(R.id.privacy_field);
            TextSpans.setLinkedText(HtmlHelper.fromHtml(
                    ResourceHelper.formatString(
                            R.string.privacy_consent,
                            ResourceHelper.getString(R.string.privacy_url)
                    )),
                    textField
            );
        }

        // Opens the soft keyboard together with the dialog so the name can be typed at once.
        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return d;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Matches either the IME Done action or a hardware Enter key. Only key release counts, so
        // one press saves once rather than twice. onPositive ignores its dialog argument, so null
        // is passed; returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onPositive(null);
            return true;
        }
        return false;
    }
}
