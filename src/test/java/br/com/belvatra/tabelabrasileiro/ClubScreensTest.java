/*
 * Tests the home/away performance, fan meter and titles screens. Each test starts its screen with
 * start(), which runs the queued downloads to the end, then reads the rows the list adapter binds.
 * rowOf finds a club's row through the adapter's cursor and its "codigo" column, not by position.
 * Two tests change the served fan counts or read them back through TeamDao to check what was
 * stored.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.database.TeamDao;

/** J9 home/away performance, J10 fan meter, J11 titles. */
public class ClubScreensTest extends AppTestCase {

	/** The row of a club in a list whose cursor holds "codigo". */
	private static View rowOf(ListView list, String code) {
		// getItem moves the adapter's cursor to position i, so the getString call below reads that
		// row's code.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor club = (Cursor) list.getAdapter().getItem(i);
			if (club.getString(club.getColumnIndex("codigo")).equals(code)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// No club has this code; the caller's text() call then fails with NullPointerException.
		return null;
	}

	@Test
	public void performanceShowsHomeAndAwayGamesWinsDrawsAndShareOfPoints() throws Exception {
		// The standings screen is started and settled first, so its download has run before the
		// performance screen reads the database.
		start(new Intent(context(), TabelaActivity.class));
		AproveitamentoActivity performance = start(new Intent(context(), AproveitamentoActivity.class));
		assertEquals(20, performance.getListAdapter().getCount());
		// Grêmio played its three games at home, Goiás its three away: no games give 0.0
		View gremio = rowOf(performance.getListView(), "GRE");
		// Three home games, three wins and no draws give 9 of 9 points, 100.0; with no away games
		// the share is 0.0. Goiás, below, wins 2 and draws 1 of 3 away games, 7 of 9 points, 77.8.
		assertEquals("3 3 0 100.0 | 0 0 0 0.0", line(gremio));
		assertEquals("0 0 0 0.0 | 3 2 1 77.8", line(rowOf(performance.getListView(), "GOI")));
	}

	/**
	 * Joins the four home cells, " | ", then the four away cells.
	 */
	private static String line(View row) {
		return text(row, R.id.row_mandate_jogos) + " " + text(row, R.id.row_mandate_vitorias) + " " + text(row, R.id.row_mandate_empates) + " "
				+ text(row, R.id.row_mandate_aproveitamento) + " | " + text(row, R.id.row_visitante_jogos) + " " + text(row, R.id.row_visitante_vitorias)
				+ " " + text(row, R.id.row_visitante_empates) + " " + text(row, R.id.row_visitante_aproveitamento);
	}

	@Test
	public void theFanMeterDownloadsTheCountsAndListsClubsByFans() throws Exception {
		TorcidometroActivity fans = start(new Intent(context(), TorcidometroActivity.class));
		// After the download, every club has a fan count.
		assertEquals(0, TeamDao.getInstance(fans).countWithoutFans());
		List<View> rows = rows(fans.getListView());
		// Rows are ordered by fan count, highest first.
		assertEquals("Flamengo 44010", text(rows.get(0), R.id.row_time_nome) + " " + text(rows.get(0), R.id.row_torcedores));
		assertEquals("Athletico-PR 41000", text(rows.get(1), R.id.row_time_nome) + " " + text(rows.get(1), R.id.row_torcedores));
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFanCountForAnUnknownClubIsSkipped() throws Exception {
		// One count for a code that matches no club and one for BAH, served in place of the normal
		// torcidometro.json.
		JSONArray counts = new JSONArray().put(new JSONObject().put("cod_time", "XXX").put("total", 5))
				.put(new JSONObject().put("cod_time", "BAH").put("total", 700));
		serveWith("torcidometro.json", counts.toString());
		TorcidometroActivity fans = start(new Intent(context(), TorcidometroActivity.class));
		// The unknown code does not fail the update; only BAH gets a count, so the other 19 clubs
		// stay without one.
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals("Bahia 700", text(rows(fans.getListView()).get(0), R.id.row_time_nome) + " " + text(rows(fans.getListView()).get(0), R.id.row_torcedores));
		assertEquals(19, TeamDao.getInstance(fans).countWithoutFans());
	}

	@Test
	public void aClubsTitlesShowTheirCountsAndTheirYearsOnATap() throws Exception {
		TimesTitulosActivity clubs = start(new Intent(context(), TimesTitulosActivity.class));
		assertEquals(20, clubs.getListAdapter().getCount());
		// The row is searched by name, so the test does not rely on the list's order; a missing
		// name would run past the end and throw.
		int palmeiras = 0;
		while (!text(clubs.getListAdapter().getView(palmeiras, null, clubs.getListView()), R.id.row_time_nome).equals("Palmeiras")) {
			palmeiras++;
		}
		tapRow(clubs.getListView(), palmeiras);
		TitulosActivity titles = next(clubs);
		assertEquals("Palmeiras", text(titles.getWindow().getDecorView(), R.id.head_time));
		List<String> shown = new ArrayList<String>();
		for (View row : rows(titles.getListView())) {
			shown.add(text(row, R.id.row_titulo_nome) + ": " + text(row, R.id.row_qtde));
		}
		// Each count is the number of comma-separated years seeded for that tipo: 10, 3 and 1.
		assertEquals("[Campeonato Brasileiro: 10 vezes, Copa do Brasil: 3 vezes, Copa Libertadores: 1 vezes]", shown.toString());
		View libertadores = rows(titles.getListView()).get(2);
		// The third row is tipo 3, shown with drawable trofeu_3.
		assertEquals(R.drawable.trofeu_3, shadowOf(((ImageView) libertadores.findViewById(R.id.row_titulo_tipo)).getDrawable()).getCreatedFromResId());

		// The same bound view is passed to both clicks, so the test can watch its years row toggle
		// between shown and GONE.
		View brasileiro = titles.getListAdapter().getView(0, null, titles.getListView());
		assertFalse(brasileiro.findViewById(R.id.row_titulo_anos).getVisibility() == View.VISIBLE);
		titles.getListView().performItemClick(brasileiro, 0, titles.getListAdapter().getItemId(0));
		assertEquals(View.VISIBLE, brasileiro.findViewById(R.id.row_titulo_anos).getVisibility());
		assertEquals("1960,1967,1967,1969,1972,1973,1993,1994,2016,2018", text(brasileiro, R.id.row_titulo_anos));
		titles.getListView().performItemClick(brasileiro, 0, titles.getListAdapter().getItemId(0));
		assertEquals(View.GONE, brasileiro.findViewById(R.id.row_titulo_anos).getVisibility());
	}
}
