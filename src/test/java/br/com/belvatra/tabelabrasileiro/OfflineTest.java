/*
 * Starts the standings once with network so games are stored, saves a favourite team, then cuts
 * the network and presses update on four screens in turn. ShadowDialog is reset after each screen
 * starts, so the dialog found after the tap is the one update opened. The no-connection dialog is
 * recognised by its OK button. Last, the team screen's news button must only toast.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.shield.ShieldHelper;

/** Each screen's "no network" path: the no-connection dialog, or a toast for the news. */
public class OfflineTest extends AppTestCase {

	@Test
	public void withoutNetworkEveryUpdateShowsTheNoConnectionDialogAndTeamNewsToast() throws Exception {
		start(new Intent(context(), TabelaActivity.class));
		ShieldHelper.saveFavoriteTeam(context(), "FLA");
		offline();
		Intent[] screens = { new Intent(context(), JogosActivity.class).putExtra("rodada", 1L),
				new Intent(context(), InformacoesJogoActivity.class).putExtra("ID_JOGO", 1L),
				new Intent(context(), ArtilhariaActivity.class), new Intent(context(), TorcidometroActivity.class) };
		for (Intent intent : screens) {
			Activity screen = start(intent);
			ShadowDialog.reset();
			tap(screen, R.string.btn_atualizar);
			// The screen's class name is the failure message, naming the screen that showed no
			// dialog.
			assertNotNull(intent.getComponent().getClassName(), ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
		}

		SeuTimeActivity team = start(new Intent(context(), SeuTimeActivity.class));
		tap(team, R.string.lbl_google);
		assertNull(shadowOf(team).getNextStartedActivity());
		assertEquals(team.getString(R.string.lbl_semconexao), ShadowToast.getTextOfLatestToast());
	}
}
