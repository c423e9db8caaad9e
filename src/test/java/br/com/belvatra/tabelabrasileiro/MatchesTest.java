/*
 * Drives the matches screen, reached from a standings row, from the standings' matches button, or
 * by starting it with a team id or round number as an extra. Each path first starts the standings,
 * which store the games the matches screen reads. Rows are read back as "home score x score away"
 * strings. The score dialog is driven through the latest shown dialog, so a row must be tapped
 * before typing or pressing a dialog button. A saved or cleared score is checked on screen, in the
 * standings and in the stored game.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.database.GameDao;
import app.shield.MenuConfig;

/** J4 a team's matches, J5 a round's matches, J6 editing a score; the wrap-around and the pickers. */
public class MatchesTest extends AppTestCase {

	/**
	 * Starting the standings downloads and stores the games (StandingsTest counts 30), so the
	 * helpers call it before opening a matches screen by extra.
	 */
	private static TabelaActivity table() throws Exception {
		return start(new Intent(context(), TabelaActivity.class));
	}

	/**
	 * A game without scores has empty score texts, so it reads as "Athletico-PR x Vasco da Gama",
	 * with nothing beside the x.
	 */
	private static List<String> matches(JogosActivity jogos) {
		List<String> shown = new ArrayList<String>();
		for (View row : rows(jogos.getListView())) {
			shown.add(text(row, R.id.row_jogo_nome_casa) + " " + text(row, R.id.txtResultadoCasa) + "x"
					+ text(row, R.id.txtResultadoVisitante) + " " + text(row, R.id.row_jogo_nome_visitante));
		}
		return shown;
	}

	private static String title(JogosActivity jogos) {
		return text(jogos.getWindow().getDecorView(), R.id.lblJogos);
	}

	@Test
	public void aTeamRowOpensItsMatchesByKickOff() throws Exception {
		TabelaActivity table = table();
		tapRow(table.getListView(), 0);
		JogosActivity jogos = next(table);
		assertEquals("Grêmio", title(jogos));
		assertEquals("[Grêmio 3x1 CSA, Grêmio 2x1 Bahia, Grêmio 3x0 Atlético-MG]", matches(jogos).toString());
		View first = rows(jogos.getListView()).get(0);
		assertEquals("Arena do Grêmio - Porto Alegre", text(first, R.id.row_jogo_local));
		assertEquals("domingo, 28/04/19 19:00", text(first, R.id.row_jogo_horario));
	}

	@Test
	public void teamsWrapAroundAndThePickerListsEveryTeam() throws Exception {
		table();
		// Team id 20 is the last of the 20 teams, so forward wraps to Athletico-PR and back
		// returns to Vasco da Gama.
		JogosActivity jogos = start(new Intent(context(), JogosActivity.class).putExtra("ID_TIME", 20L));
		assertEquals("Vasco da Gama", title(jogos));
		jogos.findViewById(R.id.btnAvancarJogo).performClick();
		assertEquals("Athletico-PR", title(jogos));
		jogos.findViewById(R.id.btnVoltarJogo).performClick();
		assertEquals("Vasco da Gama", title(jogos));

		jogos.findViewById(R.id.lblJogos).performClick();
		PopupMenu picker = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = picker.getMenu();
		// The title picker lists one item per team. Item 18, counted from zero, is São Paulo, and
		// picking it retitles the screen and loads that team's three games.
		assertEquals(20, menu.size());
		assertEquals("São Paulo", menu.getItem(18).getTitle());
		shadowOf(picker).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(18));
		assertEquals("São Paulo", title(jogos));
		assertEquals(3, jogos.getListAdapter().getCount());
	}

	@Test
	public void theMatchesButtonOpensTheLastUpdatedRoundAndRoundsWrapAround() throws Exception {
		TabelaActivity table = table();
		tap(table, R.string.lbl_jogos);
		JogosActivity jogos = next(table);
		// With three rounds stored, the button opens round 3 with its 10 games. Forward from the
		// last round wraps to round 1.
		assertEquals("Rodada 3", title(jogos));
		assertEquals(10, jogos.getListAdapter().getCount());

		jogos.findViewById(R.id.btnAvancarJogo).performClick();
		assertEquals("Rodada 1", title(jogos));
		assertEquals("Palmeiras 2x2 Bahia", matches(jogos).get(0));
		jogos.findViewById(R.id.btnVoltarJogo).performClick();
		assertEquals("Rodada 3", title(jogos));

		jogos.findViewById(R.id.lblJogos).performClick();
		PopupMenu picker = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(3, picker.getMenu().size());
		shadowOf(picker).getOnMenuItemClickListener().onMenuItemClick(picker.getMenu().getItem(1));
		assertEquals("Rodada 2", title(jogos));
	}

	private static JogosActivity roundOne() throws Exception {
		table();
		// The extra "rodada" opens a round instead of a team. In round 1, row 1 is game 1 and row
		// 0 is game 4, as the assertions below show.
		return start(new Intent(context(), JogosActivity.class).putExtra("rodada", 1L));
	}

	/**
	 * Fills both score fields of the last dialog shown, so a row must have been tapped first.
	 */
	private static void typeScore(String home, String away) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtResultadoCasa)).setText(home);
		((EditText) dialog.findViewById(R.id.txtResultadoVisitante)).setText(away);
	}

	@Test
	public void aSavedScoreChangesTheStandings() throws Exception {
		JogosActivity jogos = roundOne();
		tapRow(jogos.getListView(), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Athletico-PR", text(dialog.findViewById(android.R.id.content), R.id.row_jogo_nome_casa));
		assertEquals("2", ((EditText) dialog.findViewById(R.id.txtResultadoCasa)).getText().toString());
		assertEquals("27/04 16:00 - Arena da Baixada - Curitiba", text(dialog.findViewById(android.R.id.content), R.id.row_jogo_local));

		long before = MenuConfig.lastUpdate;
		typeScore("0", "3");
		tapDialog(R.id.btnConfirmar);
		assertFalse(dialog.isShowing());
		assertEquals("Athletico-PR 0x3 Vasco da Gama", matches(jogos).get(1));
		// Saving a score sets MenuConfig.lastUpdate exactly 120000 ms, two minutes, earlier than
		// it was. StandingsTest shows that an update within two minutes of the last one downloads
		// nothing.
		assertEquals(before - 2 * 60000, MenuConfig.lastUpdate);

		// Reopened standings must count the saved 0x3, giving Vasco 7 points.
		TabelaActivity table = table();
		List<View> rows = rows(table.getListView());
		View vasco = null;
		for (View row : rows) {
			if (text(row, R.id.row_grupo_time_nome).equals("Vasco da Gama")) {
				vasco = row;
			}
		}
		assertEquals("7", text(vasco, R.id.row_time_pontos));
	}

	@Test
	public void anEmptyScoreKeepsTheDialogAndClearRemovesTheScores() throws Exception {
		JogosActivity jogos = roundOne();
		tapRow(jogos.getListView(), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		typeScore("1", "");
		tapDialog(R.id.btnConfirmar);
		// A blank away score keeps the dialog open with the empty-score toast and stores nothing,
		// so game 1 keeps its home score of 2.
		assertTrue(dialog.isShowing());
		assertEquals(context().getString(R.string.msg_placar_vazio), ShadowToast.getTextOfLatestToast());
		assertEquals(2, GameDao.getInstance(jogos).findById(1).getHomeScore());

		tapDialog(R.id.btnLimpar);
		assertFalse(dialog.isShowing());
		assertEquals("Athletico-PR x Vasco da Gama", matches(jogos).get(1));
		// A second GameDao, opened and closed here, reads the raw column: clearing must leave
		// resultado_casa null, not a number.
		GameDao games = new GameDao(context());
		games.ensureOpen();
		Cursor game = games.query("_id = 1", null, null);
		game.moveToFirst();
		assertNull(game.getString(game.getColumnIndex("resultado_casa")));
		game.close();
		games.close();

		// Row 0 is game 4, and the info button passes that id on as the long extra ID_JOGO.
		tapRow(jogos.getListView(), 0);
		tapDialog(R.id.btnCancelar);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tapRow(jogos.getListView(), 0);
		tapDialog(R.id.btnInfos);
		Intent info = shadowOf(jogos).getNextStartedActivity();
		assertEquals(InformacoesJogoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(4L, info.getLongExtra("ID_JOGO", 0));
	}
}
