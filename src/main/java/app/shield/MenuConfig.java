/*
 * Holds static values shared across the app: key names, the time of the last table refresh, two
 * flags and two parallel arrays of menu icon and title resources.
 */
package app.shield;

import br.com.belvatra.tabelabrasileiro.R;

/**
 * Menu configuration
 */
public class MenuConfig {
	public static String idKey = "id";
	public static String urlKey = "url";
	/**
	 * SystemClock.elapsedRealtime() of the last table download, set and reset by TableUpdater;
	 * zero means the next refresh downloads at once.
	 */
	public static long lastUpdate;
	public static Boolean interstitialShown = false;
    public static Boolean interstitialDue = false;
	
	/**
	 * Index i here and in menuTitles describe the same menu entry, so both arrays must keep the
	 * same length and order.
	 */
	public static final int[] menuIcons = new int[] {
		R.drawable.ic_time_coracao,
		R.drawable.ic_aproveitamento,
		R.drawable.ic_torcidometro,
		R.drawable.ic_trofeus,
		R.drawable.ic_avaliar,
		R.drawable.ic_compartilhar,
		R.drawable.ic_nosso_contato,
		R.drawable.ic_nossa_pagina,
		R.drawable.ic_outros_apps,
	};
	
	public static final int[] menuTitles = new int[] {
		R.string.menu_time_coracao,
		R.string.menu_aproveitamento,
		R.string.menu_torcidometro,
		R.string.menu_trofeus,
		R.string.menu_avaliar_app,
		R.string.menu_compartilhar,
		R.string.menu_nosso_contato,
		R.string.menu_nossa_pagina,
		R.string.menu_outros_apps,
	};
	
}
