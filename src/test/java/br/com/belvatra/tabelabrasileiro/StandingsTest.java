/*
 * Covers the launcher and the standings screen: the launch count, the downloaded games, their
 * ranking and colour bands, the update button, and the banner and interstitial ads. An update
 * means tapping update, then confirming or cancelling in the dialog. A download is skipped when
 * MenuConfig.lastUpdate is within two minutes, so tests set it to 0 to force one. serveWith
 * replaces the served JSON to feed a crafted game, and MenuConfig's static flags carry the ad
 * state from the launcher to the standings.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.GameDao;
import app.database.TeamDao;
import app.shield.MenuConfig;
import standin.StandInServer;

/** J1 start, J2 standings, J3 update, J16 ads; the standings order and TableUpdater's rules. */
public class StandingsTest extends AppTestCase {

	private static TabelaActivity table() throws Exception {
		return start(new Intent(context(), TabelaActivity.class));
	}

	@Test
	public void launcherCountsLaunchesAndOpensTheStandings() throws Exception {
		// Four launches: the count in VEZES_ABRIU_APP stops at 3, and the interstitial becomes due
		// only on the fourth launch.
		for (int launch = 1; launch <= 4; launch++) {
			SplashInicialActivity splash = launch();
			assertTrue(splash.isFinishing());
			assertEquals(TabelaActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertEquals(Math.min(launch, 3), PreferenceManager.getDefaultSharedPreferences(splash).getInt("VEZES_ABRIU_APP", 0));
			assertEquals(launch == 4, MenuConfig.interstitialDue);
		}
	}

	@Test
	public void standingsShowTheDownloadedGamesRankedWithColouredBands() throws Exception {
		TabelaActivity table = table();
		// Starting the standings downloads 30 games, three rounds of ten.
		assertEquals(30, GameDao.getInstance(table).count());
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());

		List<View> rows = rows(table.getListView());
		assertEquals(20, rows.size());
		// points, then wins, goal difference and goals for: Goiás and Palmeiras tie on all but goals for
		assertEquals("Grêmio", text(rows.get(0), R.id.row_grupo_time_nome));
		// Cells run position, team, points, played, wins, draws, losses, goals for, goals against
		// and goal difference. Goiás (5 for) ranks above Palmeiras (4 for): both have 7 points, 2
		// wins and +2.
		assertEquals("[1, Grêmio, 9, 3, 3, 0, 0, 8, 2, 6]", cells(rows.get(0)));
		assertEquals("[2, Goiás, 7, 3, 2, 1, 0, 5, 3, 2]", cells(rows.get(1)));
		assertEquals("[3, Palmeiras, 7, 3, 2, 1, 0, 4, 2, 2]", cells(rows.get(2)));
		// Fortaleza, with 6 points from two games, ranks below the 7-point teams.
		assertEquals("[4, Fortaleza, 6, 2, 2, 0, 0, 9, 1, 8]", cells(rows.get(3)));
		assertEquals("[20, Chapecoense, 0, 2, 0, 0, 2, 0, 6, -6]", cells(rows.get(19)));

		int[] bands = { R.color.verde_fundo_tabela, R.color.verde_fraco_fundo_tabela, android.R.color.transparent, R.color.vermelho_fundo_tabela };
		// Only the two ends of each range are checked: rows 0 and 2 green, 3 and 5 light green, 6
		// and 15 transparent, 16 and 19 red.
		int[][] positions = { { 0, 2 }, { 3, 5 }, { 6, 15 }, { 16, 19 } };
		for (int band = 0; band < bands.length; band++) {
			for (int position : positions[band]) {
				assertEquals(table.getColor(bands[band]), ((ColorDrawable) rows.get(position).getBackground()).getColor());
			}
		}
	}

	private static String cells(View row) {
		int[] ids = { R.id.row_time_posicao, R.id.row_grupo_time_nome, R.id.row_time_pontos, R.id.row_time_jogos, R.id.row_time_vitorias,
				R.id.row_time_empates, R.id.row_time_derrotas, R.id.row_time_gols_pro, R.id.row_time_gols_contra, R.id.row_time_saldo_gols };
		List<String> values = new ArrayList<String>();
		for (int id : ids) {
			values.add(text(row, id));
		}
		return values.toString();
	}

	@Test
	public void updateButtonDownloadsTheGamesAgainAfterConfirmation() throws Exception {
		TabelaActivity table = table();
		// The stored score 9 shows whether a download replaced the games. Setting lastUpdate to 0
		// puts the last download outside the two-minute window.
		GameDao.getInstance(table).execSql("UPDATE jogo SET resultado_casa = 9 WHERE _id = 1");
		MenuConfig.lastUpdate = 0;

		tap(table, R.string.btn_atualizar);
		tapDialog(R.id.btnCancelar);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(9, GameDao.getInstance(table).findById(1).getHomeScore());

		tap(table, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		// Confirming downloads the games again, so game 1's home score is back to the served 2.
		assertEquals(2, GameDao.getInstance(table).findById(1).getHomeScore());
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
		assertEquals("Grêmio", text(rows(table.getListView()).get(0), R.id.row_grupo_time_nome));
	}

	@Test
	public void updateWithoutNetworkShowsTheNoConnectionDialog() throws Exception {
		TabelaActivity table = table();
		offline();
		tap(table, R.string.btn_atualizar);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapDialog(R.id.btnOk);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUpdateWithinTwoMinutesOfTheLastDownloadsNothing() throws Exception {
		TabelaActivity table = table();
		// The start has just downloaded, so the confirmed update stores nothing and the 9 stays,
		// yet the updated toast still shows.
		GameDao.getInstance(table).execSql("UPDATE jogo SET resultado_casa = 9 WHERE _id = 1");
		tap(table, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(9, GameDao.getInstance(table).findById(1).getHomeScore());
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
	}

	/** A game of round 1 between these clubs, as the server sends it, without venue or scores. */
	private static JSONObject game(String home, String away) throws Exception {
		return new JSONObject().put("rodada", "1").put("data", "2019-04-27 16:00:00").put("c_cod", home).put("v_cod", away);
	}

	/** Serves this one game as all the games and confirms an update of the standings. */
	private static void updateServing(TabelaActivity table, JSONObject game) throws Exception {
		// Replaces the served games file with this single game and zeroes lastUpdate so that the
		// confirmed update downloads.
		serveWith("jogos.json", new JSONArray().put(game).toString());
		MenuConfig.lastUpdate = 0;
		tap(table, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
	}

	@Test
	public void anUnknownClubCodeFailsTheUpdateAndKeepsTheStoredGamesAndARetryDownloadsAtOnce() throws Exception {
		TabelaActivity table = table();
		updateServing(table, game("XXX", "VAS").put("campo", "Estádio").put("cidade", "Cidade"));
		assertEquals(context().getString(R.string.problema_arquivo), ShadowToast.getTextOfLatestToast());
		// A failed update leaves all 30 stored games in place.
		assertEquals(30, GameDao.getInstance(table).count());

		// After StandInServer.start() the original games are served again, as the score of 2
		// shows. The retry downloads at once without resetting lastUpdate, so a failed update does
		// not start the two-minute wait.
		StandInServer.start();
		GameDao.getInstance(table).execSql("UPDATE jogo SET resultado_casa = 9 WHERE _id = 1");
		tap(table, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(2, GameDao.getInstance(table).findById(1).getHomeScore());
	}

	@Test
	public void aGameWithoutVenueIsStoredAndAScoreThatIsNoNumberFailsTheUpdate() throws Exception {
		TabelaActivity table = table();
		updateServing(table, game("CAP", "VAS"));
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
		// A successful update replaces all games: one served game leaves one stored, with an empty
		// location where campo and cidade were missing.
		assertEquals(1, GameDao.getInstance(table).count());
		assertEquals("", GameDao.getInstance(table).findById(1).getLocation());

		updateServing(table, game("CAP", "VAS").put("c_resu", "x").put("v_resu", "1"));
		assertEquals(context().getString(R.string.problema_arquivo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void standingsBreakTiesByWinsAndCountUnplayedGamesAsNothing() throws Exception {
		GameDao games = GameDao.getInstance(context());
		// Games are inserted straight into the database and read through TeamDao, with no screen
		// and no download.
		games.insertBatch(new String[][] {
				{ "1", "2019-04-27 16:00:00", "1", "2", "1", "", "1", "1", "0" },
				{ "2", "2019-04-27 16:00:00", "3", "4", "1", "", "1", "0", "0" },
				{ "3", "2019-05-04 16:00:00", "5", "3", "1", "", "2", "0", "0" },
				{ "4", "2019-05-11 16:00:00", "3", "6", "1", "", "3", "0", "0" },
				{ "5", "2019-05-11 16:00:00", "7", "8", "", "", "3", "", "" } });
		TeamDao teams = new TeamDao(context());
		teams.ensureOpen();
		Cursor standings = teams.getStandings();
		List<String> order = new ArrayList<String>();
		while (standings.moveToNext()) {
			order.add(standings.getString(standings.getColumnIndex("codigo")) + ":" + standings.getInt(standings.getColumnIndex("pontos"))
					+ ":" + standings.getInt(standings.getColumnIndex("jogos")));
		}
		standings.close();
		teams.close();
		// CAP won once and AVA drew three times: the same points, the win first; the unplayed game
		// of CEA and CHA counts nothing and ranks them below CAM's defeat
		assertEquals("CAP:3:1", order.get(0));
		assertEquals("AVA:3:3", order.get(1));
		assertEquals("CAM:0:1", order.get(5));
		// CEA and CHA tie on everything, so only their pair of places is checked, as a set.
		assertEquals(new HashSet<String>(Arrays.asList("CEA:0:0", "CHA:0:0")), new HashSet<String>(order.subList(6, 8)));
	}

	@Test
	public void bannerAlternatesByMonthAndTheInterstitialShowsOnceFromTheFourthLaunch() throws Exception {
		// Set before the screen is built, as the launcher sets it on the fourth launch.
		MenuConfig.interstitialDue = true;
		ActivityController<TabelaActivity> controller = Robolectric.buildActivity(TabelaActivity.class).setup();
		settle();
		TabelaActivity table = controller.get();
		// Date.getMonth counts from 0, so May gives 4 + 1 = 5, an odd month, and the top banner
		// shows. An even month shows the bottom one.
		boolean oddMonth = (new Date().getMonth() + 1) % 2 == 1;
		LinearLayout top = (LinearLayout) table.findViewById(R.id.bannerTop);
		LinearLayout bottom = (LinearLayout) table.findViewById(R.id.bannerBottom);
		assertEquals(oddMonth, top.getVisibility() == View.VISIBLE);
		assertEquals(!oddMonth, bottom.getVisibility() == View.VISIBLE);
		assertEquals(1, (oddMonth ? top : bottom).getChildCount());

		// The interstitial is not shown on the first start, only when the screen resumes after
		// another screen.
		assertFalse(MenuConfig.interstitialShown);
		returnFromAnotherScreen(controller);
		assertTrue(MenuConfig.interstitialShown);
	}

	@Test
	public void noInterstitialBeforeTheFourthLaunch() throws Exception {
		ActivityController<TabelaActivity> controller = Robolectric.buildActivity(TabelaActivity.class).setup();
		settle();
		returnFromAnotherScreen(controller);
		assertFalse(MenuConfig.interstitialShown);
	}

	private static void returnFromAnotherScreen(ActivityController<TabelaActivity> controller) throws Exception {
		// Stops the screen, opens the matches from it and finishes that screen, then restarts and
		// resumes as on coming back from another screen. settle() runs what the resume queued.
		controller.pause().stop();
		tap(controller.get(), R.string.lbl_jogos);
		next(controller.get()).finish();
		controller.restart().start().resume();
		settle();
	}
}
