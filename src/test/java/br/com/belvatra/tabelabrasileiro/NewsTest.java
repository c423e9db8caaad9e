/*
 * Walks the news screens from the standings: the feed buttons, a feed's item list, one item, and
 * its site in a WebView. Before each test the default time zone is set to America/Sao_Paulo, and
 * afterwards it is put back, because item dates are shown as local times. The team-feed buttons
 * appear only once a favourite team is saved through ShieldHelper. A feed button pressed offline
 * only shows a toast.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.shield.ShieldHelper;
import noticias.AberturaNoticiasActivity;
import noticias.ExibeNoticiaActivity;
import noticias.ListRSSItemsActivity;
import noticias.WebViewActivity;

/** J13 news: the feed buttons, a feed's items, an item, its site in the WebView. */
public class NewsTest extends AppTestCase {

	/**
	 * The default zone found before the test, restored after it so the other tests keep their own.
	 */
	private TimeZone zone;

	@Before
	public void brasilia() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Opens the news from the standings' news label and returns the screen that tap started.
	 */
	private static AberturaNoticiasActivity news() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		tap(table, R.string.lbl_titulo_noticias);
		return next(table);
	}

	/**
	 * Each row reads as "title | date | text". The third view, R.id.link, holds the item's
	 * description, as the assertions show.
	 */
	private static List<String> items(ListRSSItemsActivity feed) {
		List<String> shown = new ArrayList<String>();
		for (View row : rows(feed.getListView())) {
			shown.add(text(row, R.id.title) + " | " + text(row, R.id.pub_date) + " | " + text(row, R.id.link));
		}
		return shown;
	}

	@Test
	public void aFeedListsItsItemsAndAnItemOpensItsSiteInTheWebView() throws Exception {
		AberturaNoticiasActivity news = news();
		// With no favourite team saved, the team-feed buttons stay hidden.
		assertEquals(View.GONE, news.findViewById(R.id.linear_seu_time).getVisibility());
		tap(news, R.string.lbl_futnet);
		ListRSSItemsActivity feed = next(news);
		assertEquals("Notícias - Futnet", text(feed.getWindow().getDecorView(), R.id.lblTituloListRss));
		List<String> items = items(feed);
		assertEquals(2, items.size());
		assertEquals("Rodada tem clássico paulista no domingo | sáb., 11/05/2019 10:00 | "
				+ "Palmeiras e São Paulo se enfrentam no Allianz Parque pela terceira rodada do Brasileirão.", items.get(0));
		// over 100 characters, the description is cut to 97 and ".."
		assertEquals("Elenco rubro-negro fez o último treino antes da viagem a Goiânia, com a presença de todos os titu..",
				items.get(1).split(" \\| ")[2]);

		tapRow(feed.getListView(), 1);
		ExibeNoticiaActivity item = next(feed);
		assertEquals("Flamengo treina para encarar o Goiás", text(item.getWindow().getDecorView(), R.id.lblTitulo));
		assertEquals("Futnet", text(item.getWindow().getDecorView(), R.id.lblTituloExibeNoticia));
		// The item screen shows the whole description, 146 characters, where the list cut it to 97
		// and two dots.
		assertEquals(146, text(item.getWindow().getDecorView(), R.id.lblDescricao).length());
		tap(item, R.string.btn_visitar_site);
		WebViewActivity site = next(item);
		assertEquals("http://www.futnet.com.br/noticia/2", shadowOf((WebView) site.findViewById(R.id.webpage)).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkAFeedButtonOnlyToasts() throws Exception {
		AberturaNoticiasActivity news = news();
		// The network goes off only after the news screen is open, so the test exercises the feed
		// button's own check.
		offline();
		tap(news, R.string.lbl_goal);
		assertNull(shadowOf(news).getNextStartedActivity());
		assertEquals(news.getString(R.string.lbl_semconexao), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googleAndGoalFeedsAreDecodedAgainAndTheTeamFeedsListTheFavouritesNews() throws Exception {
		ShieldHelper.saveFavoriteTeam(context(), "SAO");
		AberturaNoticiasActivity news = news();
		assertEquals(View.VISIBLE, news.findViewById(R.id.linear_seu_time).getVisibility());
		View teamButtons = news.findViewById(R.id.linear_seu_time);
		// The team buttons are found by label inside linear_seu_time, and settle() lets the
		// download finish before the feed screen is read.
		find(teamButtons, news.getString(R.string.lbl_google)).performClick();
		settle();
		List<String> google = items(next(news));
		assertEquals(3, google.size());
		assertEquals("São Paulo prepara time para o clássico", google.get(1).split(" \\| ")[0]);

		find(teamButtons, news.getString(R.string.lbl_uol)).performClick();
		settle();
		assertEquals(2, items(next(news)).size());

		tap(news, R.string.lbl_goal);
		assertEquals("Os artilheiros do Brasileirão até aqui", items(next(news)).get(0).split(" \\| ")[0]);
	}

	@Test
	public void aFailedDownloadListsNothingAndANonWebLinkIsNotLoaded() throws Exception {
		ShieldHelper.saveFavoriteTeam(context(), "AVA");
		AberturaNoticiasActivity news = news();
		find(news.findViewById(R.id.linear_seu_time), news.getString(R.string.lbl_uol)).performClick();
		settle();
		ListRSSItemsActivity feed = next(news);
		// With "AVA" as the favourite, the UOL feed's download fails and the list has no items.
		assertEquals(0, feed.getListAdapter().getCount());

		WebViewActivity site = start(new Intent(context(), WebViewActivity.class).putExtra("page_url", "market://details?id=x"));
		// A market: link is not loaded into the WebView, so its last loaded URL stays null.
		assertNull(shadowOf((WebView) site.findViewById(R.id.webpage)).getLastLoadedUrl());
	}
}
