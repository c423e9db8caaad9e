/*
 * Tests the drawer menu of the standings screen. openDrawer taps the menu button and then steps
 * the slide frame by frame; choose taps one entry by position and returns the intent the screen
 * started, or null if it started none. The first test checks all nine entries and where each
 * leads. The second lets only a web browser resolve and has Robolectric check activities, so the
 * rating and suggestion entries take their fallbacks.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J15 the drawer menu: its entries and what each starts, with the fallbacks. */
public class DrawerTest extends AppTestCase {

	private static TabelaActivity openDrawer() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		tap(table, R.string.btn_menu);
		// the slide runs on drawing frames, which Robolectric does not draw
		for (int frame = 0; frame < 60; frame++) {
			table.findViewById(R.id.drawer_layout).computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return table;
	}

	/**
	 * tapRow settles, so whatever the entry starts has already been recorded when the next started
	 * intent is read.
	 */
	private static Intent choose(TabelaActivity table, int entry) throws Exception {
		tapRow((ListView) table.findViewById(R.id.left_drawer), entry);
		return shadowOf(table).getNextStartedActivity();
	}

	@Test
	public void theMenuButtonOpensNineEntriesThatStartTheirScreens() throws Exception {
		TabelaActivity table = openDrawer();
		assertTrue(((DrawerLayout) table.findViewById(R.id.drawer_layout)).isDrawerOpen(table.findViewById(R.id.left_drawer)));
		List<View> entries = rows((ListView) table.findViewById(R.id.left_drawer));
		assertEquals(9, entries.size());
		assertEquals(table.getString(R.string.menu_torcidometro), text(entries.get(2), R.id.txtTitulo));
		assertEquals(R.drawable.ic_torcidometro, shadowOf(((ImageView) entries.get(2).findViewById(R.id.viewImg)).getDrawable()).getCreatedFromResId());

		// Entries 0 to 3 open the app's own screens in this order.
		Class<?>[] screens = { SeuTimeActivity.class, AproveitamentoActivity.class, TorcidometroActivity.class, TimesTitulosActivity.class };
		for (int entry = 0; entry < screens.length; entry++) {
			assertEquals(screens[entry].getName(), choose(table, entry).getComponent().getClassName());
		}
		// Entry 4 opens the store through a market: URI; entries 5 and 6 wrap their intents in a
		// chooser.
		assertEquals("market://details?id=br.com.belvatra.tabelabrasileiro", choose(table, 4).getDataString());
		Intent share = choose(table, 5);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=br.com.belvatra.tabelabrasileiro",
				share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = choose(table, 6);
		assertEquals("message/rfc822", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		assertEquals(Intent.ACTION_VIEW, choose(table, 7).getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", choose(table, 8).getDataString());
	}

	@Test
	public void withoutStoreOrMailAppsRatingOpensTheWebStoreAndSuggestionsToast() throws Exception {
		TabelaActivity table = openDrawer();
		// Registers a handler only for the web store link; with checkActivities(true), starting
		// any other intent that nothing resolves throws instead of being recorded.
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=br.com.belvatra.tabelabrasileiro")), browser());
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		// The market: URI has no handler, so the rating entry opens the web link instead.
		assertEquals("http://play.google.com/store/apps/details?id=br.com.belvatra.tabelabrasileiro", choose(table, 4).getDataString());
		// No mail app resolves: nothing is started and a toast is shown instead.
		assertNull(choose(table, 6));
		assertEquals(table.getString(R.string.cliente_email), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A minimal ResolveInfo, with just a package and activity name, is enough for the package
	 * manager to report a handler.
	 */
	private static ResolveInfo browser() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser.example";
		info.activityInfo.name = "Browser";
		return info;
	}
}
