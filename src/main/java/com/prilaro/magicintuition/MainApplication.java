/*
 * Application subclass that wraps the base context in the saved language, then runs the app
 * bootstrap with that wrapped context. It reloads base resources after each configuration change
 * and registers the purchase presenter as a license listener once created. Android calls
 * attachBaseContext before onCreate, so the bootstrap always runs before the listener is attached.
 */
package com.prilaro.magicintuition;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.PurchasePresenter;
import com.prilaro.magicintuition.presenter.license.LicenseKeys;
import com.galberen.util.LocaleHelper;

public class MainApplication extends Application implements SharedBuffers {

	@Override
	protected void attachBaseContext(Context base) {
		// The language is read from default shared preferences through the raw base, since no
		// context is attached yet at this point.
		Context context = LocaleHelper.applyLanguage(
						base,
						Prefs.getLanguage( PreferenceManager.getDefaultSharedPreferences(base) )
		);
		super.attachBaseContext(context);
		// Runs only after super has attached the localized context, so the bootstrap sees the
		// chosen language.
		AppBootstrap.initialize(context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ResourceHelper.reloadBase();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LicenseKeys.attachListener(PurchasePresenter.presenter.context, PurchasePresenter.getInstance());
	}
}
