package com.prilaro.magicintuition.common.helpers;

import com.prilaro.magicintuition.R;

//Runnable для тоста об успешном восстановлении из резервной копии
final class RestoreToastTask implements Runnable {
    /**
     * Shown through Toasts.showResource on the thread that runs this task.
     */
    final int messageId = R.string.restore_success_toast;

    RestoreToastTask() {
    }

    @Override
    public void run() {
        Toasts.showResource(messageId);
    }
}
