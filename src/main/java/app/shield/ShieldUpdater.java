/*
 * Downloads one team's shield image on a background AsyncTask, stores it through ShieldHelper and
 * then runs a callback on the UI thread. updateShield copies the context, team code and callback
 * into fields that the task reads, so calling it again before a task finishes replaces them for
 * that task too. A server flag, checked once and cached in static fields, decides whether the
 * image is saved as the regular shield or, only when missing, as a provisional one.
 */
package app.shield;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import data.remote.ApiClient;

public class ShieldUpdater {

    private Runnable onFinished;
    private Context context;
    private String teamCode;
    public static boolean shieldsEnabled, shieldsChecked;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void runTask(ShieldDownloadTask task){
        // From API 11 the task runs on the thread pool, so it runs in parallel with other
        // AsyncTasks instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
    }

    public void updateShield(Context context, String teamCode, Runnable onFinished){
        this.onFinished = onFinished;
        this.context = context;
        this.teamCode = teamCode;
        runTask(new ShieldDownloadTask());
    }

    class ShieldDownloadTask extends AsyncTask<String, Object, String>{

        @Override
        protected String doInBackground(String... urls)
        {
            return loadShield();
        }

        protected String loadShield(){
            try {
                // hasAppliedShield returns false on any network error, so a failed check still
                // sets shieldsChecked and is not retried while these statics keep their values.
                if(!shieldsChecked){
                    shieldsEnabled = ApiClient.getInstance(context).hasAppliedShield();
                    shieldsChecked = true;
                }
                if(isCancelled()) return null;
                byte[] shield;

                if(shieldsEnabled){
                    shield = ApiClient.getInstance(context).downloadShield(teamCode);
                    if(isCancelled()) return null;
                    // The stored name is lowercased, e.g. team code ABC is saved as escudo_abc.
                    if(shield != null) ShieldHelper.saveBytes(context, "escudo_" + teamCode.toLowerCase(), shield);

                } else if(ShieldHelper.isProvisionalShieldMissing(context, teamCode.toLowerCase())) {
                    shield = ApiClient.getInstance(context).downloadShield(teamCode);
                    if(isCancelled()) return null;
                    // Provisional shields use their own name, e.g. escudo_provisorio_abc, so they
                    // never overwrite a regular shield file.
                    if(shield != null) ShieldHelper.saveBytes(context, "escudo_provisorio_" + teamCode.toLowerCase(), shield);
                }

            } catch (Exception e) {
                Log.e("ERRO_ATUALIZACAO_ESCUDOS", "Erro durante a atualiza\u00e7\u00e3o dos escudos. " + e.getMessage());
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions above are only logged, so the callback still runs after a failed
                    // download unless the task was cancelled; context must be an Activity for the
                    // cast above.
                    if(isCancelled()) return;
                    onFinished.run();
                }
            });
            return null;
        }
    }

}
