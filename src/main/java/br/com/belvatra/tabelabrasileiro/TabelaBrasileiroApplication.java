package br.com.belvatra.tabelabrasileiro;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

/** Inicialização das notificações e dos anúncios */
public class TabelaBrasileiroApplication extends Application {

	@Override
	public void onCreate() {
	    // Runs once per process before any activity, so push and ads are ready everywhere.
	    super.onCreate();
	    
	    // Push notifications
		OneSignal.startInit(this).init();

		// Iniciando google mobile ADS
		MobileAds.initialize(this, getString(R.string.id_app));
	}
}
