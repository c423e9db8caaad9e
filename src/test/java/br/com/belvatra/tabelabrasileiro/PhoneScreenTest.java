package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The standings drawn at a phone's size, with real text measures. Native graphics run in a sandbox
 * of their own, where the stand-in server of the other tests can't be started again: the screen's
 * downloads are left unrun, as the layout doesn't depend on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenTest {

	@Test
	public void theBannerLeavesTheListItsRoomAndTheUpdateButtonShowsItsWordOnOneLine() {
		ShadowPausedAsyncTask.overrideExecutor(work -> { });
		TabelaActivity table = Robolectric.buildActivity(TabelaActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView update = (TextView) AppTestCase.find(table.getWindow().getDecorView(), table.getString(R.string.btn_atualizar));
		assertTrue(table.getListView().getHeight() > 1000);
		assertEquals(1, update.getLineCount());
	}
}
