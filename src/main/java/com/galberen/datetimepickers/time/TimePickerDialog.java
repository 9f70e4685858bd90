/*
 * Keeps a time and its display settings in fields, builds the platform time picker from them, and
 * forwards the chosen time to the listener. initialize and the setters fill the fields, and
 * onCreate overwrites them from saved state after a rebuild. onCreateDialog builds the dialog from
 * whatever the fields then hold, and onStart recolours the buttons once the dialog is shown.
 * onSaveInstanceState writes the same keys that onCreate reads.
 */
package com.galberen.datetimepickers.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Time picker fragment around the platform's TimePickerDialog. Set it up with initialize() and the
 * setters before it is shown; it keeps that set-up across a rebuild, but the listener must be set
 * again then. accentColor colours the OK button and highlightColor the Cancel button (0 keeps the
 * theme's colour).
 */
public class TimePickerDialog extends DialogFragment {

    /** Receives the picked time. */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    /**
     * Not saved, since a listener can't go into a Bundle; after a rebuild it stays null until it
     * is set again.
     */
    protected OnTimeSetListener listener;
    protected int accentColor;
    protected int highlightColor;
    private int hour;
    private int minute;
    private boolean is24HourMode;
    private String okText;
    private String cancelText;
    private boolean themeDark;

    public void initialize(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        this.listener = listener;
        hour = hourOfDay;
        this.minute = minute;
        this.is24HourMode = is24HourMode;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rebuild the new fragment starts with default fields, so the saved set-up
        // replaces them here, before onCreateDialog reads them.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("minute");
            is24HourMode = savedInstanceState.getBoolean("is24HourMode");
            okText = savedInstanceState.getString("okText");
            cancelText = savedInstanceState.getString("cancelText");
            themeDark = savedInstanceState.getBoolean("themeDark");
            accentColor = savedInstanceState.getInt("accentColor");
            highlightColor = savedInstanceState.getInt("highlightColor");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme constant picks a dark or a light alert style for the picker.
        final android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(getActivity(),
                themeDark ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                (view, hourOfDay, minuteOfHour) -> {
                    // With a null listener the picked time is dropped, as happens after a rebuild
                    // when the listener was not set again.
                    if (listener != null) {
                        listener.onTimeSet(hourOfDay, minuteOfHour);
                    }
                }, hour, minute, is24HourMode);
        // The platform dialog handles both buttons: OK reports the time, Cancel cancels
        if (okText != null) {
            // Passing the dialog as its own button listener keeps the platform's button handling
            // and only changes the label.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, dialog);
        }
        if (cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        // The buttons exist only once the dialog is shown, which super.onStart does, so the
        // colours are applied after it; the cast holds because the platform time picker is an
        // AlertDialog.
        if (dialog != null && accentColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
        }
        if (dialog != null && highlightColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(highlightColor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
        outState.putBoolean("is24HourMode", is24HourMode);
        outState.putString("okText", okText);
        outState.putString("cancelText", cancelText);
        outState.putBoolean("themeDark", themeDark);
        outState.putInt("accentColor", accentColor);
        outState.putInt("highlightColor", highlightColor);
    }
}
