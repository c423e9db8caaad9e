package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndStandingsTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensTheStandingsFromTheDownloadedGames() throws Exception {
		SplashInicialActivity splash = launch();
		assertTrue(splash.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("VEZES_ABRIU_APP", 0));

		TabelaActivity table = next(splash);
		List<View> rows = rows(table.getListView());
		assertEquals(20, rows.size());
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(rows.get(0), R.id.row_time_posicao));
		System.out.println(text(rows.get(0), R.id.row_grupo_time_nome) + " " + text(rows.get(0), R.id.row_time_pontos));
	}
}
