// Stand-in for the app store's billing service (an outside service, not rebuilt here). It serves the
// products' prices for the price dialogs and answers every purchase unpaid, so the app's retry path
// runs and pro stays off. Only a test's own call to setPaid makes it answer paid.
package com.prilaro.magicintuition.presenter.license;

import android.app.Activity;
import android.os.Bundle;

import com.prilaro.magicintuition.R;

public final class StoreBilling implements LicenseKeys.Callbacks {

    private static boolean paid;

    private final LicenseKeys.Listener listener;

    StoreBilling(LicenseKeys.Listener listener) {
        this.listener = listener;
        // The owned purchases, as the store reports them when the app starts.
        listener.onResult(paid);
    }

    /** For tests only: makes the store answer every purchase paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    private static String skuFor(int buttonId) {
        switch (buttonId) {
            case R.id.pro_bronze_btn:
                return "pro_three_month";
            case R.id.pro_silver_btn:
                return "pro_one_year";
            case R.id.pro_platinum_btn:
                return "pro_forever";
            case R.id.donate_silver_btn:
                return "donate_silver";
            case R.id.donate_gold_btn:
                return "donate_gold";
            case R.id.donate_platinum_btn:
                return "donate_platinum";
            default:
                return null;
        }
    }

    private static String priceFor(String sku) {
        switch (sku) {
            case "pro_three_month":
                return "3 months: $0.99";
            case "pro_one_year":
                return "1 year: $2.99";
            case "pro_forever":
                return "Forever: $5.99";
            case "donate_silver":
                return "Silver: $1.99";
            case "donate_gold":
                return "Gold: $4.99";
            default:
                return "Platinum: $9.99";
        }
    }

    @Override
    public String getKeyName(int discount) {
        return discount == 10 || discount == 30 || discount == 60 ? "pro_one_year_" + discount : "";
    }

    @Override
    public String getKeyValue(String item) {
        return "pro_" + item;
    }

    @Override
    public void runAfterCheck(Activity context, int buttonId, Runnable retry) {
        runAfterCheckFor(context, skuFor(buttonId), retry);
    }

    /**
     * A paid pro item turns pro on; a paid donation brings its gift, a discount of 10, 30 or 60
     * percent. Unpaid, or an unknown item, runs the caller's retry.
     */
    @Override
    public void runAfterCheckFor(Activity context, String sku, Runnable retry) {
        if (!paid || sku == null) {
            retry.run();
        } else if (sku.startsWith("pro_")) {
            listener.onResultCode(true, 0);
        } else {
            listener.onResultCode(false, sku.equals("donate_silver") ? 10 : sku.equals("donate_gold") ? 30 : 60);
        }
    }

    /** The price query: product 0 (pro) or 2 (donation), with each button's label keyed by its id. */
    @Override
    public void runAfterCheckAll(int[] buttonIds, Runnable retry) {
        final Bundle prices = new Bundle();
        for (int id : buttonIds) {
            if (skuFor(id) == null) {
                retry.run();
                return;
            }
            prices.putString(String.valueOf(id), priceFor(skuFor(id)));
        }
        listener.onResultWithData(true, skuFor(buttonIds[0]).startsWith("pro_") ? 0 : 2, prices);
    }
}
