/*
 * Checks the top-scorers screen, opened from the standings or started directly with a club code in
 * COD_TIME. Rows read as "goals name". Opening with no players stored downloads them and toasts
 * the updated message. The update button downloads again after the dialog is confirmed. A player
 * whose goals are not a number fails the update with the file-problem toast.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.database.PlayerDao;

/** J8 top scorers: downloaded when none are stored, ranked, filtered by club. */
public class ScorersTest extends AppTestCase {

	private static List<String> scorers(ArtilhariaActivity scorers) {
		List<String> shown = new ArrayList<String>();
		for (View row : rows(scorers.getListView())) {
			shown.add(text(row, R.id.row_gols) + " " + text(row, R.id.row_jogador));
		}
		return shown;
	}

	@Test
	public void theScorersButtonListsTheDownloadedPlayersByGoalsWithTheTopThreeHighlighted() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		tap(table, R.string.btn_artilharia);
		ArtilhariaActivity scorers = next(table);
		List<String> shown = scorers(scorers);
		// Twelve players, most goals first: 4 at the top, 1 at the bottom.
		assertEquals(12, shown.size());
		assertEquals("4 Henrique Alves", shown.get(0));
		assertTrue(shown.get(11).startsWith("1 "));
		List<View> rows = rows(scorers.getListView());
		// Rows 0 to 2, the top three, carry the green band, while row 3 has colour 0, no band.
		assertEquals(scorers.getColor(R.color.verde_fundo_tabela), ((ColorDrawable) rows.get(2).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) rows.get(3).getBackground()).getColor());
		assertEquals(context().getString(R.string.result_atualizado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aClubsScorersAreOnlyItsOwnAndTheUpdateButtonDownloadsThemAgain() throws Exception {
		ArtilhariaActivity scorers = start(new Intent(context(), ArtilhariaActivity.class).putExtra("COD_TIME", "CAP"));
		assertEquals("[4 Henrique Alves, 3 Gustavo Lima, 1 Marco Ruben]", scorers(scorers).toString());

		// Deleting one stored player and updating brings the count back to 12 and the club's list
		// back to three names.
		PlayerDao.getInstance(scorers).execute("DELETE FROM jogadores WHERE nome = 'Marco Ruben'");
		tap(scorers, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(12, PlayerDao.getInstance(scorers).countPlayers());
		assertEquals(3, scorers(scorers).size());

		// A goals value of "x" cannot be read as a number.
		serveWith("jogadores.json", "[{\"gols\": \"x\", \"nome\": \"Marco Ruben\", \"cod_time\": \"CAP\"}]");
		tap(scorers, R.string.btn_atualizar);
		tapDialog(R.id.btnConfirmar);
		assertEquals(context().getString(R.string.problema_arquivo), ShadowToast.getTextOfLatestToast());
	}
}
