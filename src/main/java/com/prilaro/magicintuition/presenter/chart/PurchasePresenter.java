/*
 * Drives the pro purchase and donation flows. The request methods show progress and start a
 * license check through LicenseKeys, and the Runnable they pass calls onResultWithData with canBuy
 * false on the single instance from getInstance. onResultWithData hides progress and then either
 * opens the price or donate dialog or shows a retry message. onResultCode plays the record sound,
 * marks the presenter ready on premium and offers a discount dialog, while onResult stores
 * readiness. Each time readiness is set, refreshAll notifies the activity and the subs and games
 * screens through ToggleListener.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.presenter.license.LicenseKeys;
import com.prilaro.magicintuition.view.dialogs.DiscountDialog;
import com.prilaro.magicintuition.view.dialogs.DonateDialog;
import com.prilaro.magicintuition.view.dialogs.ProPriceDialog;

public final class PurchasePresenter extends UpdateDialogHelper implements SharedBuffers, LicenseKeys.Listener {
    /**
     * Created lazily by getInstance, without synchronization.
     */
    private static PurchasePresenter instance;

    /**
     * Hands LicenseKeys the activity, a button id and a Runnable that shows retry_toast; when that
     * Runnable runs is decided inside runAfterCheck.
     */
    public static void showRetryForResource(int buttonId) {
        LicenseKeys.runAfterCheck(mainActivity, buttonId, new Runnable() {
            @Override
            public void run() {
                Toasts.showResource(R.string.retry_toast);
            }
        });
    }

    /**
     * Null callbacks are skipped, and an exception thrown by one callback is printed and
     * swallowed, so refreshAll still goes on to notify the next one.
     */
    private static void notifyCallback(ToggleListener callback) {
        if (callback != null) {
            try {
                callback.onToggled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as showRetryForResource, but the check is keyed by a text instead of a button id.
     */
    public static void showRetryForMessage(String text) {
        LicenseKeys.runAfterCheckFor(mainActivity, text, new Runnable() {
            @Override
            public void run() {
                Toasts.showResource(R.string.retry_toast);
            }
        });
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static PurchasePresenter getInstance() {
        if (instance == null) {
            instance = new PurchasePresenter();
        }

        return instance;
    }

    /**
     * Checks all three pro button ids; the progress shown here is hidden again in
     * onResultWithData, and product code 0 picks the pro branch there.
     */
    public static void requestProPurchase() {
        AppRouter.setProgressVisibility(View.VISIBLE);

        LicenseKeys.runAfterCheckAll(new int[]{R.id.pro_bronze_btn, R.id.pro_silver_btn, R.id.pro_platinum_btn}, new Runnable() {
            @Override
            public void run() {
                PurchasePresenter.getInstance().onResultWithData(
                        false, 0,
                        null);
            }
        });
    }

    /**
     * Same flow as requestProPurchase for the three donate buttons; product code 2 picks the
     * donation branch.
     */
    public static void requestDonation() {
        AppRouter.setProgressVisibility(View.VISIBLE);

        LicenseKeys.runAfterCheckAll(new int[]{R.id.donate_silver_btn, R.id.donate_gold_btn, R.id.donate_platinum_btn}, new Runnable() {
            @Override
            public void run() {
                PurchasePresenter.getInstance().onResultWithData(
                        false, 2,
                        null);
            }
        });
    }


    /**
     * Tells the activity and the subs and games screens that the state changed, always with true.
     */
    private static void refreshAll() {
        notifyCallback(mainActivity);
        notifyCallback(subsFragment);
        notifyCallback(gamesFragment);

        if (false) {
            SettingsPresenter.migratePreferences();
        }
    }


    @Override
    public void onResult(boolean ready) {
        presenter.ready = ready;

        refreshAll();
    }

    @Override
    public void onResultCode(boolean premium, int discount) {
        // One sound plays for either good outcome, at volume 0.4 on both channels, priority 1, no
        // loop and normal rate; the returned stream id is kept in soundPlayer.streamId.
        if (premium || discount > 0) {
            soundPlayer.streamId = soundPlayer.soundPool.play(soundPlayer.recordSoundId, 0.4f, 0.4f, 1, 0, 1.0f);
        }

        if (premium) {
            presenter.ready = true;

            Toasts.showTextFor(ResourceHelper.getString(R.string.congrats_toast), Toast.LENGTH_LONG);
            refreshAll();
        }

        // The discount check runs independently of premium, so one call can show both the
        // congratulation toast and the discount dialog; the amount travels in the DISCOUNT bundle
        // entry.
        if (discount > 0 && !AppRouter.isDialogBlocked("DISCOUNT_DLG")) {
            Bundle b = new Bundle();
            b.putInt("DISCOUNT", discount);
            DialogHelper.showDialog(new DiscountDialog(), "DISCOUNT_DLG", b);
        }
    }

    @Override
    public void onResultWithData(boolean canBuy, int product, Bundle b) {
        // Progress started by requestProPurchase or requestDonation is hidden first, whatever the
        // result.
        AppRouter.setProgressVisibility(View.GONE);

        // Product 0 is the pro purchase and 2 the donation; any other code does nothing in either
        // branch.
        if (canBuy) {
            switch (product) {
                case 0:
                    if (!AppRouter.isDialogBlocked("GURU_PRICE_DLG")) DialogHelper.showDialog(new ProPriceDialog(), "GURU_PRICE_DLG", b);
                    break;
                case 2:
                    if (!AppRouter.isDialogBlocked("DONATE_DLG")) DialogHelper.showDialog(new DonateDialog(), "DONATE_DLG", b);
            }
        } else {
            // On failure the pro product runs another license check for the bronze button through
            // showRetryForResource, while a donation only shows retry_toast.
            switch (product) {
                case 0:
                    PurchasePresenter.showRetryForResource(R.id.pro_bronze_btn);
                    break;
                case 2:
                    Toasts.showResource(R.string.retry_toast);
            }
        }
    }
}
