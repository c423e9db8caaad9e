package app.shield;

import android.view.View;
import android.widget.LinearLayout;

import br.com.belvatra.tabelabrasileiro.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

/**
 * Gerencia funções e componentes relacionados a publicidade em anúncios
 */
public class AdsHelper {
	
	/**
	 * Carrega e exibe banner em tela
	 * @param b1 Banner
	 * @param b2 Banner Alternativo
	 * @param res String com Id do Banner de anúncios na tela
	 */
	public static void showBanner(LinearLayout b1, LinearLayout b2, int res){
		AdRequest request = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("FB93C2F7C6F29FD7CC2502AE5AAE4B56")
				.build();
		// Alterna o banner exibido conforme o mês
		LinearLayout visible = ((new Date().getMonth()+ 1)%2 == 1) ? b1 : b2;
		LinearLayout invisible = ((new Date().getMonth()+ 1) %2 == 1) ? b2: b1;

		invisible.setVisibility(View.GONE);
		visible.setVisibility(View.VISIBLE);

				// Inicia Banner do Ad Mob
		AdView adView = new AdView(visible.getContext());
		visible.addView(adView);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(visible.getResources().getString(res));
		adView.setBackground(visible.getResources().getDrawable(R.color.preto_padrao));

		// Start loading the ad in the background.
		adView.loadAd(request);
	}
	
}
