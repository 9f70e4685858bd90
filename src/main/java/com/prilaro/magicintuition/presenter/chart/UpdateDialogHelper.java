package com.prilaro.magicintuition.presenter.chart;

import android.os.Bundle;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.dialogs.ConfirmDialog;

public class UpdateDialogHelper extends PresenterRegistry implements SharedBuffers
{

    /**
     * Offers the install once the store's updater has downloaded an update.
     */
    public static void init()
    {
        if (Prefs.preferences.getBoolean("isUpdateDownloaded", false)) showUpdateDownloadedDialog();
    }


    private static void showUpdateDownloadedDialog()
    {
        if(AppRouter.isDialogBlocked("CONFIRM_DLG")) return;

        // The title and the button labels travel as resource ids for the dialog to resolve.
        Bundle bundle = new Bundle() ;
        bundle.putInt("MODE", 3);
        bundle.putInt("TITLE_RES", R.string.update_downloaded);
        bundle.putInt("POSITIVE_RES", R.string.install);
        bundle.putInt("NEGATIVE_RES", R.string.later);

        DialogHelper.showDialog(new ConfirmDialog(), "CONFIRM_DLG",bundle) ;
    }


}
