/*
 * Tests the favourite-team flow from the chooser dialog to the team screen and its buttons. Fan
 * counts are read straight from the server through ApiClient before and after each pick; votes are
 * sent in the background, so fansAfterVote polls until the count reaches the expected value. pick
 * clicks a shield in the latest dialog by its tag, and press taps a button and returns the intent
 * it started, or null. Tests with a saved team call ShieldHelper.saveFavoriteTeam before starting
 * the screen.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.shield.MenuConfig;
import app.shield.ShieldHelper;
import data.remote.ApiClient;
import noticias.ListRSSItemsActivity;

/** J12 the favourite team: the chooser, the server's fan count, the team's screen and buttons. */
public class FavouriteTeamTest extends AppTestCase {

	/**
	 * Throws an AssertionError naming the code when the server has no count for it.
	 */
	private static int fans(String code) throws Exception {
		JSONArray counts = ApiClient.getInstance(context()).getTorcidometro();
		for (int i = 0; i < counts.length(); i++) {
			if (counts.getJSONObject(i).getString("cod_time").equals(code)) {
				return counts.getJSONObject(i).getInt("total");
			}
		}
		throw new AssertionError(code);
	}

	/** The server's count once the vote, sent in the background, has reached it (at most 5 s). */
	private static int fansAfterVote(String code, int expected) throws Exception {
		// Polls every 100 ms up to 50 times, 5 s in all, and returns the last value read even if
		// it never matched, so the caller's assertion shows the actual count.
		for (int wait = 0; wait < 50 && fans(code) != expected; wait++) {
			Thread.sleep(100);
		}
		return fans(code);
	}

	/**
	 * Counts every ImageView in the tree, taken as a leaf; the chooser has one per club, 20.
	 */
	private static int shields(View view) {
		if (view instanceof ImageView) {
			return 1;
		}
		int count = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += shields(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	/**
	 * Shields are tagged with the lower-case club code, e.g. "fla".
	 */
	private static void pick(String code) throws Exception {
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(code).performClick();
		settle();
	}

	private static Intent press(SeuTimeActivity screen, int button) throws Exception {
		tap(screen, button);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void pickingAFavouriteSavesItTellsTheServerAndShowsItsScreen() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		table.findViewById(R.id.btnTime).performClick();
		SeuTimeActivity screen = next(table);

		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(20, shields(chooser.getWindow().getDecorView()));
		ImageView flamengo = (ImageView) chooser.getWindow().getDecorView().findViewWithTag("fla");
		// The shield bitmap is 140 px high.
		assertEquals(140, ((BitmapDrawable) flamengo.getDrawable()).getBitmap().getHeight());
		// With no team saved yet, back does not close the chooser.
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chooser.isShowing());

		int flamengoFans = fans("FLA");
		pick("fla");
		assertFalse(chooser.isShowing());
		assertEquals("FLA", ShieldHelper.loadFavoriteTeam(screen));
		assertEquals(flamengoFans + 1, fansAfterVote("FLA", flamengoFans + 1));
		assertEquals("Flamengo", text(screen.getWindow().getDecorView(), R.id.lblSeuTime));

		int saoPauloFans = fans("SAO");
		tap(screen, R.string.btn_mudar_time);
		pick("sao");
		// Moving the vote from FLA to SAO brings FLA back to its first count and adds one to SAO.
		assertEquals(flamengoFans, fansAfterVote("FLA", flamengoFans));
		assertEquals(saoPauloFans + 1, fansAfterVote("SAO", saoPauloFans + 1));
		assertEquals("São Paulo", text(screen.getWindow().getDecorView(), R.id.lblSeuTime));

		assertEquals("SAO", press(screen, R.string.btn_artilharia).getStringExtra("COD_TIME"));
		// São Paulo is the nineteenth seeded club, so its id is 19.
		assertEquals(19L, press(screen, R.string.lbl_jogos).getLongExtra("ID_TIME", 0));
		assertEquals(TitulosActivity.class.getName(), press(screen, R.string.menu_trofeus).getComponent().getClassName());
		Intent google = press(screen, R.string.lbl_google);
		assertEquals(ListRSSItemsActivity.class.getName(), google.getComponent().getClassName());
		// The query uses the name as Team.getSlug gives it, "sao-paulo".
		assertTrue(google.getStringExtra(MenuConfig.urlKey).startsWith("http://news.google.com.br/news?q=sao-paulo&"));
		assertEquals("http://rss.esporte.uol.com.br/futebol/clubes/sao-paulo.xml", press(screen, R.string.lbl_uol).getStringExtra(MenuConfig.urlKey));

		TabelaActivity back = start(new Intent(context(), TabelaActivity.class));
		// Once a team is chosen, the standings' team button no longer shows the default shield
		// escudo_iii.
		assertNotEquals(R.drawable.escudo_iii, shadowOf(((ImageView) back.findViewById(R.id.btnTime)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pickingTheSameTeamAgainTellsTheServerNothingAndBackThenCloses() throws Exception {
		ShieldHelper.saveFavoriteTeam(context(), "FLA");
		SeuTimeActivity screen = start(new Intent(context(), SeuTimeActivity.class));
		assertEquals("Flamengo", text(screen.getWindow().getDecorView(), R.id.lblSeuTime));
		int flamengoFans = fans("FLA");
		tap(screen, R.string.btn_mudar_time);
		pick("fla");
		// Read at once rather than polled: choosing the same team again sends no vote.
		assertEquals(flamengoFans, fans("FLA"));

		tap(screen, R.string.btn_mudar_time);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// With a team saved, back closes the chooser.
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(chooser.isShowing());
	}

	@Test
	public void withASavedCodeOfNoTeamTheChooserClosesAndTheTeamButtonsOpenNothing() throws Exception {
		// "XYZ" matches no club: back still closes the chooser, and every team button starts
		// nothing.
		ShieldHelper.saveFavoriteTeam(context(), "XYZ");
		SeuTimeActivity screen = start(new Intent(context(), SeuTimeActivity.class));
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(chooser.isShowing());
		for (int button : new int[] { R.string.btn_artilharia, R.string.lbl_jogos, R.string.menu_trofeus, R.string.lbl_google, R.string.lbl_uol }) {
			assertNull(press(screen, button));
		}
	}
}
