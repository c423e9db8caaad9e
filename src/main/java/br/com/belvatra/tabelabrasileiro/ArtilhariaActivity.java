/*
 * Lists top scorers from the local player store, sorted by goals and optionally limited to one
 * team passed in as COD_TIME, and refreshes that store from the remote API. loadScorers builds the
 * cursor and adapter. onClickAtualizar asks for confirmation, startUpdate checks the network and
 * launches ScorersUpdateTask, and the task downloads, replaces the stored rows and reloads the
 * list on the UI thread. An empty store triggers the same download at creation without asking. The
 * cursor and the DAO are closed in onDestroy.
 */
package br.com.belvatra.tabelabrasileiro;

import adapters.ArtilhariaAdapter;
import app.database.PlayerDao;
import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;
import data.remote.ApiClient;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

public class ArtilhariaActivity extends ListActivity
{
	private PlayerDao scorersDatabase;
	private Cursor cursor = null;
	/**
	 * Empty means all teams; loadScorers uses it to choose between the unfiltered and the
	 * team-filtered query.
	 */
	private String teamCode = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artilharia);

		AdsHelper.showBanner(
				(LinearLayout) findViewById(R.id.bannerTop),
				(LinearLayout) findViewById(R.id.bannerBottom),
				R.string.id_editor_artilharia);

		scorersDatabase = new PlayerDao(this);
		scorersDatabase.open();

		Intent intent = getIntent();
		if (intent.getExtras() != null)
		{
			teamCode = intent.getExtras().getString("COD_TIME");
		}

		loadScorers(teamCode);

		// With no stored players the download starts straight away, skipping the confirmation
		// dialog; until it finishes, the list shown comes from the empty store.
		if (PlayerDao.getInstance(this).countPlayers() == 0)
		{
			startUpdate(null);
		}
	}

	public void loadScorers(String teamCode)
	{
		if (cursor != null)
		{
			stopManagingCursor(cursor);
			cursor.close();
		}
		if (teamCode.equals(""))
		{
			cursor = scorersDatabase.query("", new String[] {}, "gols DESC");
		}
		else
		{
			cursor = scorersDatabase.query("time = ?",
					new String[] { teamCode }, "gols DESC");
		}
		startManagingCursor(cursor);
		setListAdapter(new ArtilhariaAdapter(this, cursor));
	}

	/**
	 * Offers a non-cancelable confirmation dialog when a network is reported. Confirm hands the
	 * dialog to startUpdate, Cancel only dismisses it, and without a network a no-connection
	 * dialog is shown instead.
	 */
	public void onClickAtualizar(View v)
	{
		if (ShieldHelper.isNetworkAvailable(this))
		{
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);
			dialog.setCancelable(false);

			dialog.setContentView(R.layout.dialog_atualiza_result_jogo);

			((TextView) dialog.findViewById(R.id.lblTextoAtualizacao))
					.setText(getString(R.string.dlg_atualizacao_artilharia));

			((Button) dialog.findViewById(R.id.btnConfirmar))
					.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							startUpdate(dialog);
						}
					});
			
			((Button) dialog.findViewById(R.id.btnCancelar))
					.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		else
		{
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
		}
	}

	/**
	 * Rechecks the network because it may have changed while the confirmation was open. The dialog
	 * is dismissed on both paths, and null is accepted for calls made without one.
	 */
	public void startUpdate(Dialog dialog)
	{
		if (ShieldHelper.isNetworkAvailable(this))
		{
			new ScorersUpdateTask().execute();

			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
		else
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
		}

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

	/**
	 * Runs the download off the UI thread behind a progress dialog; every UI change made from the
	 * background goes through runOnUiThread and is skipped once the task is cancelled.
	 */
	class ScorersUpdateTask extends AsyncTask<String, Integer, String>
	{
		final Dialog progressDialog;

		ScorersUpdateTask()
		{
			progressDialog = new Dialog(ArtilhariaActivity.this, android.R.style.Theme_Panel);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog.setCancelable(false);

			progressDialog.setContentView(R.layout.dialog_carregando);

			((Button) progressDialog.findViewById(R.id.btnCancelar))
					.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							// cancel(true) may interrupt the worker thread, and the background
							// loop checks isCancelled between entries. onCancelled replaces
							// onPostExecute, so the dialog has to be dismissed here.
							cancel(true);
							progressDialog.dismiss();
						}
					});

			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return downloadScorers(params);
		}

		protected String downloadScorers(String... params)
		{
			try
			{
				JSONArray result = ApiClient.getInstance(ArtilhariaActivity.this).getPlayers();

				if (isCancelled())
				{
					return null;
				}
				// Each row holds position, goals, name and team code; the position is the 1-based
				// order in the response, so the third entry gets "3".
				final String[][] scorers = new String[result.length()][4];
				int counter = 0;

				for (int i = 0; i < result.length(); i++)
				{
					if (isCancelled())
					{
						return null;
					}
					
					String goals = result.getJSONObject(i).getString("gols");
					String player = result.getJSONObject(i).getString("nome");
					String team = result.getJSONObject(i).getString("cod_time");
					
					counter++;

					scorers[counter-1][0] = String.valueOf(counter);
					scorers[counter-1][1] = goals;
					scorers[counter-1][2] = player;
					scorers[counter-1][3] = team;
				}

				// The stored table is only touched after every entry was parsed, so a parse
				// failure earlier never reaches the delete.
				if (counter >= result.length())
				{
					PlayerDao.getInstance(ArtilhariaActivity.this).execute("DELETE FROM jogadores;");
					PlayerDao.getInstance(ArtilhariaActivity.this).insertAll(scorers);
					
					// Reloading must happen on the UI thread because it swaps the activity's
					// cursor and adapter.
					runOnUiThread(new Runnable()
					{

						public void run()
						{
							if (isCancelled())
							{
								return;
							}

							loadScorers(teamCode);

							Toast.makeText(
									ArtilhariaActivity.this,	getString(R.string.result_atualizado),
									Toast.LENGTH_LONG).show();
						}
					});
					
					return null;

				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (isCancelled())
							{
								return;
							}

							Toast.makeText(
									ArtilhariaActivity.this,	getString(R.string.problema_arquivo),
									Toast.LENGTH_LONG).show();
						}
					});

					return null;
				}
			}
			catch (Exception ex)
			{
				// Any failure ends with an error toast. One in network or parsing leaves the stored
				// scorers unchanged; one while storing comes after they were deleted.
				Log.e("ERRO_ATULIZA_ARTILHARIA", "Erro durante a atualização artilharia", ex);

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (isCancelled())
						{
							return;
						}

						Toast.makeText(
								ArtilhariaActivity.this,	getString(R.string.problema_arquivo),
								Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			dismissDialog(result);
		}

		protected void dismissDialog(String result)
		{
			progressDialog.dismiss();
		}

		@Override
		protected void onCancelled()
		{
			Toast.makeText(
					ArtilhariaActivity.this,	getString(R.string.result_cancelado),
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closing the cursor before the DAO keeps its source open while the cursor is released.
		if (cursor != null)
		{
			stopManagingCursor(cursor);
			cursor.close();
		}
		if (scorersDatabase != null)
		{
			scorersDatabase.close();
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	
}
