/*
 * Checks how ShieldHelper fills an ImageView with a team's shield. Standings rows trigger shield
 * downloads, which settle() completes. A download is stored under escudo_ plus the lower-case club
 * code, or under escudo_provisorio_ plus the code when the served times.json sets applyesc to
 * false. A stored shield wins over a provisional one, and a code with nothing stored or served
 * falls back to the escudo_iii drawable.
 */
package br.com.belvatra.tabelabrasileiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

import app.shield.ShieldHelper;

/** J14 team shields: downloaded when none is stored; the stored, provisional and default order. */
public class ShieldsTest extends AppTestCase {

	/**
	 * The bitmap width tells which image is shown: the served one is 100 pixels wide, and the ones
	 * saved here are 20 or 30.
	 */
	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Encodes a black size-by-size RGB PNG with the JVM's ImageIO, to save as a shield without any
	 * download.
	 */
	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	@Test
	public void standingsRowsShowTheShieldsTheyDownload() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		// Reading the rows once lays them out and starts their downloads. The rows are read again
		// after settle() to see the loaded images.
		rows(table.getListView());
		settle();
		ImageView gremio = (ImageView) rows(table.getListView()).get(0).findViewById(R.id.row_grupo_time_bandeira);
		assertNotNull(ShieldHelper.readObject(table, "escudo_gre"));
		assertEquals(100, width(gremio));
		assertNotEquals(R.drawable.escudo_iii, shadowOf(gremio.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withShieldsNotFinalTheDownloadIsKeptAsProvisional() throws Exception {
		// Reads the served times.json from the folder named by the standin.data property and
		// serves it again with applyesc set to false.
		JSONObject settings = new JSONObject(new String(java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("standin.data"), "times.json").toPath()), "UTF-8"));
		serveWith("times.json", settings.put("applyesc", false).toString());
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		ImageView view = new ImageView(table);
		ShieldHelper.loadShield(table, view, "FLA");
		settle();
		assertNull(ShieldHelper.readObject(table, "escudo_fla"));
		assertNotNull(ShieldHelper.readObject(table, "escudo_provisorio_fla"));
		assertEquals(100, width(view));
	}

	@Test
	public void aStoredShieldWinsOverAProvisionalOneAndTheDefaultComesLast() throws Exception {
		TabelaActivity table = start(new Intent(context(), TabelaActivity.class));
		ImageView view = new ImageView(table);
		ShieldHelper.saveBytes(table, "escudo_provisorio_cap", png(20));
		ShieldHelper.loadTeamShield(table, view, "CAP");
		assertEquals(20, width(view));
		ShieldHelper.saveBytes(table, "escudo_cap", png(30));
		ShieldHelper.loadTeamShield(table, view, "CAP");
		assertEquals(30, width(view));

		// XYZ is not a known club, so nothing is stored and the default drawable stays.
		ShieldHelper.loadShield(table, view, "XYZ");
		settle();
		assertNull(ShieldHelper.readObject(table, "escudo_xyz"));
		assertEquals(R.drawable.escudo_iii, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
