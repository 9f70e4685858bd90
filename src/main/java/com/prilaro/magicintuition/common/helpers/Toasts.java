/*
 * Shows toasts while keeping at most one of them in currentToast. showTextFor cancels the previous
 * toast, then creates and shows a new one with the shared presenter's context. The post and OnUi
 * variants defer that work through presenter.runOnUiThread, and showRestoreSuccess schedules
 * RestoreToastTask after 300 ms.
 */
package com.prilaro.magicintuition.common.helpers;

import android.os.Build;
import android.widget.Toast;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;

//Основной класс для всплывающих сообщений
public final class Toasts implements SharedBuffers {
    /**
     * The last toast shown by showTextFor. cancelCurrent clears it, except on API 15, where the
     * early return leaves it set.
     */
    private static Toast currentToast;

    //Отключаем отмену тостов для SDK 15 (Ice Cream Sandwich)
    public static void cancelCurrent() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = null;
    }

    public static void showResource(int resId) {
        showTextFor(ResourceHelper.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        showTextFor(text, Toast.LENGTH_SHORT);
    }

    public static void showTextFor(CharSequence text, int duration) {
        cancelCurrent();
        // Toast.makeText needs a thread with a Looper, which is why callers off that thread go
        // through postShowText.
        currentToast = Toast.makeText(presenter.context, text, duration);
        currentToast.show();
    }

    public static void showErrorToast() {
        final CharSequence text = ResourceHelper.getString(R.string.error_toast);
        postShowText(text, Toast.LENGTH_SHORT);
    }

    public static void showTextOnUi(CharSequence text) {
        postShowText(text, Toast.LENGTH_SHORT);
    }

    public static void postShowText(final CharSequence text, final int duration) {
        presenter.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTextFor(text, duration);
            }
        });
    }

    public static void showRestoreSuccess() {
        Toasts.presenter.postDelayed(new RestoreToastTask(), 300);
    }
}
