/*
 * Tests the match-info screen for games seeded by the standings download. matchInfo starts the
 * standings, then the match screen by "ID_JOGO", and settles so the round's statistics and lineups
 * are downloaded. statistics and lineup turn the bound rows into strings the assertions compare.
 * Other tests check the managed cursors after switching views, a failing update, and that the
 * update button downloads the round again.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.database.LineupDatabase;
import app.database.StatisticsDao;

/** J7 match info: header, statistics and lineups downloaded for the match's round. */
public class MatchInfoTest extends AppTestCase {

	/**
	 * The controller is returned, not only the activity, so a test can still drive the activity's
	 * lifecycle.
	 */
	private static ActivityController<InformacoesJogoActivity> matchInfo(long id) throws Exception {
		start(new Intent(context(), TabelaActivity.class));
		ActivityController<InformacoesJogoActivity> controller = Robolectric.buildActivity(InformacoesJogoActivity.class,
				new Intent(context(), InformacoesJogoActivity.class).putExtra("ID_JOGO", id)).setup();
		settle();
		return controller;
	}

	private static List<String> statistics(InformacoesJogoActivity info) {
		List<String> shown = new ArrayList<String>();
		for (View row : rows(info.getListView())) {
			shown.add(text(row, R.id.row_valor_casa) + " " + text(row, R.id.row_descricao) + " " + text(row, R.id.row_valor_visitante));
		}
		return shown;
	}

	/** Position, name and the icons shown, e.g. "ZAG Caio Mendes [golcontra]". */
	private static List<String> lineup(ListView list) {
		// icons and names are parallel: the same index gives a view and its label.
		int[] icons = { R.id.row_gol_casa, R.id.row_golcontra_casa, R.id.row_amarelo_casa, R.id.row_vermelho_casa, R.id.row_saiu_casa, R.id.row_entrou_casa };
		String[] names = { "gol", "golcontra", "amarelo", "vermelho", "saiu", "entrou" };
		List<String> shown = new ArrayList<String>();
		for (View row : rows(list)) {
			// The position is prepended only when shown; the "Substituições" header row has none.
			String line = (row.findViewById(R.id.row_posicao_casa).getVisibility() == View.VISIBLE ? text(row, R.id.row_posicao_casa) + " " : "")
					+ text(row, R.id.row_nome_casa);
			List<String> shownIcons = new ArrayList<String>();
			for (int i = 0; i < icons.length; i++) {
				// An icon counts only if its container linearConquistas is visible too.
				if (row.findViewById(R.id.linearConquistas).getVisibility() == View.VISIBLE && row.findViewById(icons[i]).getVisibility() == View.VISIBLE) {
					shownIcons.add(names[i]);
				}
			}
			shown.add(shownIcons.isEmpty() ? line : line + " " + shownIcons);
		}
		return shown;
	}

	@Test
	public void matchInfoShowsTheHeaderAndTheDownloadedStatisticsAndLineups() throws Exception {
		InformacoesJogoActivity info = matchInfo(1).get();
		View screen = info.getWindow().getDecorView();
		assertEquals("Athletico-PR 2 x 1 Vasco da Gama", text(screen, R.id.row_jogo_nome_casa) + " " + text(screen, R.id.txtResultadoCasa)
				+ " x " + text(screen, R.id.txtResultadoVisitante) + " " + text(screen, R.id.row_jogo_nome_visitante));
		assertEquals("Arena da Baixada - Curitiba", text(screen, R.id.row_jogo_local));
		// The weekday is written out in Portuguese, from the stand-alone weekday pattern.
		assertEquals("sábado, 27/04 16:00", text(screen, R.id.row_jogo_horario));
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());

		// possession as shares of the sum; a statistic that is zero for both teams (penalties) is left out
		List<String> statistics = statistics(info);
		// 55 and 45 are each team's share of the sum of both possession values. Statistics that
		// are zero for both teams are dropped, which leaves 24 rows.
		assertEquals("55% Posse de Bola 45%", statistics.get(0));
		assertEquals("0 Cartões Vermelhos 1", statistics.get(12));
		assertEquals("2 Gols 1", statistics.get(13));
		assertEquals(24, statistics.size());

		tap(info, R.string.btn_escalacao);
		assertEquals(View.VISIBLE, info.findViewById(R.id.linearEscalacao).getVisibility());
		assertEquals("[TEC Paulo Ribeiro, GOL Marcos Teixeira, ZAG Caio Mendes [golcontra], LAT Diego Lopes, VOL Felipe Rocha [amarelo], "
				+ "MEI Gustavo Lima [gol], ATA Henrique Alves [gol], ATA Igor Santana [entrou], Substituições, "
				+ "ATA Igor Santana [entrou], MEI João Vitor [saiu]]", lineup((ListView) info.findViewById(R.id.listEscalacaoCasa)).toString());
		// The fourth row of the away lineup.
		assertEquals("LAT Mateus Nunes [vermelho]", lineup((ListView) info.findViewById(R.id.listEscalacaoVisitante)).get(3));
	}

	/**
	 * The activity requeries its managed cursors when it comes back after being stopped, and a
	 * closed one then fails it: after statistics, lineups, statistics, none may be closed.
	 */
	@Test
	public void statisticsLineupsStatisticsLeavesNoClosedCursorManaged() throws Exception {
		InformacoesJogoActivity info = matchInfo(1).get();
		tap(info, R.string.btn_escalacao);
		tap(info, R.string.btn_estatisticas);
		// Showing statistics, lineups, then statistics again leaves three managed cursors, and
		// none of them closed.
		assertEquals(3, shadowOf(info).getManagedCursors().size());
		for (Cursor managed : shadowOf(info).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	@Test
	public void aLineupEntryThatIsNoNumberFailsTheUpdate() throws Exception {
		InformacoesJogoActivity info = matchInfo(1).get();
		// Reads the normal lineup file from the data folder and serves a copy whose first "ama"
		// value is "x" instead of "0".
		String lineups = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/data"), "escalacao.json")), "UTF-8");
		serveWith("escalacao.json", lineups.replaceFirst("\"ama\": \"0\"", "\"ama\": \"x\""));
		// The update asks for confirmation in a dialog; the unparsable entry then ends in the
		// problema_arquivo toast.
		tap(info, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(context().getString(R.string.problema_arquivo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUpdateButtonDownloadsTheRoundAgain() throws Exception {
		InformacoesJogoActivity info = matchInfo(2).get();
		// Removes game SAOCAM's rows of round 1, so the counts after the update show the whole
		// round was downloaded again: 4 statistics rows and 30 lineup rows.
		StatisticsDao.getInstance(info).execute("DELETE FROM estatisticas WHERE jogo = 'SAOCAM'");
		LineupDatabase.getInstance(info).executeSql("DELETE FROM escalacao WHERE jogo = 'SAOCAM'");
		tap(info, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(4, StatisticsDao.getInstance(info).countByRound(1));
		assertEquals(30, LineupDatabase.getInstance(info).countByRound(1));
		assertFalse(statistics(info).isEmpty());
	}
}
