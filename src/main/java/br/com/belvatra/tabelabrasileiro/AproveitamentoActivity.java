/*
 * Shows a list built from the team store's home and away statistics, with ad banners above and
 * below. onCreate opens the TeamDao and then calls loadList, which swaps in a fresh cursor and
 * adapter; onDestroy closes the cursor before the DAO that produced it.
 */
package br.com.belvatra.tabelabrasileiro;

import adapters.AproveitamentoAdapter;
import app.database.TeamDao;
import app.shield.AdsHelper;
import app.shield.MenuConfig;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class AproveitamentoActivity extends ListActivity
{
	private TeamDao teamDatabase;
	private Cursor cursor = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aproveitamento);

		AdsHelper.showBanner(
				(LinearLayout) findViewById(R.id.bannerTop),
				(LinearLayout) findViewById(R.id.bannerBottom),
				R.string.id_editor_aproveitamento);

		teamDatabase = new TeamDao(this);
		teamDatabase.ensureOpen();
		
		loadList();
	}

	public void loadList()
	{
		// Releasing the previous cursor first lets loadList be called again without leaving the
		// old one open or still managed by the activity.
		if (cursor != null)
		{
			stopManagingCursor(cursor);
			cursor.close();
		}

		cursor = teamDatabase.getHomeAwayStats();
		startManagingCursor(cursor);
		setListAdapter(new AproveitamentoAdapter(this, cursor));
	}
	
	@Override
	public void finish()
	{
		MenuConfig.interstitialDue = true;
		super.finish();
	}

	@Override
	protected void onResume()
	{
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Managing stops before the close so the activity does not touch a closed cursor.
		if (cursor != null)
		{
			stopManagingCursor(cursor);
			cursor.close();
		}
		if (teamDatabase != null)
		{
			teamDatabase.close();
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
}
