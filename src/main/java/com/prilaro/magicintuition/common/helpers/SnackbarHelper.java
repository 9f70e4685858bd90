/*
 * Shows one indefinite Snackbar at a time with a restart action and keeps the bar and its pending
 * callback in static fields. show first dismisses any earlier bar and then stores the new
 * callback. The callback runs at most once, on the action click, and it is dropped when the bar
 * closes in any other way.
 */
package com.prilaro.magicintuition.common.helpers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarHelper implements SharedBuffers {

	public static Snackbar snackbar;
	private static ActionCallback actionCallback;

	/**
	 * Detaches the listener before dismissing. Otherwise the old bar's later onDismissed would
	 * clear the callback that show is about to store.
	 */
	public static void dismiss() {
		if (actionCallback != null) {
			actionCallback = null;
		}

		if (snackbar != null) {
			snackbar.setCallback(null);
			snackbar.setAction("", null);
			snackbar.dismiss();
			snackbar = null;
		}
	}

	/**
	 * Clearing the callback after it runs makes any repeat click do nothing.
	 */
	private static void invokeCallback(View view) {
		if (actionCallback != null) {
			actionCallback.run();
			actionCallback = null;
		}
	}

	public static void show(View view, CharSequence message, ActionCallback actionCallback) {
		dismiss();
		SnackbarHelper.actionCallback = actionCallback;

		final Snackbar localSnackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);

		snackbar = localSnackbar.setAction(
				localSnackbar.getContext().getText(R.string.to_restart),
				v -> invokeCallback(v));

		// Drops the pending action once the bar closes other than by its action
		snackbar.setCallback(new Snackbar.Callback() {
			// Guards so the clearing happens once.
			boolean handled = false;

			@Override
			public final void onDismissed(Snackbar bar, int state) {
				// Dismissals caused by the action are skipped here because invokeCallback has
				// already cleared the callback.
				if (state != DISMISS_EVENT_ACTION && !handled) {
					if (SnackbarHelper.actionCallback != null) {
						SnackbarHelper.actionCallback = null;
					}
					handled = true;
				}
			}
		});

		View snackBarView = snackbar.getView();
		TextView textView = snackBarView.findViewById(R.id.snackbar_text);
		if (textView != null) {
			textView.setTextColor(Color.WHITE);
		}

		// Only when the bar is shown in the snackbar container does its padding grow by the
		// navigation margins plus the snack offsets.
		if (view.getId() == R.id.snackbar_container) {
			ViewCompat.setPaddingRelative(snackBarView, ViewCompat.getPaddingStart(snackBarView) + ResourceHelper.getDimensionById(R.dimen.nav_left_margin)
							+ ResourceHelper.getDimensionById(R.dimen.snack_left_offset), snackBarView.getPaddingTop(),
					ViewCompat.getPaddingEnd(snackBarView), snackBarView.getPaddingBottom()
							+ ResourceHelper.getDimensionById(R.dimen.nav_bottom_margin)
							+ ResourceHelper.getDimensionById(R.dimen.snack_bottom_offset));
		}

		// Themes 4 and 6 use the bright primary color and themes 8 and 10 use a darkened accent.
		// All other themes keep the default action color.
		switch (Prefs.themeIndex) {
			case 6:
				snackbar.setActionTextColor(ResourceHelper.primaryBrightColor);
				break;
			case 4:
				snackbar.setActionTextColor(ResourceHelper.primaryBrightColor);
				break;
			case 8:
			case 10:
				snackbar.setActionTextColor(ColorUtils.darken(ResourceHelper.accentColor, 1.2f));
				break;
			default:
				break;
		}

		snackbar.show();
	}

	public interface ActionCallback {
		void run();
	}
}
