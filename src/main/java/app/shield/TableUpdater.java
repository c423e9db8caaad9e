/*
 * Refreshes the local game table from the server behind a progress dialog with a cancel button.
 * update stores the context and callback on the singleton and starts a TableUpdateTask, which
 * downloads the games JSON, maps team codes to local ids and replaces every row of the jogo table
 * in one batch. A refresh started within two minutes of the last one skips the network. Back on
 * the UI thread it shows a toast and runs the callback only on success; the dialog closes in
 * onPostExecute or on cancel.
 */
package app.shield;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.belvatra.tabelabrasileiro.R;

import java.util.HashMap;

import org.json.JSONArray;

import app.database.GameDao;
import app.database.TeamDao;
import model.Team;
import data.remote.ApiClient;

public class TableUpdater {

	private static TableUpdater instance;
	private Runnable onFinished;
	private Context context;
	
	public static TableUpdater getInstance(){
		if(instance == null) instance = new TableUpdater();
		return instance;
	}
	
	public void update(Context context, Runnable onFinished){
		this.onFinished = onFinished;
		this.context = context;
		new TableUpdateTask().execute();
	}
	
	class TableUpdateTask extends AsyncTask<String, Object, String> {

		/**
		 * Built when the task is constructed, so update must set context first; the context must
		 * be an Activity, since the dialog is shown and loadTable casts it.
		 */
		final Dialog progressDialog = new Dialog(context, android.R.style.Theme_Panel);
		
		@Override
		protected void onCancelled() {
			// Clearing lastUpdate lets the next update download immediately instead of being
			// throttled.
			MenuConfig.lastUpdate = 0;
			Toast.makeText(context, R.string.result_cancelado, Toast.LENGTH_LONG).show();
		}
		
        protected void onPreExecute() {
            super.onPreExecute();

            // Back key cannot close it; only the Cancelar button ends the wait early.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.dialog_carregando);
            Button btnCancelar = (Button) progressDialog.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel(true) interrupts the worker; loadTable checks isCancelled between
                    // steps and returns before touching the database.
                    cancel(true);
                    progressDialog.dismiss();
                }
            });

            progressDialog.show();
        }

		@Override
		protected String doInBackground(String... arg0) {
			return loadTable();
		}

		protected String loadTable() {
			boolean failed = false;

			// Throttle: with lastUpdate 10000 and now 100000 ms, 10000 + 120000 > 100000, so the
			// task only sleeps 400 ms and then reports success without downloading.
			if (MenuConfig.lastUpdate != 0 && MenuConfig.lastUpdate + 2 * 60 * 1000 > SystemClock.elapsedRealtime()) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Stamped before the download so calls within the next two minutes are throttled
				// even while this one is running.
				MenuConfig.lastUpdate = SystemClock.elapsedRealtime();
				try {
					// getGames returns null on network or parse errors; jsonDados.length() then
					// throws and the catch marks the update failed.
					JSONArray jsonDados = ApiClient.getInstance(context).getGames();

					if(isCancelled()) return null;
					String[] rows = new String[jsonDados.length()];

					//0 id, 1 data, 2 cod_casa, 3 cod_visitante, 4 status, 5 local, 6 round, 7 res_casa, 8 res_visitante
					String[][] batch = new String[jsonDados.length()][9];

					// Keyed by the server's team code, used to turn c_cod and v_cod into local
					// team ids.
					HashMap<String,Team> teams = TeamDao.getInstance(context).getTeamMap();

					int j = 0;
					String round, date, homeTeamCod, awayTeamCod, homeScore, awayScore;
					String field = "", city;
					for (int i = 0; i < jsonDados.length(); i++) {
						if (isCancelled()) return null;
						round = jsonDados.getJSONObject(i).getString("rodada");
						date = jsonDados.getJSONObject(i).getString("data");
						homeTeamCod = jsonDados.getJSONObject(i).getString("c_cod");
						awayTeamCod = jsonDados.getJSONObject(i).getString("v_cod");
						homeScore = !jsonDados.getJSONObject(i).has("c_resu") ? "" : jsonDados.getJSONObject(i).getString("c_resu");
						awayScore = !jsonDados.getJSONObject(i).has("v_resu") ? "" : jsonDados.getJSONObject(i).getString("v_resu");

						field = jsonDados.getJSONObject(i).isNull("campo") ? "" : jsonDados.getJSONObject(i).getString("campo");
						city = jsonDados.getJSONObject(i).isNull("cidade") ? "" : jsonDados.getJSONObject(i).getString("cidade");
						// Venue becomes "campo - cidade", or just the field when the city is null
						// or empty.
						if(!city.equals("")) field += " - " + city;

						j++;
						// Row ids are 1-based positions in the JSON array, not ids sent by the
						// server.
						batch[j - 1][0] = String.valueOf(j);
						batch[j - 1][1] = date;
						// An unknown team code makes teams.get return null, which throws and fails
						// the whole update.
						batch[j - 1][2] = String.valueOf(teams.get(homeTeamCod).getId());
						batch[j - 1][3] = String.valueOf(teams.get(awayTeamCod).getId());
						// Status is "1" only when both scores are present; a game missing either
						// score gets an empty status.
						batch[j - 1][4] = homeScore.equals("") || awayScore.equals("") ? "" : "1";
						batch[j - 1][5] = field;
						batch[j - 1][6] = round;
						batch[j - 1][7] = homeScore;
						batch[j - 1][8] = awayScore;
					}

					if(j < jsonDados.length()) failed = true;
					else {
						// Old rows are deleted only after every JSON entry was converted, so any
						// parsing error leaves the previous table intact.
						GameDao.getInstance(context).execSql("DELETE FROM jogo;");
						GameDao.getInstance(context).insertBatch(batch);
					}
					teams.clear();
				} catch (Exception e) {
					Log.e("ERRO_ATULIZACAO", "Erro durante a atualiza\u00e7\u00e3o", e);
					failed = true;
				}
				// A failed download leaves no mark, so a retry downloads at once.
				if (failed) MenuConfig.lastUpdate = 0;
			}

			final boolean finalFailed = failed;
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// A cancel that arrives after the work finished still suppresses both the
					// callback and the toast.
					if(isCancelled()) return;
					int resId;
					
					if (!finalFailed) {
						TableUpdater.this.onFinished.run();
						resId = R.string.result_atualizado;
					} else resId = R.string.problema_arquivo;
					
					Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
		
        protected void onPostExecute(String result) {
            dismissDialog(result);
        }

        /**
         * The result is ignored; loadTable always returns null and reports through the UI-thread
         * runnable instead.
         */
        protected void dismissDialog(String result){
        	progressDialog.dismiss();
        }
	
	}

}
