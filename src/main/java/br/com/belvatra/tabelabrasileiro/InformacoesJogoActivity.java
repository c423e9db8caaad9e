/*
 * Shows one match, loaded by the ID_JOGO extra, with its teams, shields, venue, date and score,
 * plus either a statistics comparison list or the two lineups side by side. isStatisticsMode
 * records which view is current, so onResume and the update task redraw the same one. Updates go
 * through a confirmation dialog, startUpdate and UpdateMatchTask, which downloads statistics and
 * lineups for the match's round. Each stored round is replaced when its download is large enough,
 * and the view is redrawn on the UI thread. Each view owns its cursors, which are released before
 * being replaced and again in onDestroy.
 */
package br.com.belvatra.tabelabrasileiro;

import adapters.EscalacaoAdapter;
import adapters.EstatisticasAdapter;
import app.database.GameDao;
import app.database.LineupDatabase;
import app.database.StatisticsDao;
import app.database.TeamDao;
import model.Match;
import model.Team;
import app.shield.AdsHelper;
import app.shield.DateUtils;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;
import data.remote.ApiClient;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

public class InformacoesJogoActivity extends ListActivity
{
	/**
	 * Home and away lineups each get their own LineupDatabase instance, so the two cursors come
	 * from separate objects; both are opened in onCreate and closed in onDestroy.
	 */
	private StatisticsDao statisticsDatabase;
	private LineupDatabase homeLineupDatabase;
	private LineupDatabase awayLineupDatabase;

	private Cursor statisticsCursor = null;
	private Cursor homeLineupCursor = null;
	private Cursor awayLineupCursor = null;

	/**
	 * Set by loadMatch and read by every view and by the update task, so loadMatch must run before
	 * any of them.
	 */
	private Match match = null;
	/**
	 * True while the statistics list is shown, false for the lineup view.
	 */
	private boolean isStatisticsMode = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informacoes_jogo);

		AdsHelper.showBanner(
				(LinearLayout) findViewById(R.id.bannerTop),
				(LinearLayout) findViewById(R.id.bannerBottom),
				R.string.id_info_jogos);

		statisticsDatabase = new StatisticsDao(this);
		statisticsDatabase.open();

		homeLineupDatabase = new LineupDatabase(this);
		homeLineupDatabase.openDatabase();

		awayLineupDatabase = new LineupDatabase(this);
		awayLineupDatabase.openDatabase();

		Intent intent = getIntent();
		// getExtras() is used without a null check, so this screen requires the ID_JOGO extra.
		long matchId = intent.getExtras().getLong("ID_JOGO");

		loadMatch(matchId);

		// The empty label starts hidden; showStatisticsView and the check below decide whether it
		// appears.
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setVisibility(View.GONE);

		showStatisticsView();

		// With no statistics stored for the match's round, a download starts without the
		// confirmation dialog.
		if (StatisticsDao.getInstance(this).countByRound(match.getRound()) == 0)
		{
			startUpdate(null);

			// The task runs in the background, so this recount still sees the store as it was; the
			// task's UI callback redraws once new rows are in.
			if (StatisticsDao.getInstance(this).countByRound(match.getRound()) == 0)
			{
				((ListView) findViewById(android.R.id.list)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.linearEscalacao)).setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fills the header from the stored match and both stored teams. A team that is not found
	 * leaves its name and shield untouched, while venue, date and score are always written.
	 */
	public void loadMatch(long matchId)
	{

		match = GameDao.getInstance(this).findById(matchId);

		ImageView imgCasa = (ImageView) findViewById(R.id.row_jogo_bandeira_casa);
		TextView txtTimeCasa = (TextView) findViewById(R.id.row_jogo_nome_casa);
		TextView txtResultadoVisitante = (TextView) findViewById(R.id.txtResultadoVisitante);

		ImageView imgVisitante = (ImageView) findViewById(R.id.row_jogo_bandeira_visitante);
		TextView txtTimeVisitante = (TextView) findViewById(R.id.row_jogo_nome_visitante);
		TextView txtResultadoCasa = (TextView) findViewById(R.id.txtResultadoCasa);

		TextView txtLocal = (TextView) findViewById(R.id.row_jogo_local);
		TextView txtData = (TextView) findViewById(R.id.row_jogo_horario);

		Team teamHome = TeamDao.getInstance(this).findById(match.getHomeId());
		if (teamHome != null)
		{
			showTeam(imgCasa, txtTimeCasa, teamHome.getName(), teamHome.getCode(), this);
		}

		Team teamAway = TeamDao.getInstance(this).findById(match.getAwayId());
		if (teamAway != null)
		{
			showTeam(imgVisitante, txtTimeVisitante, teamAway.getName(), teamAway.getCode(), this);
		}

		txtLocal.setText(match.getLocation());
		txtData.setText(DateUtils.format(match.getDate(), "cccc, dd/MM HH:mm"));
		txtResultadoCasa.setText(String.valueOf(match.getHomeScore()));
		txtResultadoVisitante.setText(String.valueOf(match.getAwayScore()));
	}

	private void showTeam(ImageView img, TextView txtView, String teamName, String teamAbbreviation,	Context ctx)
	{
		txtView.setText(teamName);
		
		ShieldHelper.loadShield(ctx, img, teamAbbreviation);
	}

	public void onClickEstatisticas(View v)
	{
		showStatisticsView();
	}

	public void onClickEscalacao(View v)
	{
		showLineup();
	}

	/**
	 * Chooses between the list and the empty label from the stored statistics count for the round,
	 * then rebuilds the comparison cursor; the lineup container is hidden either way.
	 */
	public void showStatisticsView()
	{
		isStatisticsMode = true;

		ListView listaEstatisticas = (ListView) findViewById(android.R.id.list);
		LinearLayout linearEscalacao = (LinearLayout) findViewById(R.id.linearEscalacao);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		
		if (StatisticsDao.getInstance(this).countByRound(match.getRound()) == 0)
		{
			listaEstatisticas.setVisibility(View.GONE);
			linearEscalacao.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		else
		{
			listaEstatisticas.setVisibility(View.VISIBLE);
			linearEscalacao.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
		}
		
		if (statisticsCursor != null)
		{
			stopManagingCursor(statisticsCursor);
			statisticsCursor.close();
		}

		// The search key is the home code followed by the away code, so order matters: home ABC
		// and away XYZ give ABCXYZ, not XYZABC. Both teams must be found here, since getCode is
		// called on the lookup result directly.
		String idSearch = TeamDao.getInstance(this).findById(match.getHomeId()).getCode()
							+ TeamDao.getInstance(this).findById(match.getAwayId()).getCode();

		statisticsCursor = statisticsDatabase.queryMatchComparison(idSearch);

		startManagingCursor(statisticsCursor);
		setListAdapter(new EstatisticasAdapter(this, statisticsCursor));
	}
	
	public void showLineup()
	{
		isStatisticsMode = false;

		TextView empty = (TextView) findViewById(android.R.id.empty);
		ListView listaEstatisticas = (ListView) findViewById(android.R.id.list);
		LinearLayout linearEscalacao = (LinearLayout) findViewById(R.id.linearEscalacao);

		// Visibility follows LineupDatabase's countByRound for the match's round: zero shows the
		// empty label, anything else shows the lineup container.
		if (LineupDatabase.getInstance(this).countByRound(match.getRound()) == 0)
		{
			listaEstatisticas.setVisibility(View.GONE);
			linearEscalacao.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		else
		{
			listaEstatisticas.setVisibility(View.GONE);
			linearEscalacao.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}

		if (homeLineupCursor != null)
		{
			stopManagingCursor(homeLineupCursor);
			homeLineupCursor.close();
		}
		if (awayLineupCursor != null)
		{
			stopManagingCursor(awayLineupCursor);
			awayLineupCursor.close();
		}

		// Both cursors use the combined code as the match key and one half as the team:
		// substring(0, 3) is the home code and substring(3, 6) the away code, so ABCXYZ gives ABC
		// and XYZ. Codes must be exactly three characters each for this split to line up, and a
		// combined string shorter than six throws.
		String teamCodes = TeamDao.getInstance(this).findById(match.getHomeId()).getCode()
							+ TeamDao.getInstance(this).findById(match.getAwayId()).getCode();

		homeLineupCursor = homeLineupDatabase.queryLineup(teamCodes, teamCodes.substring(0, 3));
		startManagingCursor(homeLineupCursor);

		awayLineupCursor = awayLineupDatabase.queryLineup(teamCodes, teamCodes.substring(3, 6));
		startManagingCursor(awayLineupCursor);

		((ListView) findViewById(R.id.listEscalacaoCasa)) .setAdapter(new EscalacaoAdapter(this, homeLineupCursor));
		((ListView) findViewById(R.id.listEscalacaoVisitante)) .setAdapter(new EscalacaoAdapter(this, awayLineupCursor));
	}

	/**
	 * Confirm passes the dialog to startUpdate, Cancel only dismisses it, and with no network the
	 * no-connection dialog appears instead.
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
			
			
			( (Button) dialog.findViewById(R.id.btnConfirmar)) .setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							startUpdate(dialog);
						}
					});
			
			( (Button) dialog.findViewById(R.id.btnCancelar))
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
	 * Rechecks the network at confirmation time. The dialog, when given, is dismissed whether or
	 * not the task starts, and onCreate passes null.
	 */
	public void startUpdate(Dialog dialog)
	{
		if (ShieldHelper.isNetworkAvailable(this))
		{
			new UpdateMatchTask().execute();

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

	/**
	 * Redraws the current view before the activity becomes visible again, which also rebuilds the
	 * cursors and reruns the empty checks.
	 */
	@Override
	protected void onResume()
	{
		if (isStatisticsMode)
		{
			showStatisticsView();
		}
		else
		{
			showLineup();
		}

		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cursors are released before the databases they came from.
		if (statisticsCursor != null)
		{
			stopManagingCursor(statisticsCursor);
			statisticsCursor.close();
		}
		if (homeLineupCursor != null)
		{
			stopManagingCursor(homeLineupCursor);
			homeLineupCursor.close();
		}
		if (awayLineupCursor != null)
		{
			stopManagingCursor(awayLineupCursor);
			awayLineupCursor.close();
		}
		
		if (statisticsDatabase != null)
		{
			statisticsDatabase.close();
		}
		if (homeLineupDatabase != null)
		{
			homeLineupDatabase.close();
		}
		if (awayLineupDatabase != null)
		{
			awayLineupDatabase.close();
		}
		
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Updates the match's round in two independent stages, statistics then lineups, on a
	 * background thread behind a progress dialog; only the lineup stage decides which toast
	 * appears.
	 */
	class UpdateMatchTask extends AsyncTask<String, Integer, String>
	{
		final Dialog progressDialog;

		UpdateMatchTask()
		{
			progressDialog = new Dialog(InformacoesJogoActivity.this, android.R.style.Theme_Panel);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog.setCancelable(false);

			progressDialog.setContentView(R.layout.dialog_carregando);

			((Button) progressDialog.findViewById(R.id.btnCancelar)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							// cancel(true) may interrupt the worker; the loops check isCancelled
							// per entry and the UI callback returns early, so a cancelled run
							// shows only onCancelled's toast.
							cancel(true);
							progressDialog.dismiss();
						}
					});

			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return downloadMatchData(params);
		}

		protected String downloadMatchData(String... params)
		{
			try
			{
				// Statistics are fetched by round, not by match, and the delete below clears the
				// whole round before the new rows go in.
				JSONArray result = ApiClient.getInstance(InformacoesJogoActivity.this).getStatistics(match.getRound());
				
				if (isCancelled())
				{
					return null;
				}
				// Each row has 29 columns: a 1-based position, then the 28 response fields in the
				// order they are read, from rodada at index 1 to subst at index 28.
				final String[][] stats = new String[result.length()][29];
				int counter = 0;

				for (int i = 0; i < result.length(); i++)
				{
					if (isCancelled())
					{
						return null;
					}

					String rodada = result.getJSONObject(i).getString("rodada");
					String jogo = result.getJSONObject(i).getString("jogo");
					String cod_time = result.getJSONObject(i).getString("cod_time");
					String posse_b = result.getJSONObject(i).getString("posse_b");
					String passe_c = result.getJSONObject(i).getString("passe_c");
					String passe_e = result.getJSONObject(i).getString("passe_e");
					String fin_c = result.getJSONObject(i).getString("fin_c");
					String fin_e = result.getJSONObject(i).getString("fin_e");
					String imped = result.getJSONObject(i).getString("imped");
					String perda_posse = result.getJSONObject(i).getString("perda_posse");
					String desar = result.getJSONObject(i).getString("desar");
					String cruza = result.getJSONObject(i).getString("cruza");
					String escante = result.getJSONObject(i).getString("escante");
					String faltas = result.getJSONObject(i).getString("faltas");
					String c_ama = result.getJSONObject(i).getString("c_ama");
					String c_ver = result.getJSONObject(i).getString("c_ver");
					String penalts = result.getJSONObject(i).getString("penalts");
					String gols = result.getJSONObject(i).getString("gols");
					String fin_gol = result.getJSONObject(i).getString("fin_gol");
					String fin_blo = result.getJSONObject(i).getString("fin_blo");
					String fin_fer = result.getJSONObject(i).getString("fin_fer");
					String fin_for = result.getJSONObject(i).getString("fin_for");
					String ataque = result.getJSONObject(i).getString("ataque");
					String ataque_p = result.getJSONObject(i).getString("ataque_p");
					String tiro_l = result.getJSONObject(i).getString("tiro_l");
					String tiro_m = result.getJSONObject(i).getString("tiro_m");
					String laterais = result.getJSONObject(i).getString("laterais");
					String subst = result.getJSONObject(i).getString("subst");

					counter++;

					stats[counter - 1][0] = String.valueOf(counter);
					stats[counter - 1][1] = rodada;
					stats[counter - 1][2] = jogo;
					stats[counter - 1][3] = cod_time;
					stats[counter - 1][4] = posse_b;
					stats[counter - 1][5] = passe_c;
					stats[counter - 1][6] = passe_e;
					stats[counter - 1][7] = fin_c;
					stats[counter - 1][8] = fin_e;
					stats[counter - 1][9] = imped;
					stats[counter - 1][10] = perda_posse;
					stats[counter - 1][11] = desar;
					stats[counter - 1][12] = cruza;
					stats[counter - 1][13] = escante;
					stats[counter - 1][14] = faltas;
					stats[counter - 1][15] = c_ama;
					stats[counter - 1][16] = c_ver;
					stats[counter - 1][17] = penalts;
					stats[counter - 1][18] = gols;
					stats[counter - 1][19] = fin_gol;
					stats[counter - 1][20] = fin_blo;
					stats[counter - 1][21] = fin_fer;
					stats[counter - 1][22] = fin_for;
					stats[counter - 1][23] = ataque;
					stats[counter - 1][24] = ataque_p;
					stats[counter - 1][25] = tiro_l;
					stats[counter - 1][26] = tiro_m;
					stats[counter - 1][27] = laterais;
					stats[counter - 1][28] = subst;

				}
				
				// The stored round is replaced only when the download has at least as many rows as
				// are stored. With 20 stored, 18 downloaded rows leave them in place, while 20 or
				// more delete the round and insert the new set.
				if (counter >= StatisticsDao.getInstance(InformacoesJogoActivity.this).countByRound(match.getRound()))
				{
					StatisticsDao.getInstance(InformacoesJogoActivity.this).execute("DELETE FROM estatisticas WHERE rodada = " + match.getRound() + ";");
					StatisticsDao.getInstance(InformacoesJogoActivity.this).insertAll(stats);					
				}
			}
			catch (Exception ex)
			{
				// A failure here is only logged; the lineup stage still runs and alone sets the
				// outcome.
				Log.e("ERRO_ATULIZACAO_ESTA", "Erro durante a atualização das estatisticas", ex);
			}

			// Java's definite-assignment rule needs every path below to set this before it is
			// read.
			boolean isProblemaEscalacao;
			try
			{
				final JSONArray result = ApiClient.getInstance(InformacoesJogoActivity.this).getLineups(match.getRound());
				
				if (isCancelled())
				{
					return null;
				}

				// Lineup rows have 11 columns: a 1-based position, then rodada, jogo, cod_time,
				// nome, ama, ver, gol, gol_c, id_jog and id_jog_sub.
				final String[][] lineups = new String[result.length()][11];
				int counter = 0;

				for (int i = 0; i < result.length(); i++)
				{
					if (isCancelled())
					{
						return null;
					}

					String rodada = result.getJSONObject(i).getString("rodada");
					String jogo = result.getJSONObject(i).getString("jogo");
					String cod_time = result.getJSONObject(i).getString("cod_time");
					String nome = result.getJSONObject(i).getString("nome");
					String am = result.getJSONObject(i).getString("ama");
					String ver = result.getJSONObject(i).getString("ver");
					String gol = result.getJSONObject(i).getString("gol");
					String gol_c = result.getJSONObject(i).getString("gol_c");
					String id_jog = result.getJSONObject(i).getString("id_jog");
					String id_jog_sub = result.getJSONObject(i).getString("id_jog_sub");

					counter++;

					lineups[counter - 1][0] = String.valueOf(counter);
					lineups[counter - 1][1] = rodada;
					lineups[counter - 1][2] = jogo;
					lineups[counter - 1][3] = cod_time;
					lineups[counter - 1][4] = nome;
					lineups[counter - 1][5] = am;
					lineups[counter - 1][6] = ver;
					lineups[counter - 1][7] = gol;
					lineups[counter - 1][8] = gol_c;
					lineups[counter - 1][9] = id_jog;
					lineups[counter - 1][10] = id_jog_sub;

				}
				
				// Same size rule as for statistics; a download with fewer rows than are stored
				// keeps the old lineups and counts as a failure.
				if (counter >= LineupDatabase.getInstance(InformacoesJogoActivity.this).countByRound(match.getRound()))
				{
					LineupDatabase.getInstance(InformacoesJogoActivity.this).executeSql("DELETE FROM escalacao WHERE rodada = " + match.getRound() + ";");
					LineupDatabase.getInstance(InformacoesJogoActivity.this).insertLineup(lineups);
					isProblemaEscalacao = false;
				}
				else
				{
					isProblemaEscalacao = true;
				}
				
			}
			catch (Exception ex)
			{
				Log.e("ERRO_ATULIZACAO_ESCA", "Erro durante a atualização da escalação", ex);
				isProblemaEscalacao = true;
			}
			
			// Copied into a final local so the anonymous Runnable can read it.
			final boolean failed = isProblemaEscalacao;
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (isCancelled())
					{
						return;
					}

					// Success redraws whichever view is current, so the new rows appear without
					// switching tabs.
					if (!failed)
					{
						if (isStatisticsMode)
						{
							showStatisticsView();
						}
						else
						{
							showLineup();
						}
						
						Toast.makeText(
								InformacoesJogoActivity.this,	getString(R.string.result_atualizado),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(
								InformacoesJogoActivity.this,	getString(R.string.problema_arquivo),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			return null;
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

		/**
		 * Runs instead of onPostExecute after cancel, so the progress dialog is dismissed by the
		 * cancel button rather than here.
		 */
		@Override
		protected void onCancelled()
		{
			Toast.makeText(
					InformacoesJogoActivity.this,	getString(R.string.result_cancelado),
					Toast.LENGTH_LONG)
					.show();
		}
	}

}
