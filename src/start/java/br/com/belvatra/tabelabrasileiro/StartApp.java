package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not one of the tests: starts the app from its launcher under
 * Robolectric, against the stand-in server (data folder: -Dstandin.data, default stubs/data),
 * follows the splash to the standings, waits for the first download and prints what the screen
 * shows. Any step that fails makes the run fail.
 */
public class StartApp extends AppTestCase {

	private static final int[] COLUMNS = { R.id.row_time_posicao, R.id.row_grupo_time_nome, R.id.row_time_pontos,
			R.id.row_time_jogos, R.id.row_time_vitorias, R.id.row_time_empates, R.id.row_time_derrotas,
			R.id.row_time_gols_pro, R.id.row_time_gols_contra, R.id.row_time_saldo_gols };

	@Test
	public void start() throws Exception {
		SplashInicialActivity splash = launch();
		assertTrue("the splash did not finish", splash.isFinishing());
		TabelaActivity table = next(splash);
		assertNotNull("the standings did not load", table.getListAdapter());

		StringBuilder screen = new StringBuilder(String.format("%n%-4s%-16s%5s%5s%5s%5s%5s%5s%5s%5s%n", "#", "Time", "P", "J", "V", "E", "D", "GP", "GC", "SG"));
		for (View row : rows(table.getListView())) {
			Object[] cells = new Object[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				cells[i] = ((TextView) row.findViewById(COLUMNS[i])).getText();
			}
			screen.append(String.format("%-4s%-16s%5s%5s%5s%5s%5s%5s%5s%5s%n", cells));
		}
		screen.append("Toast: ").append(ShadowToast.getTextOfLatestToast());
		System.out.println(screen);
	}
}
